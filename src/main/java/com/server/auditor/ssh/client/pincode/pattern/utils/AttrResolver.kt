/*
 * Stateless: each call fills a new TypedValue, and with resolveRefs set to true the theme follows
 * references, so the id returned is the final resource's rather than an intermediate attribute's.
 */
package com.server.auditor.ssh.client.pincode.pattern.utils

import android.content.Context
import android.util.TypedValue

/**
 * Reads the resources that a context's theme gives its attributes.
 */
object AttrResolver {

    /**
     * The id of the resource the theme sets the attribute to, or 0 when the theme doesn't set it.
     */
    @JvmStatic
    fun resolveResourceId(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.resourceId else 0
    }
}
