/*
 * Gson fills invites from the refusal body; it is null when the key is absent. Entry i of the list
 * matches invite i of the request.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * A refused team creation: per invite, in the request's order, the email that couldn't be
 * invited (empty for those that could).
 */
data class CreateTeamErrorResponse(
    @SerializedName("invites") val invites: List<InviteError>?
) {
    /**
     * A missing or null "email" key also gives null here.
     */
    data class InviteError(@SerializedName("email") val email: String?)
}
