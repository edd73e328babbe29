/*
 * Both calls go through the split client, which may be absent: isReady is then false and
 * getTreatment returns null.
 */
package com.server.auditor.ssh.client.onboarding

import com.server.auditor.ssh.client.app.SplitClientManager

/**
 * The welcome screen experiment, read from the split client's "social_auth" treatment.
 */
object OnboardingExperiments {

    private const val SPLIT_NAME = "social_auth"

    fun isReady(): Boolean = SplitClientManager.getSplitClient()?.isReady == true

    fun getTreatment(): String? = SplitClientManager.getSplitClient()?.getTreatment(SPLIT_NAME)
}
