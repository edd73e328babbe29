/*
 * Declarations only: the plan comes as LiveData, so observers get each new value, and the nested
 * Listener is a separate callback used for the trial promo.
 */
package com.server.auditor.ssh.client.app.interactor

import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.models.Subscription

/**
 * The account's plan as it is stored, kept up to date while the account data changes.
 */
interface UserAccountInteractor {
    fun getUserAccount(): LiveData<Subscription>
    fun release()

    interface Listener {
        // An expired trial whose promo wasn't shown yet.
        fun showTrialPromo()
    }
}
