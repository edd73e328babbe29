/*
 * Shows a splash screen, then opens SshNavigationDrawerActivity at most once. It goes on whichever
 * comes first: the split client's ready callback or a five-second timer. The callback cancels the
 * timer, reports the password-strength and social-auth experiment options to analytics, and then
 * navigates. The timer navigates without running those checks. An AtomicBoolean picks the single
 * winner, and an AtomicInteger countdown decides when launchIfReady starts the next activity,
 * while flags in the insensitive key-value repository keep experiment options from being reported
 * on every launch.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SplitClientManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.PasswordRegistrationMode
import com.server.auditor.ssh.client.onboarding.OnboardingExperiments
import com.server.auditor.ssh.client.onboarding.WelcomeActivity
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker.ExperimentVariant.EXP_1_BASELINE
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker.ExperimentVariant.EXP_1_DISABLED
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker.ExperimentVariant.EXP_1_NEWWELCOME
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker.ExperimentVariant.EXP_1_NEWWELCOMEWITHGOOGLE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SplashScreenActivity : AppCompatActivity() {

    companion object {

    }

    /**
     * Read in onCreate with a default of true, so a missing key counts as a first launch; the
     * stored key is then set to false for later launches.
     */
    private var firstLaunch = false
    private val parentJob = SupervisorJob()
    /**
     * Timer coroutines run on the main thread as children of parentJob, so cancelling parentJob in
     * onDestroy stops them.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)
    /**
     * Countdown for launchIfReady: starting at 1, the first call brings it to 0 and navigates, and
     * any further call would go negative and do nothing.
     */
    private val pendingCount = AtomicInteger(1)
    /**
     * Handle to the five-second timer so the split client callback can cancel it.
     */
    private var job: Job? = null
    /**
     * Set by whichever of the callback or the timer runs first; getAndSet returns the old value,
     * so only that first caller reaches launchIfReady.
     */
    private val navigated = AtomicBoolean(false)

    /**
     * Reports the password_strength option only while no user is logged in, and writes the sent
     * flag after tracking, so a logged-in launch leaves it unset and a later logged-out launch
     * still reports; the treatment is logged whenever the experiment is ready.
     */
    private fun checkPasswordStrengthExperiment() {
        if (PasswordRegistrationMode.Default.isReady()) {
            val isOptionSent = TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("is_password_strength_option_sent", false)
            if (!isOptionSent) {
                val isLoggedInUser = TermiusStorage.getInstance().isLoggedIn()
                if (!isLoggedInUser) {
                    AnalyticsTracker.getInstance().trackExperimentOption(PasswordRegistrationMode.Default.getExperimentOption())
                    val editor = TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
                    editor.putBoolean("is_password_strength_option_sent", true)
                    editor.apply()
                }
            }
            Timber.d("SplitTreatment password_strength is ${PasswordRegistrationMode.Default.getTreatment()}")
        }
    }

    /**
     * Any treatment string other than the three listed maps to EXP_1_DISABLED. If the option was
     * never sent and USER_PASSWORD_KEY is unset, it marks it sent and tracks the variant. If it
     * was sent and the treatment is now disabled, it clears the flag and tracks EXP_1_DISABLED.
     * For example, a sent flag with "newWelcome" takes neither branch and reports nothing.
     */
    private fun checkSocialAuthExperiment() {
        if (OnboardingExperiments.isReady()) {
            val isExperimentOptionSent = TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("is_social_auth_experiment_option_sent", false)
            val hasUserPasswordKey = TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean(WelcomeActivity.USER_PASSWORD_KEY, false)
            val experimentVariant = when(OnboardingExperiments.getTreatment()) {
                "baseline" -> EXP_1_BASELINE
                "newWelcome" -> EXP_1_NEWWELCOME
                "newWelcomeWithGoogle" -> EXP_1_NEWWELCOMEWITHGOOGLE
                else -> EXP_1_DISABLED
            }
            if (!isExperimentOptionSent && !hasUserPasswordKey) {
                TermiusStorage.getInstance().insensitiveKeyValueRepository.edit().apply {
                    putBoolean("is_social_auth_experiment_option_sent", true)
                    apply()
                }
                AnalyticsTracker.getInstance().trackExperimentOption(experimentVariant)
            } else if (isExperimentOptionSent && experimentVariant == EXP_1_DISABLED) {
                TermiusStorage.getInstance().insensitiveKeyValueRepository.edit().apply {
                    putBoolean("is_social_auth_experiment_option_sent", false)
                    apply()
                }
                AnalyticsTracker.getInstance().trackExperimentOption(experimentVariant)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash theme is set before super.onCreate so it is in place when the window and
        // layout are created.
        setTheme(R.style.SplashScreen)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_activity_layout)

        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing drawer activity in the task
        // instead of stacking a new one on top of them.
        val handler = Intent(this@SplashScreenActivity, SshNavigationDrawerActivity::class.java)
            .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }

        firstLaunch = TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("is_app_launched_first_time", true)

        SplitClientManager.initSplitClient {
            // job is assigned only after initSplitClient returns, so if this callback runs first
            // job is still null and nothing is cancelled; the navigated flag below still keeps the
            // timer from navigating again.
            job?.cancel()
            checkPasswordStrengthExperiment()
            checkSocialAuthExperiment()
            if (!navigated.getAndSet(true)) {
                launchIfReady(handler)
            }
        }

        // Leave the splash screen anyway if the split client has not answered in time
        job = scope.launch {
            // 5000 ms is five seconds; if the split answer arrives later, the callback still runs
            // the experiment checks but does not navigate again.
            delay(5000)
            if (!navigated.getAndSet(true)) {
                launchIfReady(handler)
            }
        }

        // Cleared only after the value was read into firstLaunch, so only this launch sees true.
        if (firstLaunch) {
            TermiusStorage.getInstance().insensitiveKeyValueRepository.edit().apply {
                putBoolean("is_app_launched_first_time", false)
                apply()
            }
        }
    }

    override fun onDestroy() {
        // Stops a pending timer if the activity is destroyed first; the split client callback is
        // not tied to this job.
        parentJob.cancel()
        super.onDestroy()
    }

    /**
     * Reached only through the navigated guard, so the single decrement takes pendingCount to 0,
     * opens the drawer and finishes this splash activity.
     */
    private fun launchIfReady(handler: Intent) {
        if (pendingCount.decrementAndGet() == 0) {
            startActivity(handler)
            finish()
        }
    }
}
