/*
 * RecyclerView asks for each row's offsets: with horizontal 16 and vertical 8, every row gets 16
 * on the left and right, none above and 8 below, so rows stand 8 apart.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's rows: horizontal pixels on each side of a row, vertical pixels below it.
 */
class SpacingItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(horizontal, 0, horizontal, vertical)
    }
}
