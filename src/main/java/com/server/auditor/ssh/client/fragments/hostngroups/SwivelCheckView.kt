/*
 * Checkable view that flips between two flipper children, showing the back child when checked and
 * the front child when not. The checked flag changes at once. The visible child is switched either
 * by the swivel animations through onSideChanged or directly when animation is skipped.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.Checkable
import android.widget.ViewFlipper
import animations.createShowBackAnimation
import animations.createShowFrontAnimation
import com.server.auditor.ssh.client.R

class SwivelCheckView : ViewFlipper, Checkable {

    /**
     * Both setChecked overloads write this flag before any animation starts, so while an animation
     * runs it can differ from the child on screen.
     */
    private var checked = false

    // The swivel pivots around the horizontal centre of the view.
    private val halfWidthProvider: () -> Float = { width * 0.5f }
    /**
     * Both animations report the side to show through this callback, which is how the displayed
     * child follows the animation.
     */
    private val onSideChanged: (DisplaySide) -> Unit = { side -> setDisplaySide(side) }
    private val showBackAnimation: Animation = createShowBackAnimation(halfWidthProvider, onSideChanged)
    private val showFrontAnimation: Animation = createShowFrontAnimation(halfWidthProvider, onSideChanged)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        View.inflate(context, R.layout.merge_swivel_check, this)
    }

    /**
     * The child is reassigned only when a different child is showing, so repeated reports of the
     * same side do nothing.
     */
    private fun setDisplaySide(side: DisplaySide) {
        if (displayedChild != side.viewFlipperChildIndex) {
            displayedChild = side.viewFlipperChildIndex
        }
    }

    override fun isChecked() = checked

    /**
     * With animate false the child is switched at once, with no animation. Unlike the animated
     * path, this runs even when the state is unchanged, which resyncs the shown side with the
     * flag.
     */
    fun setChecked(checked: Boolean, animate: Boolean = true) {
        if (animate) {
            setChecked(checked)
        } else {
            setDisplaySide(if (checked) DisplaySide.BACK else DisplaySide.FRONT)
            this.checked = checked
        }
    }

    override fun toggle() = setChecked(!checked)

    /**
     * A call with the current state returns early, so the running animation is not restarted. For
     * example, checking an already checked view does nothing.
     */
    override fun setChecked(checked: Boolean) {
        if (checked == this.checked) {
            return
        }
        if (checked) {
            this.checked = true
            startAnimation(showBackAnimation)
        } else {
            this.checked = false
            startAnimation(showFrontAnimation)
        }
    }
}
