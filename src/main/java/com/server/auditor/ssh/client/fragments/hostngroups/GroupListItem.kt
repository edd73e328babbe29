/*
 * Base of every list row; host rows answer view type 0 and group rows answer 1.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

/**
 * A row of the hosts and groups list; its view type picks the row's holder.
 */
abstract class GroupListItem {
    abstract fun getViewType(): Int
}
