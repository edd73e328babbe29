package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * A team key the owner made, sealed for the named member (Base64).
 */
data class NewEncryptedEncryptionKey(
    @SerializedName("username") val username: String,
    @SerializedName("encrypted_key") val encryptedKey: String
)
