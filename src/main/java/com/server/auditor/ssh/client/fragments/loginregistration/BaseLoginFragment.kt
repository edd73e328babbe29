/*
 * Shared base for the login and registration screens: it inflates one form layout, wires the login
 * and password fields to validators, and leaves the submit action and service-result handling to
 * subclasses through onLoginAction and handleServiceCallback. saveCredentialsToViewModel copies
 * form input into an activity-scoped LoginViewModel. Key generation and the login requests read
 * login and passwordHash back from that model, so the save must run first. Services are created in
 * onCreate and released in onDestroy, and view lookups go through a per-layout cache that
 * onDestroyView empties.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valmenex.terminal.utils.logging.CrashReporter
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.encryption.HexEncoder
import com.server.auditor.ssh.client.encryption.EncryptionHelper.ErrorCallback
import com.server.auditor.ssh.client.encryption.callbacks.KeyStoredCallback
import com.server.auditor.ssh.client.notifications.MessagingServicesFactory
import com.server.auditor.ssh.client.notifications.MessagingWrapper
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper
import com.server.auditor.ssh.client.widget.validation.FieldValidator

abstract class BaseLoginFragment : Fragment(), SyncCallbackResultReceiver {
    protected lateinit var progressDialogBuilder: ProgressDialogHelper
    protected lateinit var syncServiceHelper: SyncServiceHelper
    protected lateinit var loginViewModel: LoginViewModel

    private lateinit var messagingWrapper: MessagingWrapper

    protected lateinit var loginValidationManager: FieldValidator
    protected lateinit var passwordValidationManager: FieldValidator

    protected var credential: Credential? = null

    /**
     * Maps view ids to views found in the current layout. It only ever holds non-null results and
     * is emptied when the view is destroyed, so entries never outlive the layout they came from.
     */
    private val viewCache: HashMap<Int, View> = HashMap()

    /**
     * Pressing the keyboard action key in the password field submits the form, but only while the
     * login button is enabled, so submitting stays gated by whatever enables that button.
     */
    private fun setupPasswordEditorAction() {
        val passwordEditText = getCachedView(ViewIds.editTextPassword) as MaterialEditText
        passwordEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                return@OnEditorActionListener false
            }

            // Kotlin's infix `and` binds tighter than `!=`, so this reads (actionId and
            // IME_ACTION_DONE) != 0. DONE itself gives 6 and 6 = 6 and passes, while actionId 0
            // (unspecified) covers a plain Enter key that carries no IME action.
            if (actionId and EditorInfo.IME_ACTION_DONE != 0 || actionId == 0) {
                val loginButton = getCachedView(ViewIds.login_button) as MaterialButton
                if (loginButton.isEnabled) {
                    v.clearFocus()
                    onLoginAction()
                    // Returning true consumes the event, and the false below leaves the key to
                    // default handling.
                    return@OnEditorActionListener true
                }
            }

            false
        })
    }

    /**
     * Runs from onViewCreated, so the layout already exists and getCachedView can resolve the
     * fields. Subclasses that override this should call super to keep the validators and the
     * editor action.
     */
    protected open fun setupViews() {
        initValidationManagers()
        setupPasswordEditorAction()
    }

    private fun initServices() {
        progressDialogBuilder = ProgressDialogHelper(resources.getString(R.string.progressdialog_login))
        messagingWrapper = MessagingServicesFactory.getMessagingService(context)
        syncServiceHelper = SAFactory.getInstance().syncManager
        // This registration is matched by removeListener in onDestroy, so service callbacks keep
        // arriving while the view is destroyed and recreated.
        syncServiceHelper.addListener(this)
    }

    /**
     * The validators can only be built once the view exists, and the login field takes the initial
     * focus.
     */
    private fun initValidationManagers() {
        (getCachedView(ViewIds.editTextLogin) as MaterialEditText).requestFocus()

        loginValidationManager = FieldValidator(getCachedView(ViewIds.editTextLogin) as MaterialEditText)

        passwordValidationManager = FieldValidator(getCachedView(ViewIds.editTextPassword) as MaterialEditText)
    }

    /**
     * Fills both fields from a saved credential, then moves focus and the cursor to the end of the
     * password (position 0 when it has no text) so the user can confirm or edit it.
     */
    protected fun fillCredential(credential: Credential) {
        (getCachedView(ViewIds.editTextLogin) as MaterialEditText).setText(credential.id)
        val passwordTextView = getCachedView(ViewIds.editTextPassword) as MaterialEditText
        passwordTextView.setText(credential.password)
        passwordTextView.requestFocus()
        passwordTextView.setSelection(passwordTextView.text?.length ?: 0)
    }

    protected abstract fun onLoginAction()

    /**
     * Errors always go on the login field, and the underline is turned back on so the error shows.
     */
    protected fun showLoginError(error: String?) {
        val editText = getCachedView(ViewIds.editTextLogin) as MaterialEditText
        editText.setHideUnderline(false)
        editText.error = error
    }

    protected fun showLoginErrorRes(@StringRes error: Int) {
        val editText = getCachedView(ViewIds.editTextLogin) as MaterialEditText
        editText.setHideUnderline(false)
        editText.error = getString(error)
    }

    protected fun showToast(message: Int) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Looks the sync manager up again rather than using the field. The login and passwordHash it
     * passes come from the view model, so saveCredentialsToViewModel must have run first.
     */
    protected fun generateKeys(callback: KeyStoredCallback?, errorCallback: ErrorCallback?, bundle: Bundle?) {
        val syncServiceHelper = SAFactory.getInstance().syncManager
        syncServiceHelper.generateKeys(callback, errorCallback, bundle, loginViewModel.login, loginViewModel.passwordHash)
    }

    protected fun saveCredentialsToViewModel() {
        val login = (getCachedView(ViewIds.editTextLogin) as MaterialEditText).editableText.toString()
        loginViewModel.login = login
        val password = (getCachedView(ViewIds.editTextPassword) as MaterialEditText).editableText.toString()
        loginViewModel.password = password
        // passwordHash holds HexEncoder.encode of the raw password, and the auth model and key
        // generation receive that value, not the plain password.
        loginViewModel.passwordHash = HexEncoder.encode(password)
    }

    /**
     * Builds the auth request with the current push token, starts login and stores the model in
     * the view model. The token is read before unregister runs, so the request carries it.
     */
    protected fun performLogin() {
        val userAuthModel = UserAuthModel(loginViewModel.login, loginViewModel.passwordHash)
        userAuthModel.pushToken = messagingWrapper.token
        syncServiceHelper.startExperimentalLogin(userAuthModel)
        loginViewModel.saveAuthModel(userAuthModel)
        messagingWrapper.unregister(activity)
    }

    /**
     * Same request as performLogin, but it starts the team membership check and leaves messaging
     * registered.
     */
    protected fun performTeamMembershipCheck() {
        val userAuthModel = UserAuthModel(loginViewModel.login, loginViewModel.passwordHash)
        userAuthModel.pushToken = messagingWrapper.token
        syncServiceHelper.startTeamMembershipChecking(userAuthModel)
        loginViewModel.saveAuthModel(userAuthModel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 2 that carry data are handled. A non-OK result or a
        // missing credential is reported and leaves the form unchanged.
        if (requestCode == 2 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                val credential = data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                if (credential != null) {
                    fillCredential(credential)
                } else {
                    CrashReporter.reportException(IllegalStateException("Credential Read: is null"))
                }
            } else {
                CrashReporter.reportException(IllegalStateException("Credential Read: NOT OK"))
            }
        }
    }

    /**
     * After a configuration change, the form container's top margin is reset to 0 and the login
     * field is refocused. The cast requires that container to sit directly in a FrameLayout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.let {
            val layout = it.findViewById<View>(R.id.passwordAndLoginViews) as LinearLayout
            val params = layout.layoutParams as FrameLayout.LayoutParams
            params.topMargin = 0
            layout.layoutParams = params
        }
        (getCachedView(ViewIds.editTextLogin) as MaterialEditText).requestFocus()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so this is the same instance LoginActivity
        // filled from its intent. With no activity the lateinit stays unset, and any later use of
        // loginViewModel throws.
        activity?.let {
            loginViewModel = ViewModelProvider(it).get(LoginViewModel::class.java)
        }
        initServices()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Every subclass shares the user_fragment layout, which is why the base class can find its
        // fields by fixed ids.
        return inflater.inflate(R.layout.user_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog can still be up if the fragment goes away mid-request, so it is dismissed
        // here.
        if (progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        syncServiceHelper.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the old layout, and clearing them keeps a recreated view from
        // being served stale references.
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Messaging is registered on every resume, and performLogin unregisters it after reading
        // the token.
        messagingWrapper.register(activity)
    }

    override fun onServiceCallback(resultCode: Int, data: Bundle?) {
        // Callbacks with no data or no bundle_action string are dropped, so only callbacks with an
        // action reach the subclass.
        data?.let {
            val action = it.getString("bundle_action")
            if (action != null) {
                handleServiceCallback(action, resultCode, data)
            }
        }
    }

    /**
     * Handles a service callback whose data carries an action.
     */
    protected abstract fun handleServiceCallback(action: String, resultCode: Int, data: Bundle)

    /**
     * Init Views of current fragment after has been created.
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns cached view by resource id, or return view from current fragment layout if view cannot be found in cache.
     *
     * @param id View resourceId
     * @return Cached view or currentlayout.findViewById(id) otherwise
     */
    fun getCachedView(id: Int): View? {
        // A hit returns the cached view without checking the current layout, which is why
        // onDestroyView must clear the cache.
        if (viewCache.containsKey(id)) {
            return viewCache[id]
        } else {
            // Before the view is created or after it is destroyed, view is null, so this returns
            // null and caches nothing. Callers that cast the result with `as` then throw.
            val view = view?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
            return view
        }
    }

}
