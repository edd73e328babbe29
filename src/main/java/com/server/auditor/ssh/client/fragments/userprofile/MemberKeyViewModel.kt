package com.server.auditor.ssh.client.fragments.userprofile

import androidx.lifecycle.ViewModel

/**
 * The member key confirmation screen's view model.
 */
class MemberKeyViewModel : ViewModel()
