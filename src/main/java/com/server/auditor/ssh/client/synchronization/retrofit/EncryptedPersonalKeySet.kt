package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The personal key set as the server keeps it, each part Base64: the private key sealed with the
 * password, the personal key sealed with the key pair, and the public key.
 */
data class EncryptedPersonalKeySet(
    @SerializedName("encrypted_private_key") val encryptedPrivateKey: String,
    @SerializedName("encrypted_personal_key") val encryptedPersonalKey: String,
    @SerializedName("public_key") val publicKey: String
)
