/*
 * Hosts the login and registration flow. onCreate copies the intent action, its extras and the
 * stored purchase values into an activity-scoped LoginViewModel, then titles the toolbar and picks
 * the first fragment from that same state. The login action shows LoginFragment. A logged-in user
 * with a stored purchase token and SKU only gets a subscription update before the activity closes,
 * and everyone else sees a registration fragment. A RegistrationFailedEvent, received while the
 * activity is registered on the event bus, switches to login with the failed login filled in.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.ToolbarColorUtils
import org.greenrobot.eventbus.Subscribe

class LoginActivity : SshBaseFragmentActivity() {
    private lateinit var loginViewModel: LoginViewModel

    private fun showInitialFragment() {
        val newFragment: BaseLoginFragment = if (loginViewModel.action == "sa_action_login") {
            LoginFragment.newInstance()
        } else {
            // check current state
            val storage = TermiusStorage.getInstance()
            // Both values must be non-empty. onCreate defaults them to empty strings, so a missing
            // stored purchase falls through to registration.
            if (storage.isLoggedIn
                && !TextUtils.isEmpty(loginViewModel.purchaseToken)
                && !TextUtils.isEmpty(loginViewModel.subscriptionSku)) {
                // just update subcription
                SAFactory.getInstance().syncManager.updateSubscription(this, loginViewModel.purchaseToken, loginViewModel.subscriptionSku)
                // Finishing and returning here skips the transaction below, so no fragment is
                // added in this case.
                finish()
                return
            }
            // The trial variant also receives futureType, which is set from the intent extra when
            // present.
            if (loginViewModel.action == "sa_action_registration_for_trial") {
                RegistrationFragment.create(true, loginViewModel.futureType)
            } else {
                RegistrationFragment.create()
            }
        }
        // replace removes whatever fragment the container already holds.
        val trans = supportFragmentManager.beginTransaction()
        trans.replace(R.id.container, newFragment)
        trans.commit()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            // The title follows the same decision as showInitialFragment: login, subscription
            // update when logged in with both purchase values set, and registration otherwise.
            when {
                "sa_action_login" == loginViewModel.action -> {
                    it.setTitle(R.string.login_screen)
                }
                TermiusStorage.getInstance().isLoggedIn ->
                    when {
                        TextUtils.isEmpty(loginViewModel.purchaseToken) -> it.setTitle(R.string.registration_screen)
                        TextUtils.isEmpty(loginViewModel.subscriptionSku) -> it.setTitle(R.string.registration_screen)
                        else -> it.setTitle(R.string.update_subscription_screen)
                    }
                else -> it.setTitle(R.string.registration_screen)
            }

            it.setDisplayHomeAsUpEnabled(true)
            ToolbarColorUtils.applyColor(toolbar, ThemeUtils.getColorFromAttr(this, R.attr.toolbarElementColor))
        }
    }

    /**
     * Swaps in a layout that has its own toolbar, inflates the requested content into
     * content_frame, then hands the root view and frame to attachContent.
     */
    override fun inflateContent(@LayoutRes layoutResourceId: Int) {
        // Override to set toolbar for this activity
        setContentView(R.layout.login_flat_toolbar_scroll_activity_container)
        val contentFrame = findViewById<View>(R.id.content_frame) as ViewGroup
        View.inflate(this, layoutResourceId, contentFrame)
        val rootContentFrame = findViewById<View>(R.id.rootContentView)
        attachContent(rootContentFrame, contentFrame)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.fragment_container)

        EventBus.getInstance().register(this)

        // Get action before create fragment
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Intent values are stored before setupToolbar and showInitialFragment, which both read
        // them. An sso_email extra also marks the login as SSO.
        intent?.let {
            loginViewModel.action = it.action
            if (it.hasExtra("future_type")) {
                loginViewModel.futureType = it.getIntExtra("future_type", 109)
            }

            if (it.hasExtra("sso_email")) {
                loginViewModel.login = it.getStringExtra("sso_email")
                loginViewModel.isSsoLogin = true
            }
        }
        // Missing preferences become empty strings, which the TextUtils.isEmpty checks treat as no
        // stored purchase.
        loginViewModel.purchaseToken = TermiusStorage.getInstance().preferences.getString("sa_pro_purchase_tooken", "")
        loginViewModel.subscriptionSku = TermiusStorage.getInstance().preferences.getString("sa_pro_subscription_sku", "")
        setupToolbar()

        showInitialFragment()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so events stop once the activity is destroyed.
        EventBus.getInstance().unregister(this)
    }

    /**
     * Replaces the current fragment with a LoginFragment carrying the login from the event, and
     * retitles the toolbar to match.
     */
    @Subscribe
    fun onRegistrationFailed(event: RegistrationFailedEvent) {
        val fragment = LoginFragment.newInstance(event.login)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
        supportActionBar?.let {
            it.setTitle(R.string.login_screen)
        }
    }
}
