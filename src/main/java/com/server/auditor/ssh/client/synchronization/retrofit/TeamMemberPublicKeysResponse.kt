/*
 * Gson reads the three answer shapes in this file from JSON, matching each property by its
 * serialized name. TwoFactorSetupResponse is the answer to postTwoFactorEnable.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The public keys of the team's members (Base64), each with its member's email.
 */
data class TeamMemberPublicKeysResponse(
    @SerializedName("objects") val objects: List<TeamMemberPublicKey>
)

data class TeamMemberPublicKey(
    @SerializedName("username") val username: String,
    @SerializedName("public_key") val publicKey: String
)

/**
 * The two-factor set-up: the QR code's text (an otpauth address with the secret).
 */
data class TwoFactorSetupResponse(
    @SerializedName("qr_code") val qrCode: String
)
