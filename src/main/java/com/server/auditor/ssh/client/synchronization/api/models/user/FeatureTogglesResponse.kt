/*
 * Holds the "encryption_schema" value from a Gson-parsed JSON response.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class FeatureTogglesResponse(@SerializedName("encryption_schema") val encryptionSchema: String)
