/*
 * Gson fills this from one JSON object, copying each snake_case key into the property named in its
 * annotation. The valid_until, created_at, updated_at and now values are kept as raw strings, so
 * comparing them needs parsing first.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class SubscriptionResponse (@SerializedName("valid_until") val validUntil: String,
                                 @SerializedName("created_at") val createdAt: String,
                                 @SerializedName("updated_at") val updatedAt: String,
                                 @SerializedName("now") val now: String,
                                 @SerializedName("platform") val platform: String,
                                 @SerializedName("verbose_plan_name") val verbosePlanName: String,
                                 @SerializedName("refunded") val refunded: Boolean,
                                 @SerializedName("auto_renew") val autoRenew: Boolean,
                                 @SerializedName("revokable") val revokable: Boolean,
                                 @SerializedName("cancelable") val cancelable: Boolean,
                                 @SerializedName("current_period") val currentPeriod: CurrentPeriodReponse
)
