package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel

/**
 * A group that sharing has just given the shared flag.
 */
class SharedGroupData(val group: GroupDBModel)
