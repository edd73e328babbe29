/*
 * Runs the account registration screen: email and password entry, live password strength feedback,
 * an optional breach check, and registration through the sync manager. Password edits go to
 * PasswordStrengthStatusViewModel, and its observed strength result decides which warnings,
 * suggestions, breach-check link and button state are shown. Tapping the button first checks
 * connectivity and validates the input. It then asks the sync manager to check the email and
 * registers as either trial or regular. Results arrive as action strings in handleServiceCallback,
 * which calls performLogin after a regular registration and generates keys after login. One
 * onboarding treatment also offers Google sign-in through Firebase, which then locks the email and
 * asks only for a password.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Placeholder
import androidx.lifecycle.ViewModelProvider

import com.valmenex.terminal.utils.logging.CrashReporter
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.nulabinc.zxcvbn.Strength
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.billing.ProSkus
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.callbacks.KeyStoredCallback
import com.server.auditor.ssh.client.onboarding.OnboardingExperiments
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity
import com.server.auditor.ssh.client.synchronization.api.models.SASettings
import com.server.auditor.ssh.client.synchronization.api.models.user.User
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.ConnectionChecker
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.widget.PasswordStrengthBar

import java.util.Locale
import timber.log.Timber

class RegistrationFragment : BaseLoginFragment() {

    /**
     * Internal so HibpCheckClickListener and HibpResultHandler can read the current password. It
     * is assigned in onCreate, so any access before that throws.
     */
    internal lateinit var passwordStrengthViewModel: PasswordStrengthStatusViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops the window from being captured in screenshots or recordings while this
        // fragment exists; onDestroy clears it.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Scoped to this fragment, so the strength state survives configuration changes but not
        // the fragment's final destruction.
        passwordStrengthViewModel = ViewModelProvider(this)[PasswordStrengthStatusViewModel::class.java]
        passwordStrengthViewModel.passwordChecker = PasswordRegistrationMode.Default
        // Requests an ID token for the web client ID. handleGoogleSignInResult later exchanges
        // that token for a Firebase credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).apply {
            requestIdToken(getString(R.string.default_web_client_id))
            requestEmail()
        }.build()
        // Both lateinit clients are assigned only inside this block. The Google button and the
        // sign-in result handler therefore depend on an activity being attached during onCreate.
        activity?.run {
            googleSignInClient = GoogleSignIn.getClient(this, gso)
            firebaseAuth = FirebaseAuth.getInstance()
            // Unless the view model records that the user already came through Google sign-in, any
            // existing Firebase and Google sessions are signed out.
            if(!loginViewModel.isSignedInWithGoogle) {
                firebaseAuth.signOut()
                googleSignInClient.signOut()
            }
        }
    }

    /**
     * Reuses the login layout for registration. It hides login-only controls, prefills the email,
     * wires up strength observation and the button, and finally switches to password-setup mode
     * when the user arrived through Google.
     */
    override fun setupViews() {
        super.setupViews()
        if (!TextUtils.isEmpty(loginViewModel.login))
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).setText(loginViewModel.login)

        // The sync checkbox is hidden here, yet validateAndRegister still writes its checked state
        // into preferences.
        requireView().findViewById<CheckBox>(ViewIds.checkBoxSyncSshKeyPassword).visibility = View.GONE

        requireView().findViewById<Button>(ViewIds.buttonForgotPassword).visibility = View.GONE

        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
            .setFloatingLabelText(getString(R.string.set_password_hint))
        observePasswordStrength()

        setupAlreadyHaveAccountLink()

        setupLoginButton()

        // Only the newWelcomeWithGoogle treatment shows the Google button; any other value,
        // including null, hides it.
        when(OnboardingExperiments.getTreatment()){
            "newWelcomeWithGoogle" -> {
                requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button)
                    .setOnClickListener { view ->
                        val signInIntent: Intent = googleSignInClient.signInIntent
                        // 7837 is the request code that onActivityResult matches in order to route
                        // the result to handleGoogleSignInResult.
                        startActivityForResult(signInIntent, 7837)
                        // handleGoogleSignInResult dismisses this dialog after Firebase sign-in
                        // completes or after it catches an ApiException.
                        progressDialogBuilder.show(view.context)
                    }
            }
            else -> {
                requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button).visibility = View.GONE
            }
        }

        if(loginViewModel.isSignedInWithGoogle) {
            // Returns to password-setup mode for a Google-sourced email; a null login skips this
            // step.
            loginViewModel.login?.run { enterPasswordSetupMode(this) }
        }
    }

    private fun setupAlreadyHaveAccountLink() {
        requireView().findViewById<LinearLayout>(ViewIds.alreadyHaveAnAccountLayout).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.alreadyHaveAnAccount).setOnClickListener {
            // The LoginActivity start is posted to the current looper, so it runs after this click
            // handler returns. By then, finish() on the current activity has already been
            // requested.
            Handler().post {
                val intent = Intent(context, LoginActivity::class.java)
                intent.action = "sa_action_login"

                intent.putExtra("is_need_update_subscription", true)
                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to
                // LoginActivity, so LoginActivity's result goes to whoever started the
                // registration screen.
                intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                startActivity(intent)
            }
            activity?.finish()
        }
    }

    /**
     * Connects the password field to the view model and renders every strength result. The
     * observer uses the fragment itself, not its view lifecycle, as the lifecycle owner.
     */
    private fun observePasswordStrength() {
        requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar).visibility =
            View.VISIBLE
        // Null results are ignored. Each result first sets the button from the password test; a
        // score of 3 or more then forces it on, while lower scores leave it as just set.
        passwordStrengthViewModel.strengthResult.observe(this, {
            if (it != null) {
                requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled =
                    passwordStrengthViewModel.password != "restricted-registration"
                updateStrengthBarFor(it)
                requireView().findViewById<Placeholder>(ViewIds.placeholder1).visibility =
                    View.VISIBLE
                // zxcvbn scores run from 0 to 4. For example, score 3 or 4 enables the button and
                // offers the breach-check link, while score 0 to 2 shows the strength feedback
                // instead.
                if (it.score >= 3) {
                    requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled =
                        true
                    // When the view model's password value is "baseline", strong passwords get
                    // neither the breach link nor any feedback.
                    if (passwordStrengthViewModel.password != "baseline") {
                        hidePasswordStrengthMessages()
                        showHibpCheckButtonFor(it)
                        // Hides an info link left over from an earlier check, since a new strength
                        // result replaces that outcome.
                        requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info).visibility =
                            View.GONE
                    } else {
                        hideHibpViews()
                        requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info).visibility =
                            View.GONE
                    }
                } else {
                    if (passwordStrengthViewModel.password != "baseline") {
                        showPasswordFeedbackFor(it)
                    } else {
                        hideHibpViews()
                        hidePasswordStrengthMessages()
                    }
                }
            }
        })

        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
            .addTextChangedListener(object : android.text.TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Cancels any breach check started for the previous text before the new text
                    // is submitted for scoring.
                    passwordStrengthViewModel.cancelBreachCheck()
                    val password = s.toString()
                    passwordStrengthViewModel.updatePassword(password)
                }
            })
    }

    /**
     * Shows zxcvbn's English warning and suggestions for a non-empty password. An empty password
     * clears all feedback and breach views instead.
     */
    private fun showPasswordFeedbackFor(it: Strength) {
        if (it.password.isNotEmpty()) {
            hideHibpViews()
            var feedbackMessage = it.feedback.getWarning(Locale.ENGLISH)
            showWarning(feedbackMessage)

            val suggestionsList = it.feedback.getSuggestions(Locale.ENGLISH)
            showSuggestions(suggestionsList)
        } else {
            hidePasswordStrengthMessages()
            hideHibpViews()
        }
    }

    private fun updateStrengthBarFor(it: Strength) {
        requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar)
            .setStrength(it)
    }

    /**
     * Internal so HibpCheckClickListener can clear feedback before showing progress. It hides the
     * rows without clearing their text.
     */
    internal fun hidePasswordStrengthMessages() {
        requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).visibility =
            View.GONE
    }

    /**
     * A non-empty warning replaces placeholder1. An empty one hides only the warning row and
     * leaves placeholder1 as the observer set it.
     */
    private fun showWarning(feedbackMessage: String) {
        if (feedbackMessage.isNotEmpty()) {
            requireView().findViewById<Placeholder>(ViewIds.placeholder1).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).text =
                feedbackMessage
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).visibility =
                View.GONE
        }
    }

    /**
     * At most two suggestions are displayed. For example, three suggestions fill both rows and
     * drop the third, one fills row 1 and hides row 2, and none puts the default suggestion text
     * in row 1.
     */
    private fun showSuggestions(suggestionsList: List<String>) {
        if (suggestionsList.isNotEmpty()) {
            requireView().findViewById<Placeholder>(ViewIds.placeholder1).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).text =
                suggestionsList[0]
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).visibility =
                View.VISIBLE
            if (suggestionsList.size > 1) {
                requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).text =
                    suggestionsList[1]
                requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).text =
                getString(R.string.default_password_strength_suggestion)
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).visibility =
                View.GONE
        }
    }

    /**
     * Internal so HibpResultHandler can offer the check again after a failure. Each call attaches
     * a new listener that captures this Strength, which the breached branch later modifies.
     */
    internal fun showHibpCheckButtonFor(it: Strength) {
        requireView().findViewById<Placeholder>(ViewIds.placeholder1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.hibp_checking_progress).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events)
            .setOnClickListener(HibpCheckClickListener(this, it))
    }

    /**
     * Gives the shared button its registration label and routes its clicks to onLoginAction.
     */
    private fun setupLoginButton() {
        requireView().findViewById<MaterialButton>(ViewIds.login_button).setText(R.string.done)
        requireView().findViewById<MaterialButton>(ViewIds.login_button)
            .setOnClickListener { onLoginAction() }
    }

    /**
     * The callback's Boolean is the connectivity result. Only when it is true are the form values
     * copied into the view model, progress shown if not already open, and validation started.
     */
    override fun onLoginAction() {
        ConnectionChecker.checkConnection {
            if (it) {
                saveCredentialsToViewModel()
                if (!progressDialogBuilder.isShowing)
                    progressDialogBuilder.show(context)
                validateAndRegister()
            } else
                showToast(R.string.toast_internet_available)
        }
    }

    /**
     * Swaps the check link for the progress row; HibpResultHandler hides the progress row again on
     * every result.
     */
    internal fun showHibpProgress() {
        requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.hibp_checking_progress).visibility =
            View.VISIBLE
    }

    /**
     * Reads the password from the field rather than from the view model. The Int passed to the
     * callback is what HibpResultHandler interprets.
     */
    internal fun checkPasswordBreachWith(listener: (result: Int) -> Unit) {
        val mPassword =
            requireView().findViewById<AppCompatEditText>(ViewIds.editTextPassword).text.toString()

        passwordStrengthViewModel.startPasswordBreachChecking(mPassword, listener)
    }

    /**
     * Checks run in order and stop at the first failure: empty email, malformed email, then empty
     * password. Each failure dismisses the progress dialog. Only when all pass is the sync
     * preference saved and the username check started; the flow continues in handleServiceCallback
     * under action_check_username.
     */
    private fun validateAndRegister() {
        when {
            TextUtils.isEmpty(loginViewModel.login) -> {
                progressDialogBuilder.dismiss()
                showLoginErrorRes(R.string.enter_email)
            }
            !EmailValidator.isValid(loginViewModel.login) -> {
                progressDialogBuilder.dismiss()
                showLoginErrorRes(R.string.error_incorrect_format)
            }
            TextUtils.isEmpty(loginViewModel.password) -> {
                progressDialogBuilder.dismiss()
                requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).error =
                    getString(R.string.error_empty_password)
            }
            else -> {
                // edit() and apply() are reached through safe calls, so a null editor skips the
                // save without failing.
                loginViewModel.preferences.edit().also {
                    it?.putBoolean(
                        getString(R.string.settings_key_sync_identities),
                        requireView().findViewById<CheckBox>(ViewIds.checkBoxSyncSshKeyPassword).isChecked
                    )?.apply()
                }
                checkUserName2()
            }
        }
    }

    /**
     * Hides every breach-related view: the check link, the progress row and the info link.
     */
    private fun hideHibpViews() {
        requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.hibp_checking_progress).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clears the secure-window flag set in onCreate, so the host activity can be captured
        // again once this fragment is gone.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onDestroy()
    }

    /**
     * Reports a failed login that follows registration: it dismisses progress and shows the
     * wrong-credentials error both as the banner and on the password field.
     */
    private fun initServices() {
        if (progressDialogBuilder.isShowing)
            progressDialogBuilder.dismiss()
        showLoginErrorRes(R.string.error_wrong_login_password)
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
            .setHideUnderline(false)
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).error =
            getString(R.string.error_wrong_login_password)
    }

    /**
     * Builds the registration User from the view model's login and password hash plus the stored
     * purchase token and SKU. It then chooses trial or regular registration from the is_trial
     * argument. A missing token key gives an empty string, a missing SKU key gives
     * ProSkus.DEFAULT_SKU, and null preferences give null for both.
     */
    private fun setupPasswordEditorAction() {
        val tooken = loginViewModel.preferences
            ?.getString("sa_pro_purchase_tooken", "")
        val subscription = loginViewModel.preferences
            ?.getString("sa_pro_subscription_sku", ProSkus.DEFAULT_SKU)
        val packageName = requireActivity().packageName
        val encodedPassword = loginViewModel.passwordHash
        val user = User(
            loginViewModel.login,
            encodedPassword,
            encodedPassword,
            "google_play",
            tooken,
            subscription,
            "",
            packageName
        )

        // requireArguments throws if the fragment has no arguments; Factory.create always sets
        // them.
        if (requireArguments().getBoolean("is_trial", false)) {
            // The lock flag comes from the status that onViewCreated read from future_type; only
            // the value 117 sets it.
            val isLocked = passwordStrengthViewModel.status == 117
            SAFactory.getInstance().getSyncManager()
                .registrationForTrial(user, isLocked)
        } else {
            SAFactory.getInstance().getSyncManager().registration(user)
        }
    }

    /**
     * Receives sync-manager results keyed by action string, and unknown actions are ignored. The
     * chain runs action_check_username, then action_registration_for_trial or action_registration,
     * and for a regular registration finally action_login.
     */
    override fun handleServiceCallback(action: String, resultCode: Int, data: Bundle) {
        when (action) {
            "action_check_username" -> {
                if (resultCode == 200) {
                    // A true bundle_result continues registration. False shows the already-used
                    // error and a dialog whose OK button posts a RegistrationFailedEvent carrying
                    // the typed email.
                    if (data.getBoolean("bundle_result", false)) {
                        setupPasswordEditorAction()
                    } else {
                        if (progressDialogBuilder.isShowing) {
                            progressDialogBuilder.dismiss()
                        }
                        showLoginErrorRes(R.string.this_email_already_used)
                        activity?.run {
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.existing_account)
                            builder.setMessage(R.string.existing_account_dialog_text)
                            builder.setPositiveButton(
                                resources.getText(R.string.ok),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        // The event carries the email field's text as read when OK
                                        // is pressed, not when the dialog was built.
                                        EventBus.getInstance()
                                            .post(RegistrationFailedEvent(requireView().findViewById<AppCompatEditText>(
                                                ViewIds.editTextLogin
                                            ).text.toString()))
                                    }
                                })
                            builder.setNegativeButton(
                                resources.getText(R.string.cancel).toString()
                                    .toUpperCase(Locale.ENGLISH),
                                CancelClickListener
                            )
                            val dlg = builder.create()
                            dlg.setOnShowListener(DialogShowListener(dlg, this))
                            dlg.show()
                        }
                    }
                } else {
                    // Any non-200 code shows the server message, falling back to the
                    // incorrect-format string when the bundle has none.
                    val errorBody = data.getString(
                        "bundle_result_message",
                        getString(R.string.error_incorrect_format)
                    )
                    if (progressDialogBuilder.isShowing) {
                        progressDialogBuilder.dismiss()
                    }
                    showLoginError(errorBody)
                }
            }
            "action_registration_for_trial" -> {
                // 201 completes a trial registration. Analytics is sent, the email and plaintext
                // password go back to the calling activity with result code 2, and the activity
                // finishes without a login here.
                if (resultCode == 201) {
                    AnalyticsTracker.getInstance().sendRegistrationEvent(
                        loginViewModel.login,
                        AnalyticsTracker.getInstance().mapFeatureType(passwordStrengthViewModel.status),
                        loginViewModel.isSignedInWithGoogle
                    )
                    activity?.run {
                        intent.putExtra(TrialLoginActivity.EXTRA_EMAIL, loginViewModel.login)
                        intent.putExtra(TrialLoginActivity.EXTRA_PASSWORD, loginViewModel.password)
                        setResult(2, intent)
                        AppStorage.getInstance().onUserRegistered()
                        finish()
                    }
                } else if (resultCode == 490) {
                    // The 490 body is parsed as MinimalVersionErrorModel, and its toString text
                    // appears both in the banner and as the password field error.
                    val model = Gson().fromJson(
                        data.getString("bundle_error_body"),
                        MinimalVersionErrorModel::class.java
                    )
                    showLoginError(model.toString())
                    requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
                        .setHideUnderline(false)
                    requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).error =
                        model.toString()
                    if (progressDialogBuilder.isShowing) {
                        progressDialogBuilder.dismiss()
                    }
                } else {
                    showBundleError(data)
                }
            }
            "action_registration" -> {
                // After a regular registration, the stored purchase token and SKU are removed
                // before performLogin, whose result returns as action_login.
                if (resultCode == 201) {
                    val editor = loginViewModel.preferences.edit()
                    editor.remove("sa_pro_purchase_tooken")
                    editor.remove("sa_pro_subscription_sku")
                    editor.apply()

                    performLogin()
                } else {
                    showBundleError(data)
                }

            }
            "action_login" -> {
                // Both 200 and 201 count as a successful login; any other code shows the
                // wrong-credentials error through initServices.
                if (resultCode == 200 || resultCode == 201) {
                    handleLoginResult(data)
                } else
                    initServices()
            }
        }
    }

    private fun showBundleError(data: Bundle) {
        val errorBody = data.getString(
            "bundle_result_message",
            getString(R.string.error_incorrect_format)
        )
        if (progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        showLoginError(errorBody)
    }

    /**
     * Generates keys from the login bundle. When they are stored, settings are pushed and the
     * activity finishes with result code 1; errors show a plain dialog with the message.
     */
    private fun handleLoginResult(bundle: Bundle) {
        generateKeys(object : KeyStoredCallback {
            override fun onKeyStored() {
                if (progressDialogBuilder.isShowing)
                    progressDialogBuilder.dismiss()
                // If the fragment is not visible when the keys are stored, the progress dialog
                // closes, but no settings are pushed and the activity does not finish.
                if (isVisible) {
                    syncServiceHelper.putSettingsFirstly(SASettings(activity))
                    requireActivity().setResult(1, requireActivity().intent)
                    requireActivity().finish()
                }
            }
        }, object : EncryptionHelper.ErrorCallback {
            override fun onError(error: String) {
                if (progressDialogBuilder.isShowing)
                    progressDialogBuilder.dismiss()
                AlertDialog.Builder(activity)
                    .setMessage(error)
                    .setTitle("Registration")
                    .setPositiveButton(android.R.string.ok, null).show()
            }
        }, bundle)
    }

    private fun checkUserName2() {
        SAFactory.getInstance().getSyncManager().checkUserName(loginViewModel.login)
    }

    /**
     * Locks the email field to the Google account's address and reduces the screen to password
     * entry. It hides the Google and already-have-an-account controls and shows the requirement
     * note with its link.
     */
    private fun enterPasswordSetupMode(userEmail: String) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(
            R.string.set_encryption_password_title)
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).isEnabled = false
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).setText(
            userEmail
        )
        requireView().findViewById<MaterialButton>(ViewIds.login_button).text = getText(R.string.done)
        setupPasswordRequirementNote()
        requireView().findViewById<MaterialButton>(ViewIds.google_sign_in_button).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.alreadyHaveAnAccountLayout).visibility =
            View.GONE
        requireView().findViewById<TextView>(ViewIds.password_requirement_note).visibility =
            View.VISIBLE
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).requestFocus()
    }

    /**
     * Joins the two note parts with one space and makes the second part a tappable link. For
     * example, if part 1 has 20 characters, the link spans from index 21 to the end of the
     * combined text.
     */
    private fun setupPasswordRequirementNote() {
        val firstLine = getString(R.string.password_requirement_note_part1)
        val secondLine = getString(R.string.password_requirement_note_part2)
        val spannableStringBuilder = SpannableStringBuilder(firstLine)
        val spaceSize = 1
        val linkStart = firstLine.length + spaceSize
        spannableStringBuilder.append(' ')
            .append(secondLine)
        val linkEnd = spannableStringBuilder.length
        val linkColor = ThemeUtils.getColorFromAttr(requireView().findViewById<TextView>(ViewIds.password_requirement_note).context, R.attr.colorAccent)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(linkColor),
            linkStart,
            linkEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // Color link.
        spannableStringBuilder.setSpan(
            UnderlineSpan(),
            linkStart,
            linkEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // Underline link.
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val learnMoreUrl = getString(R.string.learn_more_about_encryption_link)
                val learnMoreIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreUrl))
                activity?.run {
                    if (learnMoreIntent.resolveActivity(packageManager) != null) {
                        startActivity(learnMoreIntent)
                    } else {
                        AlertDialog.Builder(this)
                            .setTitle(R.string.message_could_not_open_browser)
                            .setMessage(learnMoreUrl)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                }
            }
        }, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) // Add link operation.
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        requireView().findViewById<TextView>(ViewIds.password_requirement_note).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(ViewIds.password_requirement_note).setText(
            spannableStringBuilder,
            TextView.BufferType.SPANNABLE
        )
    }

    /**
     * Every instance made here gets an arguments Bundle; future_type is stored only when a value
     * is given.
     */
    companion object Factory {
        fun create(isTrial: Boolean = false, futureType: Int? = null): RegistrationFragment = RegistrationFragment().apply {
            arguments = Bundle().apply {
                putBoolean("is_trial", isTrial)
                futureType?.run {
                    putInt("future_type", futureType)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a future_type argument the status defaults to 109; if arguments are null the
        // status is left unchanged.
        arguments?.run {
            passwordStrengthViewModel.status = getInt("future_type", 109)
        }
    }

    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Google button's request code is handled here; any other result goes only to the
        // superclass.
        if (requestCode == 7837) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * getResult throws ApiException when sign-in fails; that path dismisses progress and reports
     * the exception. A successful Firebase sign-in whose user has an email switches the screen to
     * password-setup mode.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        activity?.let { activity ->
            try {
                val account = completedTask.getResult(ApiException::class.java)
                if (account == null) return

                val authCredential = GoogleAuthProvider.getCredential(account.idToken, null)

                firebaseAuth.signInWithCredential(authCredential)
                    .addOnCompleteListener(activity, object : OnCompleteListener<AuthResult> {
                        override fun onComplete(task: Task<AuthResult>) {
                            if (task.isSuccessful) {
                                val user = firebaseAuth.currentUser
                                if (user != null) {
                                    user.email?.run {
                                        enterPasswordSetupMode(this)
                                    }
                                } else {
                                    Timber.e("user is null")
                                }
                            } else {
                                Timber.e(task.exception)
                            }

                            // Progress is dismissed whether or not the Firebase sign-in succeeded.
                            progressDialogBuilder.dismiss()
                        }
                    })

            } catch (e: ApiException) {
                progressDialogBuilder.dismiss()
                CrashReporter.reportException(e)
            }
        }
    }
}
