/*
 * Holds one Boolean that Gson reads from the JSON field "result".
 */
package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName

data class CheckUsernameResponse(
    @SerializedName("result")
    val result: Boolean)
