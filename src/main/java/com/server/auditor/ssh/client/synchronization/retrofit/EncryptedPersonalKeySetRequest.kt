package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Sent with a password change: the private key sealed again with the new password.
 */
data class EncryptedPersonalKeySetRequest(
    @SerializedName("encrypted_private_key") val encryptedPrivateKey: String?
)
