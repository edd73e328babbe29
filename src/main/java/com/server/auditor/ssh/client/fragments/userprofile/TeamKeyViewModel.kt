/*
 * Created empty, so observers first see null until a response is set or posted.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeysResponse

/**
 * The team's public keys as the server last sent them.
 */
class TeamKeyViewModel : ViewModel() {
    val publicKeys = MutableLiveData<TeamMemberPublicKeysResponse?>()
}
