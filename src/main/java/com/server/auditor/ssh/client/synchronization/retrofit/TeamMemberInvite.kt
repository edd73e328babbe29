/*
 * One invite or member as {"email": ...}, written and read by Gson.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class TeamMemberInvite(@SerializedName("email") val email: String)
