/*
 * A plain holder that the screens set and read. As a ViewModel it outlives configuration changes,
 * and nothing here checks or clears the values.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel

/**
 * What the log-in and registration screens share: the action they were opened with, the entered
 * email and password (and its hash), and the last log-in request.
 */
class LoginViewModel : ViewModel() {
    var action: String? = null
    var futureType: Int? = null
    var login: String? = null
    var password: String? = null
    var passwordHash: String? = null
    var isSsoLogin = false
    var isLoggedIn = false
    var isSignedInWithGoogle = false
    var purchaseToken: String? = null
    var subscriptionSku: String? = null
    var userAuthModel: UserAuthModel? = null
        /**
         * Only saveAuthModel sets it.
         */
        private set

    /**
     * Read from TermiusStorage on each access rather than kept.
     */
    val preferences: SharedPreferences
        get() = TermiusStorage.getInstance().preferences

    fun saveAuthModel(model: UserAuthModel) {
        userAuthModel = model
    }
}
