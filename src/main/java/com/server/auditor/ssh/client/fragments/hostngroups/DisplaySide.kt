/*
 * Maps each side to the index of the flipper child that shows it.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

/**
 * The two sides of SwivelCheckView, by their child's index in the flipper.
 */
enum class DisplaySide(val viewFlipperChildIndex: Int) {
    FRONT(0),
    BACK(1)
}
