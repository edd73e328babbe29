/*
 * Gson reads the team key answer into these properties. Gson does not enforce Kotlin nullability,
 * so a missing key can still leave a non-null property null.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The team key sealed for this account (Base64), and whose key pair sealed it.
 */
data class EncryptedEncryptionKey(
    @SerializedName("encrypted_key") val encryptedKey: String,
    @SerializedName("encrypted_with") val encryptedWith: EncryptedWith
) {
    /**
     * Identifies the sealing key pair by its Base64 public key. username is nullable and may be
     * absent.
     */
    data class EncryptedWith(
        @SerializedName("username") val username: String?,
        @SerializedName("public_key") val publicKey: String
    )
}
