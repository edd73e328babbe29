/*
 * Gson fills the fields from the refusal's JSON, and absent keys keep null or false. Each message
 * getter gives only its list's first reason, or null for a missing or empty list. isAuthyCode is
 * true exactly when authy_token came back.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

/**
 * A refused email change: the reasons by field, or the two-factor code's state.
 */
class ChangeEmailErrorModel {
    @SerializedName("email") private val emailErrors: List<String>? = null
    @SerializedName("password") private val passwordErrors: List<String>? = null
    @SerializedName("is_authy_code_required") val isAuthiCodeRequired: Boolean = false
    @SerializedName("authy_token") val authyError: String? = null

    val isAuthyCode: Boolean get() = authyError != null
    val emailErrorMessage: String? get() = emailErrors?.firstOrNull()
    val passwordErrorMessage: String? get() = passwordErrors?.firstOrNull()
}
