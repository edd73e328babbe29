/*
 * Gson builds this from one JSON object about a team, with its id, owner fields, counts and name.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class TeamResponse (@SerializedName("id") val id: Int,
                    @SerializedName("owner") val owner: String,
                    @SerializedName("owner_name") val ownerName: String,
                    @SerializedName("is_owner") val isOwner: Boolean,
                    @SerializedName("members_count") val membersCount: Int,
                    @SerializedName("slots_count") val slotsCount: Int,
                    @SerializedName("name") val name: String
)
