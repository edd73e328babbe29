/*
 * Drives the email-and-password sign-in screen and an optional Google sign-in path, reacting to
 * results that arrive as action strings in handleServiceCallback. A login click checks
 * connectivity, validates the fields, builds a Credential and starts a team membership check,
 * whose result either opens TeamLoginActivity under request code 31 or goes straight to
 * performLogin. A successful login result generates keys and, once they are stored, disconnects
 * all sessions and finishes the host activity with result 1. Failures are parsed from the JSON
 * error body into field errors, a blocked-account dialog or a 2FA prompt. Google sign-in runs
 * under request code 555, signs in to Firebase with the returned ID token, then turns the form
 * into an encryption password prompt for that email. The progress dialog and the 2FA dialog are
 * shared across these steps, so the error and success branches close them again.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.terminal.utils.logging.CrashReporter
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.callbacks.KeyStoredCallback
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorPresenter
import com.server.auditor.ssh.client.onboarding.OnboardingExperiments
import com.server.auditor.ssh.client.onboarding.TeamLoginActivity
import com.server.auditor.ssh.client.synchronization.ResetHeaderEvent
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel
import com.server.auditor.ssh.client.utils.ConnectionChecker
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker
import com.server.auditor.ssh.client.utils.dialogs.DialogBuilderHelper
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import com.server.auditor.ssh.client.widget.validation.ValidationRule
import java.net.HttpURLConnection
import timber.log.Timber

class LoginFragment : BaseLoginFragment() {
    /**
     * Created in onCreate and dismissed in onDestroy; the login result branches reset its loading
     * state so the prompt does not keep spinning after a response.
     */
    private lateinit var userProfile2FaDialog: TwoFactorPresenter
    /**
     * Assigned in onCreate only when an activity is attached; the Google button handler and
     * firebaseAuthWithGoogle read them and would throw if they were still unset.
     */
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var firebaseAuth: FirebaseAuth

    private fun requestPasswordReset(email: String) {
        // The guard keeps a second show call from stacking on an already visible progress dialog;
        // the reset result in handleServiceCallback closes it.
        if (!progressDialogBuilder.isShowing) {
            progressDialogBuilder.show(context)
        }
        syncServiceHelper.resetPassword(email)
    }

    private fun showResetPasswordDialog(email: String) {
        val builder = AlertDialog.Builder(activity)

        val layout = View.inflate(
            activity, R.layout.edit_text_dialog, null
        ) as LinearLayout

        val materialEditText = layout.findViewById<View>(R.id.editTextDialog) as MaterialEditText
        materialEditText.setText(email)
        materialEditText.setHint(R.string.email_hint)

        val dialog = builder.setTitle(R.string.reset_password_dialog_title)
            .setMessage(R.string.reset_password_dialog_message)
            .setView(layout)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()

        // The button is fetched after show() because the dialog builds its buttons then; replacing
        // its click listener skips the automatic dismiss, so the dialog stays open until the email
        // passes checkEmailField.
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener {
            if (checkEmailField(materialEditText)) {
                requestPasswordReset(materialEditText.text.toString().trim { it <= ' ' })
                dialog.dismiss()
            }
        }
    }

    /**
     * Reuses the login form as an encryption password prompt: the email is locked, the login
     * button reads done but still runs onLoginAction, and the Google button is hidden. It is
     * called for an already logged-in user and after a successful Google sign-in.
     */
    private fun showEncryptionPasswordPrompt(email: String) {
        val activity = activity as? AppCompatActivity
        if (activity != null) {
            val ab = activity.supportActionBar
            ab?.setTitle(getString(R.string.enter_encryption_password_title))
        }
        with(requireView()) {
            findViewById<MaterialEditText>(ViewIds.editTextLogin).apply {
                isEnabled = false
            }.setText(email)
            findViewById<MaterialButton>(ViewIds.login_button).apply {
                text = getText(R.string.done)
            }
            findViewById<MaterialButton>(ViewIds.google_sign_in_button).apply {
                visibility = View.GONE
            }
            findViewById<MaterialEditText>(ViewIds.editTextPassword).requestFocus()
        }
    }

    private fun initServices() {
        // Runs only after keys are stored; it drops every open session and closes the host
        // activity with result 1, so nothing after this call should touch the view.
        SessionManager.getInstance().disconnectAllSessions()
        val activity = activity
        activity?.apply {
            setResult(1)
            finish()
        }
    }

    private fun initValidationManagers() {
        // The listener reads the email field when clicked, not when set up, so the reset dialog is
        // prefilled with whatever the user typed last.
        requireView().findViewById<Button>(ViewIds.buttonForgotPassword).apply {
            visibility = View.VISIBLE
        }.also {
            it.setOnClickListener {
                val email: String = requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).text.toString()
                showResetPasswordDialog(email = email)
            }
        }
    }

    // The password is validated even when the email check fails, so both fields show their errors
    private fun validateInputs(): Boolean {
        // Because of &&, the format rule runs only for a non-empty email, so an empty field shows
        // only the enter_email error.
        val isEmailValid = loginValidationManager.validate(
            R.string.enter_email, EmailEnteredRule
        ) && loginValidationManager.validate(
            R.string.error_incorrect_format, EmailFormatRule
        )
        val isPasswordValid = passwordValidationManager.validate(
            R.string.error_empty_password, NonEmptyPasswordRule
        )
        return isEmailValid && isPasswordValid
    }

    override fun onLoginAction() {
        // All work happens inside the connectivity callback; with no connection only a toast is
        // shown and no validation errors appear.
        ConnectionChecker.checkConnection { isConnected ->
            if (!isConnected) {
                showToast(R.string.toast_internet_available)
            } else {
                if (validateInputs()) {
                    // Credentials are saved to the view model first, since
                    // setupPasswordEditorAction reads loginViewModel.login.
                    saveCredentialsToViewModel()
                    setupPasswordEditorAction()
                }
            }
        }
    }

    private fun handleKeyStorage(dataBundle: Bundle) {
        // Both callbacks close the 2FA prompt and the progress dialog; only the success callback
        // goes on to initServices, which finishes the activity, while an error leaves the user on
        // this screen with an alert.
        generateKeys(object : KeyStoredCallback {
            override fun onKeyStored() {
                userProfile2FaDialog.setLoading(false)
                userProfile2FaDialog.dismiss()
                if (progressDialogBuilder.isShowing) {
                    progressDialogBuilder.dismiss()
                }
                initServices()
            }
        }, object : EncryptionHelper.ErrorCallback {
            override fun onError(message: String) {
                if (progressDialogBuilder.isShowing) {
                    progressDialogBuilder.dismiss()
                }
                userProfile2FaDialog.setLoading(false)
                userProfile2FaDialog.dismiss()

                AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setTitle("Error")
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }, dataBundle)
    }

    fun setupPasswordEditorAction() {
        // loginViewModel.login must be non-null here or the !! throws; the password comes straight
        // from the field, not from the view model.
        val credentialBuilder = Credential.Builder(loginViewModel.login!!)
            .setPassword(
                requireView().findViewById<MaterialEditText>(
                    ViewIds.editTextPassword
                ).text.toString()
            )
        // Kept in the credential property; the progress dialog shown next stays up until a team
        // membership or login result closes it.
        credential = credentialBuilder.build()

        if (!progressDialogBuilder.isShowing) {
            progressDialogBuilder.show(context)
        }
        performTeamMembershipCheck()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 31 is the TeamLoginActivity started by handleTeamMembershipResult and 555 is the
        // Google sign-in intent from setupViews; other codes are ignored here.
        if (requestCode == 31) {
            when (resultCode) {
                -32 -> {
                    LogoutHelper.logout(context)
                    performLogin()
                }
                Activity.RESULT_OK -> performLogin()
                else -> {
                    userProfile2FaDialog.setLoading(false)
                    if (progressDialogBuilder.isShowing) {
                        progressDialogBuilder.dismiss()
                    }
                }
            }
        } else if (requestCode == 555) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            firebaseAuthWithGoogle(task)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays while
        // credentials are on screen; onDestroy clears it because the flag lives on the host
        // activity's window, not on this fragment.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        userProfile2FaDialog = TwoFactorPresenter(activity)

        // The ID token requested here is what firebaseAuthWithGoogle exchanges for a Firebase
        // credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        val activity = activity
        if (activity != null) {
            googleSignInClient = GoogleSignIn.getClient(activity, gso)
            firebaseAuth = FirebaseAuth.getInstance()

            // With no logged-in user, both the Firebase session and the cached Google account are
            // cleared, so a later Google sign-in starts without a stale account.
            if (!loginViewModel.isLoggedIn) {
                firebaseAuth.signOut()
                googleSignInClient.signOut()
            }
        }
    }

    override fun onDestroy() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Dismissing a still-visible 2FA dialog here keeps it from outliving the fragment.
        if (userProfile2FaDialog.isShowing) {
            userProfile2FaDialog.dismiss()
        }
        super.onDestroy()
    }

    private fun checkEmailField(editText: MaterialEditText): Boolean {
        return validateEmailField(editText)
    }

    override fun setupViews() {
        super.setupViews()

        val args = arguments
        if (args != null && args.getBoolean("is_already_have_account", false)) {
            requireView().findViewById<LinearLayout>(ViewIds.alreadyHaveAnAccountView).apply {
                visibility = View.VISIBLE
            }

            val alreadyEnteredEmail = args.getString("already_entered_email", "")
            val emailEditor = requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)
            emailEditor.setText(alreadyEnteredEmail)
        }

        initValidationManagers()

        requireView().findViewById<MaterialButton>(ViewIds.login_button).setOnClickListener {
            onLoginAction()
        }

        // The Google button is shown only for the newWelcomeWithGoogle treatment; every other
        // treatment hides it, so its click handler is reachable only in that case.
        if (OnboardingExperiments.getTreatment() == "newWelcomeWithGoogle") {
            requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button).apply {
                visibility = View.VISIBLE
            }.also {
                it.setOnClickListener { view ->
                    val signInIntent = googleSignInClient.signInIntent
                    startActivityForResult(signInIntent, 555)
                    // The progress dialog opened here is closed by firebaseAuthWithGoogle once the
                    // result comes back through onActivityResult.
                    progressDialogBuilder.show(view.context)
                }
            }
        } else {
            requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button).apply {
                visibility = View.GONE
            }
        }

        // Already logged in: ask for the encryption password
        if (loginViewModel.isLoggedIn) {
            // If login is null the form stays a normal login form despite the logged-in state.
            loginViewModel.login?.let {
                showEncryptionPasswordPrompt(it)
            }
        }
    }

    private fun validateEmailField(editText: MaterialEditText): Boolean {
        return FieldValidator(editText).validate(
            R.string.error_incorrect_format,
            NonEmptyEmailRule
        )
    }

    private fun handleTeamMembershipResult(data: Bundle) {
        // Missing keys default to false and 0, which fall through to performLogin. Example: a team
        // member with 3 unsynced items opens TeamLoginActivity under code 31, while a team member
        // with 0, or any non-member, logs in directly.
        val teamMember = data.getBoolean("bundle_is_team_member", false)
        val unsyncedCount = data.getInt("bundle_unsynced_data_count", 0)

        if (teamMember && unsyncedCount > 0) {
            val userProfileIntent = Intent(context, TeamLoginActivity::class.java)
            startActivityForResult(userProfileIntent, 31)
        } else {
            performLogin()
        }
    }

    private fun handleLoginError(resultCode: Int, errorBodyString: String) {
        try {
            val gson = Gson()
            when (resultCode) {
                490 -> {
                    // The body becomes a MinimalVersionErrorModel whose toString text is shown
                    // both as the login error and on the password field, and the 2FA dialog is
                    // closed.
                    val minVersionError = gson.fromJson(
                        errorBodyString, MinimalVersionErrorModel::class.java
                    )

                    showLoginError(minVersionError.toString())
                    with(requireView()) {
                        findViewById<MaterialEditText>(ViewIds.editTextPassword).apply {
                            setHideUnderline(false)
                        }.setError(minVersionError.toString())
                    }

                    if (userProfile2FaDialog.isShowing) {
                        userProfile2FaDialog.dismiss()
                    }
                }
                487 -> {
                    val userLoginErrorModel: AuthyTokenErrorModel = gson.fromJson(
                        errorBodyString,
                        UserLoginErrorModel::class.java
                    )

                    // When a code is required, the 2FA dialog gets a listener that puts the
                    // entered token on the view model's auth model and restarts login through
                    // startExperimentalLogin, with the dialog left in its loading state until a
                    // result clears it.
                    if (userLoginErrorModel.isAuthiCodeRequired()) {
                        userProfile2FaDialog.setAuthyTokenListener(object :
                            TwoFactorPresenter.AuthyTokenListener {
                            override fun onAuthyToken(authyToken: String) {
                                userProfile2FaDialog.setLoading(true)
                                loginViewModel.userAuthModel?.authyToken = authyToken
                                syncServiceHelper.startExperimentalLogin(loginViewModel.userAuthModel)
                            }
                        })
                    } else if (userLoginErrorModel.isAuthyCode()) {
                        // A rejected code is reported inside the 2FA dialog instead of on the
                        // form.
                        userProfile2FaDialog.showAuthyError(userLoginErrorModel.authyError)
                    }
                }
                else -> {
                    // Gson returns null for an empty body, which is what handleServiceCallback
                    // passes when no error body was supplied, so that case ends in the generic
                    // message branch below.
                    val errorModel = gson.fromJson(errorBodyString, UserLoginErrorModel::class.java)

                    if (errorModel != null) {
                        when {
                            // Branch order decides the message: a blocked account shows only a
                            // dialog, a detail string from the server is shown as is, and
                            // otherwise the wrong-login-password text is used.
                            errorModel.isAuthBlocked -> {
                                val builder = AlertDialog.Builder(activity)
                                DialogBuilderHelper(builder).styled()
                                    .setPositiveButton(R.string.ok, DismissDialogListener)
                                    .show()
                            }
                            !TextUtils.isEmpty(errorModel.getDetail()) -> {
                                showLoginError(errorModel.getDetail())
                                with(requireView()) {
                                    findViewById<MaterialEditText>(ViewIds.editTextPassword).apply {
                                        setHideUnderline(false)
                                    }.setError(errorModel.getDetail())
                                }
                            }
                            else -> {
                                showLoginErrorRes(R.string.error_wrong_login_password)
                                with(requireView()) {
                                    findViewById<MaterialEditText>(ViewIds.editTextPassword).apply {
                                        setHideUnderline(false)
                                    }.setError(getString(R.string.error_wrong_login_password))
                                }
                            }
                        }
                    } else {
                        val default = "Unexpected error. Please try again later."
                        showLoginError(default)
                        with(requireView()) {
                            findViewById<MaterialEditText>(ViewIds.editTextPassword).apply {
                                setHideUnderline(false)
                            }.setError(default)
                        }
                    }
                }
            }
        } catch (e: JsonSyntaxException) {
            CrashReporter.reportException(e)
        }
    }

    override fun handleServiceCallback(action: String, resultCode: Int, data: Bundle) {
        when (action) {
            "action_login" -> {
                // Only 200 and 201 count as success; any other code, other 2xx codes included,
                // goes through handleLoginError.
                if (resultCode == 200 || resultCode == 201) {
                    TermiusApplication.setLoginInProgress(false)
                    AnalyticsTracker.getInstance()
                        .trackLoginSuccess(
                            AvoEventTracker.App.ANDROID_APP,
                            loginViewModel.login,
                            data
                        )
                    // The header reset event and analytics are sent before key generation, so they
                    // happen even if generating keys later fails.
                    EventBus.getInstance().post(ResetHeaderEvent())

                    handleKeyStorage(data)
                } else {
                    userProfile2FaDialog.setLoading(false)

                    // A missing error body becomes an empty string rather than null, which
                    // handleLoginError's Gson call turns into a null model.
                    val errorBodyString = data.getString("bundle_error_body") ?: ""
                    handleLoginError(resultCode, errorBodyString)

                    if (progressDialogBuilder.isShowing) {
                        progressDialogBuilder.dismiss()
                    }
                }
            }
            "action_reset_password" -> {
                if (progressDialogBuilder.isShowing) {
                    progressDialogBuilder.dismiss()
                }
                // Only HTTP_CREATED (201) confirms the reset with a toast; other codes just close
                // the progress dialog.
                if (resultCode == HttpURLConnection.HTTP_CREATED) {
                    showToast(R.string.toast_password_reset_instructions)
                }
            }
            "action_check_team_membership" -> {
                // Any status outside 200..299 reuses the login error UI; the catch here covers
                // anything handleLoginError throws beyond JsonSyntaxException, and the return
                // keeps handleTeamMembershipResult from running.
                if (resultCode !in 200..299) {
                    try {
                        val errorBodyString =
                            data.getString("bundle_error_body") ?: ""
                        handleLoginError(resultCode, errorBodyString)
                    } catch (e: Throwable) {
                        Timber.e(e)
                        CrashReporter.reportException(e)
                    }
                    userProfile2FaDialog.setLoading(false)
                    if (progressDialogBuilder.isShowing) {
                        progressDialogBuilder.dismiss()
                    }
                    return
                }

                handleTeamMembershipResult(data)
            }
            else -> {
            }
        }
    }

    private fun firebaseAuthWithGoogle(completedTask: Task<GoogleSignInAccount>) {
        val activity = activity
        if (activity != null) {
            try {
                // getResult throws ApiException when Google sign-in failed, which lands in the
                // catch below; a null account ends the method.
                val account = completedTask.getResult(ApiException::class.java) ?: return

                val credential = GoogleAuthProvider.getCredential(account.idToken, null)

                // Passing the activity scopes the listener to it, so the listener is removed when
                // that activity stops.
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(
                    activity
                ) { task ->
                    if (task.isSuccessful) {
                        val user = firebaseAuth.currentUser
                        if (user != null) {
                            // A user without an email is left on the normal form; with one, the
                            // form switches to the encryption password prompt.
                            user.email?.let { email ->
                                showEncryptionPasswordPrompt(email)
                            }
                        } else {
                            Timber.e("user is null")
                        }
                    } else {
                        Timber.e(task.exception)
                    }
                    // Runs on both success and failure, so the progress dialog shown by the Google
                    // button closes whenever Firebase answers.
                    progressDialogBuilder.dismiss()
                }
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                progressDialogBuilder.dismiss()
                CrashReporter.reportException(e)
            }
        }

    }

    /**
     * Used first in validateInputs; EmailFormatRule runs only after this passes.
     */
    private object EmailEnteredRule : ValidationRule<String> {
        override fun isValid(value: String): Boolean {
            return !TextUtils.isEmpty(value)
        }
    }

    private object EmailFormatRule : ValidationRule<String> {
        override fun isValid(value: String): Boolean {
            return EmailValidator.isValid(value)
        }
    }

    private object NonEmptyPasswordRule : ValidationRule<String> {
        override fun isValid(value: String): Boolean {
            return !TextUtils.isEmpty(value)
        }
    }

    /**
     * Used by the reset dialog, folding empty and malformed emails into one check, so both show
     * the single error_incorrect_format message.
     */
    private object NonEmptyEmailRule : ValidationRule<String> {
        override fun isValid(value: String): Boolean {
            return !TextUtils.isEmpty(value) && EmailValidator.isValid(value)
        }
    }

    /**
     * cancel() fires any cancel listener and dismisses the dialog; the following dismiss() finds
     * it already gone.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * Arguments are set even without an email, so setupViews always gets a bundle; only a
         * non-null email adds the two keys it reads.
         */
        fun newInstance(email: String? = null): LoginFragment {
            val args = Bundle()

            val fragment = LoginFragment()

            if (email != null) {
                args.putBoolean("is_already_have_account", true)
                args.putString("already_entered_email", email)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
