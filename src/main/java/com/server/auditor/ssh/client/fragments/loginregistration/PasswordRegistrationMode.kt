/*
 * Default reads the split client on every call and keeps nothing; with no client, isReady is false
 * and the treatment is null.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import com.server.auditor.ssh.client.app.SplitClientManager
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker.ExperimentVariant

/**
 * How registration asks for a password, read from the split client's "password_strength"
 * treatment.
 */
sealed class PasswordRegistrationMode {

    object Default : PasswordRegistrationMode() {

        private const val SPLIT_NAME = "password_strength"

        fun isReady(): Boolean = SplitClientManager.getSplitClient()?.isReady == true

        fun getTreatment(): String? = SplitClientManager.getSplitClient()?.getTreatment(SPLIT_NAME)

        /**
         * A null treatment or any unknown text falls back to the disabled variant.
         */
        fun getExperimentOption(): ExperimentVariant = when (getTreatment()) {
            "baseline" -> ExperimentVariant.EXP_3_BASELINE
            "createFreeAccount" -> ExperimentVariant.EXP_3_CREATEFREEACCOUNT
            else -> ExperimentVariant.EXP_3_DISABLED
        }
    }
}
