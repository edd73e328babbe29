package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * The account's profile: plan, period, flags and the server's time.
 */
data class AccountResponse(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("plan_type") val planType: String,
    @SerializedName("user_type") val userType: String?,
    @SerializedName("is_email_confirmed") val isEmailConfirmed: Boolean,
    @SerializedName("two_factor_auth") val twoFactorAuth: Boolean,
    @SerializedName("pro_mode") val proMode: Boolean,
    @SerializedName("team") val team: Boolean,
    @SerializedName("now") val now: String?,
    @SerializedName("current_period") val currentPeriod: CurrentPeriodReponse?,
    @SerializedName("feature_toggles") val featureToggles: FeatureTogglesResponse,
    @SerializedName("authorized_features") val authorizedFeatures: AuthorizedFeaturesResponse?,
    @SerializedName("expired_screen_type") val expiredScreenType: String?
)
