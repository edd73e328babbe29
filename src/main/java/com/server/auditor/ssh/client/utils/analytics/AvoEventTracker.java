/*
 * Records analytics events through typed static track methods. Each method checks its arguments
 * against required and range rules, posts a sampled validation report in the background, can
 * mirror the event to a debugger object reached by reflection, logs it outside production, and
 * sends it to Mixpanel. initializeWithOptions must run before any track call: it sets the
 * environment, throwOnError and noopMode fields those calls read, and it creates the Mixpanel
 * instance that MixpanelWrapper dereferences. Errors come from the per-property helpers built on
 * ValidationErrors; AvoEventSender serialises them and lets the server reply adjust the shared
 * sampleRate for later reports. The enums' toString overrides supply the exact text stored in
 * properties.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and there is no instance state, so the four fields below act as
 * process-wide settings. Track calls read them at the moment they run, and a later
 * initializeWithOptions call changes the behaviour of every call that follows it.
 */
public final class AvoEventTracker {

    /**
     * Read by track methods that validate arguments. When true and the environment is not PROD,
     * the first validation problem becomes an IllegalArgumentException; otherwise the problems are
     * logged as warnings. It starts true and is overwritten by initializeWithOptions.
     */
    private static boolean throwOnError = true;
    /**
     * When true, track calls skip both the validation report and the Mixpanel send. They still
     * validate, publish to the debugger, throw or warn, and log. initializeWithOptions resets it
     * to false whenever the environment is PROD.
     */
    private static boolean noopMode = false;
    /**
     * Null until initializeWithOptions runs. Track methods compare it only against PROD, so a null
     * value behaves like a non-production build: validation, throwing and debug logging all apply.
     */
    private static AvoEventTracker.BuildEnvironment environment;
    /**
     * Typed as Object and used only through reflection in isDebuggerEnabled and publishToDebugger,
     * so the tracker compiles without the debugger's class. While it is null, isDebuggerEnabled
     * returns false and publishToDebugger does nothing. Outside PROD, however, a non-null value
     * alone is enough for track methods to publish.
     */
    private static Object debugger;

    /**
     * Calls a public no-argument isEnabled method on the debugger's runtime class. Only a result
     * equal to Boolean.TRUE counts, so a null or non-Boolean return reads as disabled, and a null
     * debugger short-circuits before any reflection. A missing method, an access problem or an
     * exception thrown inside isEnabled is logged and also yields false, which in PROD means track
     * methods skip validation entirely.
     */
    @SuppressLint("LogNotTimber")
    private static boolean isDebuggerEnabled() {
        try {
            return debugger != null && Boolean.TRUE.equals(debugger.getClass().getMethod("isEnabled").invoke(debugger));
        } catch (Exception e) {
            Log.e("Avo", "Mobile debugger does not have expected interface, consider updating it to the latest version.");
            return false;
        }
    }

    // Forwards the event to the optional Avo mobile debugger through reflection
    @SuppressLint("LogNotTimber")
    private static void publishToDebugger(String eventId, long now, String eventName, List<Map<String, String>> propsValidationResults, List<Map<String, String>> eventProps, List<Map<String, String>> userProps) {
        // getMethod matches declared parameter types exactly, so the debugger's publishEvent must
        // take a boxed Long as its second parameter, not a primitive long; invoke autoboxes the
        // primitive now. Any reflective failure, including an exception thrown inside
        // publishEvent, is logged under the Avo tag and not rethrown, so the track call carries on
        // to its throw-or-warn and Mixpanel steps.
        if (debugger != null) {
            try {
                debugger.getClass().getMethod("publishEvent", String.class, Long.class, String.class, List.class, List.class, List.class)
                        .invoke(debugger, eventId, now, eventName, propsValidationResults, eventProps, userProps);
            } catch (Exception e) {
                Log.e("Avo", "Mobile debugger does not have expected interface, consider updating it to the latest version.");
            }
        }
    }

    /**
     * Address kinds recorded by the connection events. Each constant carries its stored text,
     * returned by toString, so IPV4 is written as "IPv4" and HOSTNAME as "hostname". Code that
     * reads the recorded data must match that text, not the constant name.
     */
    public enum AddressType {
        IPV4("IPv4"),
        IPV6("IPv6"),
        HOSTNAME("hostname");
        private String value;
        AddressType(String value) {
            this.value = value;
        }
        /**
         * Overriding toString is what makes the track methods' toString calls and string
         * concatenation produce the stored text. name() still returns the constant name, e.g.
         * "IPV6" rather than "IPv6".
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * On/off flag for the AgentForwarding property of the connection events. It is not validated,
     * so passing null simply leaves the property out.
     */
    public enum AgentForwardingState {
        ENABLED("enabled"),
        DISABLED("disabled");
        private String value;
        AgentForwardingState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Client application named in User Login, User Logout and App Crash, where it is required.
     * Stored text and constant name differ in case and spelling, e.g. I_OS_APP is recorded as
     * "iOSApp" and CLI as "cli".
     */
    public enum App {
        I_OS_APP("iOSApp"),
        ANDROID_APP("androidApp"),
        DESKTOP_APP("desktopApp"),
        ACCOUNT_MANAGEMENT("accountManagement"),
        CLI("cli");
        private String value;
        App(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Sign-in method for Trial Started, where it is optional. The stored text may contain a space,
     * e.g. GOOGLE_AUTH is recorded as "Google Auth".
     */
    public enum AuthMethod {
        EMAIL("Email"),
        GOOGLE_AUTH("Google Auth");
        private String value;
        AuthMethod(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * State sent with Autocomplete Button Pressed; autocompleteStateErrors rejects null for it,
     * and its stored text is lower case.
     */
    public enum AutocompleteState {
        ENABLED("enabled"),
        DISABLED("disabled");
        private String value;
        AutocompleteState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Compared, never sent. initializeWithOptions uses it to pick the Mixpanel token, and track
     * methods compare it with PROD to decide whether validation, throwing and debug logging
     * happen. It therefore needs no stored text, unlike the other enums.
     */
    public enum BuildEnvironment {
        PROD,
        STAGING,
        DEV
    }

    /**
     * User property of App Opened. It is not validated, so null leaves the ChoosePlanExperiment
     * key out of both the log and Mixpanel.
     */
    public enum ChoosePlanExperiment {
        DIRECT_COMPARISON_EXPERIMENT_NEW_DESIGN("DirectComparisonExperimentNewDesign"),
        DIRECT_COMPARISON_EXPERIMENT_OLD_DESIGN("DirectComparisonExperimentOldDesign");
        private String value;
        ChoosePlanExperiment(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Origin of Choose Plan Screen Opened, required there. Stored text uses spaced words and
     * symbols, e.g. AWS_DO_SCREEN becomes "AWS & DO Screen" and PROFILE_SCREEN_GO_PREMIUM becomes
     * "Profile Screen Go Premium".
     */
    public enum ChoosePlanSource {
        TRIAL_EXPIRED("Trial Expired"),
        LEARN_MORE("Learn More"),
        TRY_PREMIUM_SCREEN("Try Premium Screen"),
        SYNCHRONIZATION_SCREEN("Synchronization Screen"),
        REMOTE_ACCESS_REVOKE_SCREEN("Remote Access Revoke Screen"),
        PATTERN_LOCK_SCREEN("Pattern Lock Screen"),
        FINGERPRINT_UNLOCK_SCREEN("Fingerprint Unlock Screen"),
        FINGERPRINT_GESTURES_SCREEN("Fingerprint Gestures Screen"),
        SNIPPETS_SCREEN("Snippets Screen"),
        AGENT_FORWARDING_SCREEN("Agent Forwarding Screen"),
        HOST_CHAINING_SCREEN("Host Chaining Screen"),
        PROXIES_SCREEN("Proxies Screen"),
        ENVIRONMENT_VARIABLES_SCREEN("Environment Variables Screen"),
        LOGOUT_SCREEN("Logout Screen"),
        ENABLE_SYNC_WARNING("Enable Sync Warning"),
        AWS_DO_SCREEN("AWS & DO Screen"),
        PROFILE_SCREEN_GO_PREMIUM("Profile Screen Go Premium");
        private String value;
        ChoosePlanSource(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Connection protocol for the three connection events. The same value is logged and shown to
     * the debugger under Type but sent to Mixpanel under Protocol, e.g. PORT_KNOCKING arrives as
     * Protocol "PortKnocking".
     */
    public enum ConnectionType {
        SSH("SSH"),
        TELNET("Telnet"),
        MOSH("Mosh"),
        SFTP("SFTP"),
        LOCAL("Local"),
        PORT_FORWARDING("PortForwarding"),
        PORT_KNOCKING("PortKnocking");
        private String value;
        ConnectionType(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Wizard step required by Create-Team Wizard View Opened; stored text such as "Emails Sent"
     * contains spaces.
     */
    public enum CreateTeamWizardStep {
        DESCRIPTION("Description"),
        CREATE_TEAM("Create Team"),
        INVITE_MEMBERS("Invite Members"),
        EMAILS_SENT("Emails Sent");
        private String value;
        CreateTeamWizardStep(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Direction of a failed crypto operation, required by trackCryptoError and stored as
     * "Decryption" or "Encryption".
     */
    public enum CryptoAction {
        DECRYPTION("Decryption"),
        ENCRYPTION("Encryption");
        private String value;
        CryptoAction(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Kind of record involved in a Crypto Error, required there. It is stored in camel case, e.g.
     * PORT_FORWARDING_RULE as "PortForwardingRule" and SSHCONFIG as "SSHConfig".
     */
    public enum Entity {
        HOST("Host"),
        GROUP("Group"),
        CONNECTION("Connection"),
        SNIPPET("Snippet"),
        KNOWN_HOST("KnownHost"),
        PORT_FORWARDING_RULE("PortForwardingRule"),
        IDENTITY("Identity"),
        PRIVATE_KEY("PrivateKey"),
        PROXY("Proxy"),
        SSHCONFIG("SSHConfig"),
        TELNET_CONFIG("TelnetConfig"),
        TAG("Tag"),
        PORT_KNOCKING_RULE("PortKnockingRule");
        private String value;
        Entity(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Entry point given to trackTrialStarted. It is validated and shown to the debugger under the
     * name From, but logged and sent to Mixpanel under the Source key.
     */
    public enum EntrySource {
        WELCOME_SCREEN("WelcomeScreen"),
        NAV_PANEL("NavPanel"),
        AUTO_COMPLETE("AutoComplete"),
        PATTERN_LOCK("PatternLock"),
        SYNC("Sync"),
        SNIPPET("Snippet"),
        AGENT_FORWARDING("AgentForwarding"),
        HOST_CHAINING("HostChaining"),
        PROXY("Proxy"),
        ENV_VARIABLE("EnvVariable"),
        SETTINGS("Settings"),
        KEYBOARD_BAR("KeyboardBar"),
        WIDGET("Widget"),
        TERMIUS_COM("TermiusCom"),
        DESKTOP_ICON_AT_HOSTS("DesktopIconAtHosts"),
        FINGERPRINT("Fingerprint"),
        STUDENT_SCREEN("StudentScreen"),
        TRY_PREMIUM("TryPremium"),
        IMPORT_HOSTS("ImportHosts"),
        BACK_UP_AND_SYNC("BackUpAndSync"),
        TABS("Tabs"),
        PASS_PASTE("PassPaste"),
        BIOMETRIC_I_D("BiometricID"),
        ACCESS_REVOKE("AccessRevoke"),
        SFTP("SFTP");
        private String value;
        EntrySource(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Variant labels whose stored text keeps the experiment number and underscores, e.g.
     * EXP_2_SFTPBADGE is "Exp_2_SFTPBadge".
     */
    public enum ExperimentVariant {
        EXP_1_DISABLED("Exp_1_Disabled"),
        EXP_1_BASELINE("Exp_1_Baseline"),
        EXP_1_NEWWELCOME("Exp_1_NewWelcome"),
        EXP_1_NEWWELCOMEWITHGOOGLE("Exp_1_NewWelcomeWithGoogle"),
        EXP_2_BASELINE("Exp_2_Baseline"),
        EXP_2_DISABLED("Exp_2_Disabled"),
        EXP_2_SFTPBADGE("Exp_2_SFTPBadge"),
        EXP_2_SFTPPLACEHOLDER("Exp_2_SFTPPlaceholder"),
        EXP_3_BASELINE("Exp_3_Baseline"),
        EXP_3_CREATEFREEACCOUNT("Exp_3_CreateFreeAccount"),
        EXP_3_DISABLED("Exp_3_Disabled");
        private String value;
        ExperimentVariant(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional reason for Connection Failed. The debugger lists it as FailureReason, while the log
     * and Mixpanel store it under Reason, so CANCELED arrives as Reason "Canceled".
     */
    public enum FailureReason {
        CANCELED("Canceled");
        private String value;
        FailureReason(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Feature labels whose constant names split words differently from their text, e.g.
     * HOST_ONBOARDING_ON_IO_S is "HostOnboardingOnIOS". Compare against toString, not name().
     */
    public enum FeatureExperiment {
        TEAM_PLAN_PROMOTION_FOR_FREE_USERS("TeamPlanPromotionForFreeUsers"),
        TRY_PREMIUM_EXPERIMENT("TryPremiumExperiment"),
        TEAM_PLAN_PROMOTION_FOR_PREMIUM_USERS("TeamPlanPromotionForPremiumUsers"),
        LAZY_REGISTRATION("LazyRegistration"),
        SOCIAL_VALIDATION_CHOOSE_PLAN_TRIAL_EXPIRED("SocialValidationChoosePlanTrialExpired"),
        IMPORT_HOSTS_ON_MOBILE("ImportHostsOnMobile"),
        TEAM_PLAN_PROMOTION_FROM_MENU("TeamPlanPromotionFromMenu"),
        PASSWORD_STRENGTH("PasswordStrength"),
        BACK_UP_AND_SYNC("BackUpAndSync"),
        ABANDONED_CART("AbandonedCart"),
        SOCIAL_AUTH_ANDROID("SocialAuthAndroid"),
        LEARN_MORE_ABOUT_PREMIUM_FROM_WELCOME_SCREEN("LearnMoreAboutPremiumFromWelcomeScreen"),
        SFTPPROMOTION_FOR_FREE_USERS("SFTPPromotionForFreeUsers"),
        FIRST_HOST_ACTIVATION("FirstHostActivation"),
        NEW_CHOOSE_PLAN_SCREEN("NewChoosePlanScreen"),
        NEW_CONNECTION_FLOW("NewConnectionFlow"),
        HOST_ONBOARDING_ON_IO_S("HostOnboardingOnIOS"),
        WELCOME_CALL_TO_ACTION_IO_S("WelcomeCallToActionIOS");
        private String value;
        FeatureExperiment(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required FirstTime property of App Started. Its text is lower case, "yes" or "no", unlike
     * the capitalised "Yes"/"No" of HardwareKeyboardState, OptionAsMetaChoice and
     * SyncKeyPasswordsState.
     */
    public enum FirstTimeState {
        YES("yes"),
        NO("no");
        private String value;
        FirstTimeState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Single-value enum passed to trackAppStarted, where its text "Free" is stored as the Plan
     * user property when non-null.
     */
    public enum FreePlan {
        FREE("Free");
        private String value;
        FreePlan(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional App Opened event property with capitalised text; null omits the HardwareKeyboard
     * key.
     */
    public enum HardwareKeyboardState {
        YES("Yes"),
        NO("No");
        private String value;
        HardwareKeyboardState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional HostChain flag of the connection events, stored as lower-case "yes" or "no" and not
     * validated.
     */
    public enum HostChainState {
        YES("yes"),
        NO("no");
        private String value;
        HostChainState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Reason required by trackImportFailed; a null value is reported through
     * importFailReasonErrors.
     */
    public enum ImportFailReason {
        USER_CANCELED("UserCanceled"),
        ERROR("Error"),
        UNSUPPORTED_FORMAT("UnsupportedFormat"),
        INCORRECT_CREDENTIALS("IncorrectCredentials");
        private String value;
        ImportFailReason(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Import origin for Import Started. That method does not validate it, so null just omits the
     * ImportSource key; the text can contain spaces, e.g. "SSH Config".
     */
    public enum ImportSource {
        DIGITAL_OCEAN("DigitalOcean"),
        AWS("AWS"),
        HOST_DISCOVERY("Host Discovery"),
        SSH_CONFIG("SSH Config");
        private String value;
        ImportSource(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required ByOwner flag of Team Invitation Sent, stored as lower-case "yes" or "no".
     */
    public enum InvitedByOwner {
        YES("yes"),
        NO("no");
        private String value;
        InvitedByOwner(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required Leaked flag of Password Checked with HIBP.
     */
    public enum LeakedState {
        YES("yes"),
        NO("no");
        private String value;
        LeakedState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional flag of the connection events. It is logged as IsLocationTrackingEnabled but sent
     * to Mixpanel as LocationTrackingEnabled.
     */
    public enum LocationTrackingState {
        YES("yes"),
        NO("no");
        private String value;
        LocationTrackingState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required Native flag of App Crash, passed in as native_.
     */
    public enum NativeState {
        YES("yes"),
        NO("no");
        private String value;
        NativeState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional App Opened event property stored under NewTerminalEngine.
     */
    public enum NewTerminalEngineState {
        YES("yes"),
        NO("no");
        private String value;
        NewTerminalEngineState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Screen on which select mode was activated. It is required by trackSelectModeActivated and
     * has spaced text such as "Known Hosts".
     */
    public enum OnScreen {
        HOSTS("Hosts"),
        TERMINALS("Terminals"),
        PORT_FORWARDING("Port Forwarding"),
        KEYCHAIN("Keychain"),
        HISTORY("History"),
        KNOWN_HOSTS("Known Hosts"),
        SNIPPETS("Snippets"),
        SFTP("SFTP");
        private String value;
        OnScreen(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Variant labels in the Exp_1 form, e.g. EXP_1_RESTRICTEDREGISTRATION is
     * "Exp_1_RestrictedRegistration".
     */
    public enum OnboardingExperiment {
        EXP_1_BASELINE("Exp_1_Baseline"),
        EXP_1_RESTRICTEDREGISTRATION("Exp_1_RestrictedRegistration"),
        EXP_1_UNRESTRICTEDREGISTRATION("Exp_1_UnrestrictedRegistration");
        private String value;
        OnboardingExperiment(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional OptionAsMeta event property of App Opened, capitalised "Yes" or "No".
     */
    public enum OptionAsMetaChoice {
        YES("Yes"),
        NO("No");
        private String value;
        OptionAsMetaChoice(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Payment method of Purchase Started. It is not validated, so null leaves PaymentMethod out.
     */
    public enum PaymentMethod {
        ALI_PAY("AliPay"),
        WE_CHAT("WeChat"),
        STRIPE("Stripe"),
        PAY_PAL("PayPal");
        private String value;
        PaymentMethod(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Billing period of Purchase Started, passed in as peryod and stored under Period in lower
     * case; not validated.
     */
    public enum Period {
        MONTHLY("monthly"),
        YEARLY("yearly");
        private String value;
        Period(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Plan of the user, required by trackUserLogin and stored there as the Plan user property. The
     * text may contain spaces, e.g. "GitHub Student Developer Pack".
     */
    public enum Plan {
        FREE("Free"),
        TRIAL("Trial"),
        PREMIUM("Premium"),
        TEAM("Team"),
        GITHUB_STUDENT_DEVELOPER_PACK("GitHub Student Developer Pack"),
        TEAM_EXPIRED("Team Expired"),
        GITHUB_TEACHER_TOOLKIT("GitHub Teacher Toolkit");
        private String value;
        Plan(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Proxy flag required by the three connection events through proxyErrors.
     */
    public enum ProxyState {
        YES("yes"),
        NO("no");
        private String value;
        ProxyState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required Reason of Purchase Dismissed; text such as "Billing Issue" contains spaces.
     */
    public enum PurchaseDismissReason {
        BILLING_ISSUE("Billing Issue"),
        ERROR("Error"),
        ITEM_ISSUE("Item Issue"),
        CONNECTION_ISSUE("Connection Issue"),
        USER_CANCELED("User Canceled");
        private String value;
        PurchaseDismissReason(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional flag stored under SEPKey in both the log and Mixpanel.
     */
    public enum SepKeyState {
        YES("yes"),
        NO("no");
        private String value;
        SepKeyState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Optional owner flag of the connection events. It is logged as IsSharedEntityOwner and sent
     * to Mixpanel as SharedEntityOwner.
     */
    public enum SharedEntityOwnerState {
        YES("yes"),
        NO("no");
        private String value;
        SharedEntityOwnerState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required shared-entity flag of the connection events, checked by sharredEntityErrors. It is
     * logged as IsSharedEntity but sent to Mixpanel as SharedEntity.
     */
    public enum SharedEntityState {
        YES("yes"),
        NO("no");
        private String value;
        SharedEntityState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required location of the share button for Share Button Pressed.
     */
    public enum SharingButtonLocation {
        GROUP_CONTEXT_MENU("Group Context Menu"),
        GROUP_EDIT_SCREEN("Group Edit Screen"),
        NAVIGATION_BAR("Navigation Bar");
        private String value;
        SharingButtonLocation(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required Snippet flag of the connection events.
     */
    public enum SnippetState {
        YES("yes"),
        NO("no");
        private String value;
        SnippetState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Distribution source passed to Welcome Screen Opened, Trial Dismissed and, as appSource,
     * Trial Started. Those methods check only that it is non-null; none of them copies its text
     * into the log, the debugger attributes or Mixpanel.
     */
    public enum Source {
        GOOGLE_PLAY("GooglePlay"),
        AMAZON_APP_STORE("AmazonAppStore"),
        MAC_APP_STORE("MacAppStore"),
        APP_STORE("AppStore"),
        TERMIUS_WEBSITE("TermiusWebsite"),
        MICROSOFT_APP_STORE("MicrosoftAppStore"),
        SNAPCRAFT("Snapcraft"),
        TERMIUS_COM("TermiusCom");
        private String value;
        Source(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required Success flag of the Autocomplete event.
     */
    public enum SuccessState {
        YES("yes"),
        NO("no");
        private String value;
        SuccessState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Required SyncKeyPasswords user property of App Opened, capitalised "Yes" or "No".
     */
    public enum SyncKeyPasswordsState {
        YES("Yes"),
        NO("No");
        private String value;
        SyncKeyPasswordsState(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Builds the validation report for one event and posts it without blocking the caller. Both
     * post methods apply the same sampling rule from sampleRate and install a listener that
     * replaces sampleRate with the value the server returns. One reply therefore changes the
     * chance of sending for every later report.
     */
    static class AvoEventSender {

        /**
         * Delivers the rate parsed from a successful reply. It is called on the task's background
         * thread, not on the thread that tracked the event.
         */
        interface SampleRateListener {
            void onSampleRateReceived(Double sampleRate);
        }

        /**
         * Single-use task: the payload and listener come through the constructor and the String
         * varargs are ignored. An AsyncTask instance can be executed only once, which is why each
         * post builds a new task.
         */
        private static class SendEventTask extends AsyncTask<String, Void, Void> {
            final JSONObject payload;
            final SampleRateListener listener;
            SendEventTask(JSONObject payload, SampleRateListener listener) {
                this.payload = payload;
                this.listener = listener;
            }
            @Override
            protected Void doInBackground(String... params) {
                try {
                    URL url = new URL("https://api.avo.app/i");
                    // openConnection on an https URL returns an HttpsURLConnection, so the cast
                    // holds. Nothing is sent until the output stream or the response is requested.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    // Required before getOutputStream; without it the connection throws a
                    // ProtocolException instead of opening a request body.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    // No charset is given, so the platform default is used, which on Android is
                    // UTF-8.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStreamWriter.write(payload.toString());
                    // The writer buffers, so flushing pushes the JSON into the connection before
                    // getResponseCode completes the request and waits for the reply.
                    outputStreamWriter.flush();
                    if (urlConnection.getResponseCode() == 200) {
                        // Opened only after a 200, since getInputStream throws for error statuses.
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        try {
                            StringBuffer sb = new StringBuffer();
                            String line = "";
                            // readLine strips line breaks, so the joined text is the body without
                            // newlines. JSON parsing tolerates that because whitespace between
                            // tokens carries no meaning.
                            while ((line = in.readLine()) != null) {
                                sb.append(line);
                            }
                            JSONObject response = new JSONObject(sb.toString());
                            // getDouble throws when sa is missing or not numeric, e.g. for a reply
                            // of {}. The outer catch absorbs that, and sampleRate keeps its
                            // previous value. A reply with sa 0 stops all later reports, because
                            // the sampling check requires a rate above 0.
                            listener.onSampleRateReceived(response.getDouble("sa"));
                        } finally {
                            // Closes the reader whether or not parsing succeeded.
                            in.close();
                        }
                    }
                    urlConnection.disconnect();
                } catch (Throwable t) {
                }
                // Every Throwable from the block above is caught, so no failure leaves the task.
                // The Void result carries nothing; the only outcome visible elsewhere is a changed
                // sampleRate.
                return null;
            }
        }

        // Sample rate: 0.0 - no data is sent, 1.0 - all data is sent
        static volatile double sampleRate = 1.0;

        /**
         * Lets track methods post without a throws clause: a JSONException from building the
         * payload is rethrown unchecked as a RuntimeException, with the original as its cause.
         */
        static void sendEventWithHash(String eventId, String eventHash, List<ValidationError> problems) {
            try {
                postEventWithHash(eventId, eventHash, problems);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Unchecked wrapper around postEvent, called by initializeWithOptions to post the init
         * report.
         */
        static void sendEvent(String eventName, List<ValidationError> problems) {
            try {
                postEvent(eventName, problems);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Sampling works like this: at 0.25, Math.random() returns a value in [0, 1), so about one
         * call in four passes. At 1.0 every call passes; at 0.0 or below the first test fails and
         * Math.random() is not called. A skipped call builds no payload and starts no task.
         */
        static void postEvent(String eventName, List<ValidationError> problems) throws JSONException {
            // sample rate 0 means we are always not sending the data,
            // otherwise we use it as the relative probability
            if (sampleRate > 0.0 && Math.random() < sampleRate) {
                // The report fields use short fixed keys. ty holds the plain event name, se the
                // send time from formatTimestamp, va whether problems is empty, and me one object
                // per problem with its tag and propertyId, in list order. Problem messages are not
                // included. The remaining entries are constant strings shared with
                // postEventWithHash.
                JSONObject payload = new JSONObject();
                payload.put("ac", "YOUR_AVO_API_KEY");
                payload.put("br", "CG73JHamg");
                payload.put("en", "dev");
                payload.put("ty", eventName);
                payload.put("sc", "pvOMxiTKpoHAWDEF4z0y");
                payload.put("se", formatTimestamp(new Date()));
                payload.put("so", "o-uMZQeNX");
                payload.put("va", problems.isEmpty());
                // The array is built even when problems is empty, so me is then an empty array
                // rather than missing.
                JSONArray messages = new JSONArray();
                for (ValidationError problem : problems) {
                    JSONObject entry = new JSONObject();
                    entry.put("tag", problem.getTag());
                    entry.put("propertyId", problem.getPropertyId());
                    messages.put(entry);
                }
                payload.put("me", messages);

                // The listener writes the static sampleRate from the background thread. The field
                // is declared volatile, so a later post on the tracking thread reads the new
                // value.
                SendEventTask sendTask = new SendEventTask(payload, new SampleRateListener() {
                    @Override
                    public void onSampleRateReceived(Double sampleRate) {
                        AvoEventSender.sampleRate = sampleRate;
                    }
                });
                // execute queues the task and returns at once, so this method does no network I/O
                // itself. With the default AsyncTask executor, tasks from successive posts run one
                // after another.
                sendTask.execute();
            }
        }

        /**
         * Same sampling and fields as postEvent, except that the event is identified by the id and
         * hash constants a track method passes instead of by name, and an extra or entry is set to
         * "event".
         */
        static void postEventWithHash(String eventId, String eventHash, List<ValidationError> problems) throws JSONException {
            // sample rate 0 means we are always not sending the data,
            // otherwise we use it as the relative probability
            if (sampleRate > 0.0 && Math.random() < sampleRate) {
                JSONObject payload = new JSONObject();
                payload.put("ac", "YOUR_AVO_API_KEY");
                payload.put("br", "CG73JHamg");
                payload.put("en", "dev");
                payload.put("ev", eventId);
                payload.put("ha", eventHash);
                payload.put("sc", "pvOMxiTKpoHAWDEF4z0y");
                payload.put("se", formatTimestamp(new Date()));
                payload.put("so", "o-uMZQeNX");
                // Worked case: trackCryptoError with a null action, a non-null entity and
                // cryptorVersion 6 yields two problems. va is then false and me holds, in order,
                // entries tagged expectedNonOptional and expectedMax.
                payload.put("va", problems.isEmpty());
                // The or entry is the one field that the event-name variant in postEvent lacks.
                payload.put("or", "event");
                JSONArray messages = new JSONArray();
                for (ValidationError problem : problems) {
                    JSONObject entry = new JSONObject();
                    entry.put("tag", problem.getTag());
                    entry.put("propertyId", problem.getPropertyId());
                    messages.put(entry);
                }
                payload.put("me", messages);

                // Replies to event reports also drive sampleRate, so a rate returned for one event
                // applies to the reports of every other event and to the init report.
                SendEventTask sendTask = new SendEventTask(payload, new SampleRateListener() {
                    @Override
                    public void onSampleRateReceived(Double sampleRate) {
                        AvoEventSender.sampleRate = sampleRate;
                    }
                });
                sendTask.execute();
            }
        }

        /**
         * Formats in UTC to whole minutes with a literal Z, so a moment at 14:05:37 UTC is written
         * with the time part T14:05Z and the seconds are dropped. A fresh SimpleDateFormat is
         * built per call because instances are not thread-safe, and this code runs on whatever
         * thread calls a track method.
         */
        static String formatTimestamp(Date date) {
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
            format.setTimeZone(timeZone);
            return format.format(date);
        }

    }

    /**
     * Thin wrappers over android.util.Log with the tag Avo and an [avo] prefix; the suppression
     * silences the lint check named LogNotTimber for these direct Log calls.
     */
    @SuppressLint("LogNotTimber")
    static class AvoDebugLogger {
        /**
         * Relies on the maps' own toString. For example, the name Sync Failed with {ErrorCode=3}
         * and an empty user map logs "[avo] Event Sent: Sync Failed Event Props: {ErrorCode=3}
         * User Props: {}". With several keys, the order follows HashMap iteration and is not
         * fixed. The word empty appears only for a null map; the track methods here pass non-null
         * maps.
         */
        static void logEventSent(String name, Map<String, Object> props, Map<String, Object> userProps) {
            String message = "[avo] Event Sent: " + name + " Event Props: ";
            message = props == null ? message + "empty" : message + props;
            message = message + " User Props: ";
            message = userProps == null ? message + "empty" : message + userProps;
            Log.i("Avo", message);
        }
        static void logWarning(String message) {
            Log.w("Avo", "[avo] " + message);
        }
        static void logInfo(String message) {
            Log.i("Avo", "[avo] " + message);
        }
    }

    /**
     * Holds one MixpanelAPI instance for the whole process. The methods after initialize
     * dereference the field directly, so calling them before initialize, or after an
     * initializeWithOptions in noop mode or with a null environment, throws NullPointerException.
     */
    static class MixpanelWrapper {
        /**
         * The instance is built from context.getApplicationContext(), which lives as long as the
         * process, rather than from the Context passed in, so the static field is tied to the
         * application context and not the caller's.
         */
        @SuppressLint("StaticFieldLeak")
        private static MixpanelAPI mixpanel;

        /**
         * Called once per initializeWithOptions outside noop mode, with the token for the chosen
         * environment. A repeated call replaces the stored instance with whatever getInstance
         * returns for the new token.
         */
        static void initialize(Context context, String projectKey) {
            mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), projectKey, false);
        }

        /**
         * Returns the raw instance, or null before initialize, for callers that need library
         * features not wrapped here.
         */
        public static MixpanelAPI getMixpanel() {
            return mixpanel;
        }

        /**
         * Sets each key of the object on the current people profile. Track methods pass an empty
         * object when no user property is known, e.g. trackTrialStarted with a null email.
         */
        static void setUserProperties(JSONObject properties) {
            mixpanel.getPeople().set(properties);
        }

        /**
         * Sends one event. The properties object is built from a HashMap, so its key order carries
         * no meaning.
         */
        static void trackEvent(String eventName, JSONObject properties) {
            mixpanel.track(eventName, properties);
        }

        /**
         * Sets the same id as the event identity and the people profile identity, so the
         * setUserProperties and trackEvent calls that follow in trackUserLogin attach to that
         * user.
         */
        static void identify(String id) {
            mixpanel.identify(id);
            mixpanel.getPeople().identify(id);
        }

        // Resets the stored state and links the people profile to the fresh distinct id
        static void identifyUser() {
            // reset clears the stored identity, after which getDistinctId yields a fresh anonymous
            // id. Pointing the people profile at that id keeps later profile writes away from the
            // logged-out user.
            mixpanel.reset();
            mixpanel.getPeople().identify(mixpanel.getDistinctId());
        }
    }

    /**
     * Stateless checks that return either an empty list or a one-element list, so callers can
     * addAll the result without null checks. The returned lists are immutable, which is why the
     * helpers below collect them into their own ArrayList before returning.
     */
    static class ValidationErrors {

        /**
         * The bound is inclusive: with minValue 0, an actual value of 0 passes and -1 yields one
         * MinValueError whose message reads "Length has a minimum value of 0 but you provided the
         * value -1". The first argument becomes the error's propertyId.
         */
        static List<ValidationError> minValueErrors(String eventId, String propertyName, int minValue, int actualValue) {
            if (actualValue < minValue) {
                return Collections.<ValidationError>singletonList(new MinValueError(eventId, propertyName + " has a minimum value of " + minValue + " but you provided the value " + actualValue));
            } else {
                return Collections.emptyList();
            }
        }

        /**
         * The upper bound is inclusive: cryptorVersionErrors passes maxValue 4, so 4 passes and 5
         * yields one MaxValueError tagged expectedMax with a message naming both numbers.
         */
        static List<ValidationError> maxValueErrors(String eventId, String propertyName, int maxValue, int actualValue) {
            if (actualValue > maxValue) {
                return Collections.<ValidationError>singletonList(new MaxValueError(eventId, propertyName + " has a maximum value of " + maxValue + " but you provided the value " + actualValue));
            } else {
                return Collections.emptyList();
            }
        }

        /**
         * Only null counts as missing, so any non-null value passes whatever its content. Because
         * it is generic, one check serves enums, Strings and boxed numbers alike. The message
         * names the property, e.g. "Plan is a required property but you provided null".
         */
        static <T> List<ValidationError> requiredErrors(String propertyId, String propertyName, T value) {
            if (value == null) {
                return Collections.<ValidationError>singletonList(new RequiredValidationError(propertyId, propertyName + " is a required property but you provided null"));
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Shared shape of the three error kinds. Tag and propertyId go into the remote report, and
     * together with the message to the debugger; the message alone feeds the thrown exception or
     * the logged warning.
     */
    private interface ValidationError {
        String getTag();
        String getMessage();
        String getPropertyId();
    }

    /**
     * Error produced by minValueErrors, with the fixed tag expectedMin; the constructor takes
     * propertyId first, then message.
     */
    private static class MinValueError implements ValidationError {
        private final String message;
        private final String propertyId;
        MinValueError(String propertyId, String message) {
            this.propertyId = propertyId;
            this.message = message;
        }
        @Override
        public String getTag() {
            return "expectedMin";
        }
        @Override
        public String getMessage() {
            return message;
        }
        @Override
        public String getPropertyId() {
            return propertyId;
        }
    }

    /**
     * Error produced by maxValueErrors, tagged expectedMax, with the same (propertyId, message)
     * constructor order.
     */
    private static class MaxValueError implements ValidationError {
        private final String message;
        private final String propertyId;
        MaxValueError(String propertyId, String message) {
            this.propertyId = propertyId;
            this.message = message;
        }
        @Override
        public String getTag() {
            return "expectedMax";
        }
        @Override
        public String getMessage() {
            return message;
        }
        @Override
        public String getPropertyId() {
            return propertyId;
        }
    }

    /**
     * Error produced by requiredErrors, tagged expectedNonOptional; its message always ends with
     * "but you provided null".
     */
    private static class RequiredValidationError implements ValidationError {
        private final String message;
        private final String propertyId;
        RequiredValidationError(String propertyId, String message) {
            this.propertyId = propertyId;
            this.message = message;
        }
        @Override
        public String getTag() {
            return "expectedNonOptional";
        }
        @Override
        public String getMessage() {
            return message;
        }
        @Override
        public String getPropertyId() {
            return propertyId;
        }
    }

    /**
     * Each helper from here wraps the checks for one property, pairing its fixed property id with
     * the display name used in messages. A fresh ArrayList is returned, so callers can merge
     * results from several helpers into one problems list.
     */
    private static List<AvoEventTracker.ValidationError> firstTimeErrors(FirstTimeState firstTime) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("640FZWTj1q", "FirstTime", firstTime));
        return problems;
    }

    /**
     * Rejects a null action under the display name Action.
     */
    private static List<AvoEventTracker.ValidationError> actionErrors(AvoEventTracker.CryptoAction action) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("7_qQHXAyKt", "Action", action));
        return problems;
    }

    /**
     * Rejects a null entity under the display name Entity.
     */
    private static List<AvoEventTracker.ValidationError> entityErrors(Entity entity) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("IdLc6aidYP", "Entity", entity));
        return problems;
    }

    /**
     * Integer.valueOf returns a non-null Integer, so for this primitive the required check passes
     * and only the range 0 to 4 inclusive decides. A value of 7 yields one expectedMax error, -1
     * one expectedMin error, and 0 through 4 none. At most one of the two range checks can fire
     * for a given value.
     */
    private static List<AvoEventTracker.ValidationError> cryptorVersionErrors(int cryptorVersion) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("JQRgbHj1p8", "CryptorVersion", Integer.valueOf(cryptorVersion)));
        problems.addAll(ValidationErrors.minValueErrors("JQRgbHj1p8", "CryptorVersion", 0, cryptorVersion));
        problems.addAll(ValidationErrors.maxValueErrors("JQRgbHj1p8", "CryptorVersion", 4, cryptorVersion));
        return problems;
    }

    /**
     * Validates the entry source under the display name From, which is also the name the debugger
     * shows for it in trackTrialStarted.
     */
    private static List<AvoEventTracker.ValidationError> entrySourceErrors(EntrySource entrySource) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("KV_0SzvdI", "From", entrySource));
        return problems;
    }

    /**
     * Rejects a null Source. It is shared by Welcome Screen Opened, Trial Dismissed and Trial
     * Started.
     */
    private static List<AvoEventTracker.ValidationError> sourceErrors(Source source) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("IJy4IX9GD", "Source", source));
        return problems;
    }

    /**
     * Checks a free-form String, so any non-null text passes.
     */
    private static List<AvoEventTracker.ValidationError> s3IssueReasonErrors(String s3IssueReason) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("IcS3jH0byG", "S3IssueReason", s3IssueReason));
        return problems;
    }

    /**
     * Rejects a null leaked flag under the name Leaked.
     */
    private static List<AvoEventTracker.ValidationError> leakedErrors(LeakedState leaked) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("QPo4oqHA9", "Leaked", leaked));
        return problems;
    }

    /**
     * Rejects a null shared-entity flag under the name IsSharedEntity; called by all three
     * connection events.
     */
    private static List<AvoEventTracker.ValidationError> sharredEntityErrors(SharedEntityState isSharedEntity) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("OPNqNxEuxS", "IsSharedEntity", isSharedEntity));
        return problems;
    }

    /**
     * Rejects a null SyncKeyPasswords value; this is the only check App Opened performs.
     */
    private static List<AvoEventTracker.ValidationError> syncKeyPasswordsErrors(SyncKeyPasswordsState syncKeyPasswords) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("cCL22g8r9", "SyncKeyPasswords", syncKeyPasswords));
        return problems;
    }

    /**
     * Rejects a null Snippet flag for the connection events.
     */
    private static List<AvoEventTracker.ValidationError> snippetErrors(SnippetState snippet) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("dvpH6RB7e1", "Snippet", snippet));
        return problems;
    }

    /**
     * Rejects a null Proxy flag for the connection events.
     */
    private static List<AvoEventTracker.ValidationError> proxyErrors(ProxyState proxy) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("Ah7cxGtvs", "Proxy", proxy));
        return problems;
    }

    /**
     * Rejects a null Plan; trackUserLogin applies it to its userPlan argument.
     */
    private static List<AvoEventTracker.ValidationError> planErrors(Plan plan) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("Gbo7USoaG", "Plan", plan));
        return problems;
    }

    /**
     * Rejects a null ChoosePlanSource for Choose Plan Screen Opened.
     */
    private static List<AvoEventTracker.ValidationError> choosePlanSourceErrors(ChoosePlanSource source) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("aiR-1EncX1", "ChoosePlanSource", source));
        return problems;
    }

    /**
     * Rejects a null ImportFailReason for Import Failed.
     */
    private static List<AvoEventTracker.ValidationError> importFailReasonErrors(ImportFailReason importFailReason) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("ZJRma0YXNL", "ImportFailReason", importFailReason));
        return problems;
    }

    /**
     * Rejects a null wizard step for Create-Team Wizard View Opened.
     */
    private static List<AvoEventTracker.ValidationError> createTeamWizardStepErrors(CreateTeamWizardStep createTeamWizardStep) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("riRNOJmR8b", "CreateTeamWizardStep", createTeamWizardStep));
        return problems;
    }

    /**
     * Rejects a null OnScreen for Select Mode Activated.
     */
    private static List<AvoEventTracker.ValidationError> onScreenErrors(OnScreen onScreen) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("B6I4Af3CH3", "OnScreen", onScreen));
        return problems;
    }

    /**
     * Rejects a null Native flag for App Crash.
     */
    private static List<AvoEventTracker.ValidationError> nativeErrors(NativeState nativeState) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("dypH2dod8", "Native", nativeState));
        return problems;
    }

    /**
     * Rejects a null App; used by User Login, User Logout and App Crash.
     */
    private static List<AvoEventTracker.ValidationError> appErrors(App app) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("VIVuSe1gP", "App", app));
        return problems;
    }

    /**
     * Length is optional: null skips all checks, while a present value must be at least 0. So -3
     * yields one expectedMin error and 0 passes. There is no upper bound.
     */
    private static List<AvoEventTracker.ValidationError> lengthErrors(Integer length) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        if (length != null) {
            problems.addAll(ValidationErrors.minValueErrors("GM283Ov5I", "Length", 0, length.intValue()));
        }
        return problems;
    }

    /**
     * Same optional rule for Position: null is accepted, negatives are reported, and 0 or above
     * passes.
     */
    private static List<AvoEventTracker.ValidationError> buildPositionErrors(Integer position) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        if (position != null) {
            problems.addAll(ValidationErrors.minValueErrors("W9DBs0X2C", "Position", 0, position.intValue()));
        }
        return problems;
    }

    /**
     * Rejects a null user id. Its property id matches the one trackUserLogin gives the User Id
     * attribute for the debugger, so an error and its attribute share an id.
     */
    private static List<AvoEventTracker.ValidationError> buildUserIdErrors(String userId) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("avo-enriched-type-user-id", "User Id", userId));
        return problems;
    }

    /**
     * Rejects a null AutocompleteState for Autocomplete Button Pressed.
     */
    private static List<AvoEventTracker.ValidationError> autocompleteStateErrors(AutocompleteState autocompleteState) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("vo76VoR02V", "AutocompleteState", autocompleteState));
        return problems;
    }

    /**
     * Rejects a null SharingButtonLocation for Share Button Pressed.
     */
    private static List<AvoEventTracker.ValidationError> sharingButtonLocationErrors(SharingButtonLocation sharingButtonLocation) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("mPalehkskc", "SharingButtonLocation", sharingButtonLocation));
        return problems;
    }

    /**
     * Rejects a null invitedByOwner under the display name ByOwner.
     */
    private static List<AvoEventTracker.ValidationError> byOwnerErrors(InvitedByOwner invitedByOwner) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("waEW3RYse", "ByOwner", invitedByOwner));
        return problems;
    }

    /**
     * Rejects a null success flag for the Autocomplete event.
     */
    private static List<AvoEventTracker.ValidationError> successErrors(SuccessState success) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("B4WRezXjG", "Success", success));
        return problems;
    }

    /**
     * Rejects a null dismiss reason under the display name Reason.
     */
    private static List<AvoEventTracker.ValidationError> purchaseDismissReasonErrors(PurchaseDismissReason reason) {
        List<AvoEventTracker.ValidationError> problems = new ArrayList<>();
        problems.addAll(ValidationErrors.requiredErrors("zociz0dWi", "Reason", reason));
        return problems;
    }

    /**
     * Stores the three settings first and then corrects noopMode, so the static fields hold their
     * final values before any banner is logged. Outside noop mode it creates the Mixpanel instance
     * with the token for the environment and, outside PROD, posts an init report with no problems.
     * A null environment matches none of the three token branches, so MixpanelWrapper stays
     * uninitialised while the init report is still attempted. Calling it again overwrites every
     * setting.
     */
    public static void initializeWithOptions(Context context, BuildEnvironment environment, boolean throwOnError, boolean noop) {
        AvoEventTracker.throwOnError = throwOnError;
        AvoEventTracker.environment = environment;
        AvoEventTracker.noopMode = noop;

        // PROD and noop together are not allowed: noopMode is forced back to false after the
        // warnings, so a production build still sends to Mixpanel.
        if (noop && environment == BuildEnvironment.PROD) {
            AvoDebugLogger.logWarning("****************************************************");
            AvoDebugLogger.logWarning("Avo cannot be initialized in noop mode in production:");
            AvoDebugLogger.logWarning("- Overwriting configuration with noop=false");
            AvoDebugLogger.logWarning("- Please reach out if you want to be able to run Avo in production mode with noop=true");
            AvoDebugLogger.logWarning("****************************************************");
            noopMode = false;
        }
        // Tests the corrected field rather than the noop argument, so this banner appears only
        // when noop survived the PROD check.
        if (noopMode) {
            AvoDebugLogger.logWarning("****************************************************");
            AvoDebugLogger.logInfo("Avo is now initialized in noop mode. This means:");
            AvoDebugLogger.logInfo("- No events will be sent");
            AvoDebugLogger.logInfo("- No network requests are made");
            AvoDebugLogger.logWarning("****************************************************");
        }

        if (!noopMode) {
            // The three checks are independent ifs; exactly one matches for a non-null
            // environment, since the enum has three constants.
            if (environment == BuildEnvironment.PROD) {
                MixpanelWrapper.initialize(context, "YOUR_MIXPANEL_PROD_TOKEN");
            }
            if (environment == BuildEnvironment.DEV) {
                MixpanelWrapper.initialize(context, "YOUR_MIXPANEL_DEV_TOKEN");
            }
            if (environment == BuildEnvironment.STAGING) {
                MixpanelWrapper.initialize(context, "YOUR_MIXPANEL_STAGING_TOKEN");
            }

            // The init report goes through postEvent's sampling like any other report. Even in DEV
            // or STAGING it is skipped when a reply has lowered sampleRate and the random draw
            // misses.
            if (environment != BuildEnvironment.PROD) {
                AvoEventSender.sendEvent("init", Collections.<ValidationError>emptyList());
            }
        }
    }

    /**
     * Uses throwOnError true and noop false, so in DEV or STAGING an invalid track call throws
     * IllegalArgumentException.
     */
    public static void initialize(Context context, BuildEnvironment environment) {
        AvoEventTracker.initializeWithOptions(context, environment, true, false);
    }

    /**
     * Requires source but records no property: the log and Mixpanel both receive empty maps, and
     * the debugger gets empty attribute lists. Inside the validation block, the report and the
     * debugger see the event before the possible throw. A failing call outside PROD is therefore
     * still reported, while the exception then skips the log and the Mixpanel send.
     */
    public static void trackWelcomeScreenOpened(AvoEventTracker.Source source) {
        // Validation, the report and the debugger run outside PROD, or in PROD only while the
        // debugger reports itself enabled. An ordinary PROD call skips straight to the Mixpanel
        // send, with no checks at all.
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            // problems collects every helper's output in argument order, so the message thrown
            // below belongs to the first failing argument.
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(sourceErrors(source));

            // noop mode suppresses only the remote report here; the debugger, the throw-or-warn
            // step and the log still run.
            if (!noopMode) {
                AvoEventSender.sendEventWithHash("_vPYKenif", "e9d98707d72627ba403245a10887414b874bc8dbb78bc66e187b68e5e3a26ca1", problems);
            }

            // Outside PROD a non-null debugger is enough, even one that reports itself disabled.
            // In PROD it must report enabled, which the outer condition has already ensured.
            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                // Double-brace initialisation: an anonymous ArrayList subclass whose instance
                // initializer converts each problem into a map of tag, propertyId and message, the
                // plain String data the reflective publishEvent call takes. problems can be used
                // inside it because the local variable is effectively final.
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                // The time passed is the publish time in epoch milliseconds. The two empty lists
                // are sent because this event lists no event or user attributes.
                publishToDebugger("_vPYKenif", System.currentTimeMillis(), "Welcome Screen Opened", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }

            // Only the first problem's message goes into the exception, so with a null source the
            // message ends with "Source is a required property but you provided null". In PROD, or
            // with throwOnError false, each problem is logged as a warning instead, and an empty
            // list logs nothing.
            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Welcome Screen Opened': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        // Reached only when the block above did not throw. It runs in noop mode too, so the log
        // line records the call even when nothing is sent.
        if (environment != BuildEnvironment.PROD) {
            // Built fresh for the log. The Mixpanel block builds its own maps, so the two can
            // carry different keys, as they do in the connection events.
            Map<String, Object> eventProps = new HashMap<>();
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Welcome Screen Opened", eventProps, userProps);
        }

        // The Mixpanel send happens in PROD whether or not validation ran; its empty map yields an
        // event with no properties.
        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Welcome Screen Opened", new JSONObject(eventProps));
        }
    }

    /**
     * Takes no arguments, so problems stays empty and there is no throw-or-warn step. The report
     * still goes out with va true, which records that the event happened even though nothing was
     * checked.
     */
    public static void trackCreateNewTeamButtonPressed() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            // Empty, but still passed to the report and the debugger, so va is true and the
            // debugger's problem list is empty.
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("rKYR_OnXg", "e558425f978964fb4a279dd49d6c1319aa6f6e2d69003d0b1b8de05324ce86ef", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("rKYR_OnXg", System.currentTimeMillis(), "Create New Team Button Pressed", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            // Passing a new empty map makes the log line end with "User Props: {}" rather than
            // "empty".
            AvoDebugLogger.logEventSent("Create New Team Button Pressed", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            // Sent with an empty property object; in noop mode this step is skipped.
            MixpanelWrapper.trackEvent("Create New Team Button Pressed", new JSONObject(eventProps));
        }
    }

    /**
     * Same no-argument flow for Group Shared: outside PROD with no debugger, the validation block
     * only posts the report; then the event is logged and, unless noop mode is on, sent to
     * Mixpanel.
     */
    public static void trackGroupShared() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("FNJqHgB73h", "0c14b9bbc26c46380b5405956087c23ef5e638ae260cce9384435abcb00d7053", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("FNJqHgB73h", System.currentTimeMillis(), "Group Shared", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Group Shared", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Group Shared", new JSONObject(eventProps));
        }
    }

    /**
     * The event name appears three times below, in the debugger call, the log and the Mixpanel
     * send. These are separate literals, so renaming the event means editing each of them.
     */
    public static void trackMasterPasswordScreenOpened() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("DZwQis784c", "f1333030f83bbe7018575091660281f2d2a7c50e093f2d0da364a230ce8c52c6", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("DZwQis784c", System.currentTimeMillis(), "Master Password Screen Opened", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Master Password Screen Opened", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Master Password Screen Opened", new JSONObject(eventProps));
        }
    }

    /**
     * No-argument event for New Group Button Pressed, following the same order of report,
     * debugger, log and Mixpanel.
     */
    public static void trackNewGroupButtonPressed() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("XRFTg4b8L6", "67bdaff03269d3917f1e991e0a85fb0dc2be3fdb983218f57433895079dd563c", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("XRFTg4b8L6", System.currentTimeMillis(), "New Group Button Pressed", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("New Group Button Pressed", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("New Group Button Pressed", new JSONObject(eventProps));
        }
    }

    /**
     * No-argument event New Group Created. The debugger call passes the current time from
     * System.currentTimeMillis, so the recorded time is when the debugger was reached, not when
     * the report task finishes.
     */
    public static void trackNewGroupCreated() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("2DPY9FG3-l", "ba2fd8f3979fa626f5b6b30f8e79a442957096b240bb6bc63042833bcf7ef7b5", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("2DPY9FG3-l", System.currentTimeMillis(), "New Group Created", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("New Group Created", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("New Group Created", new JSONObject(eventProps));
        }
    }

    /**
     * New Host Button Pressed, with no properties; in PROD without an enabled debugger only the
     * Mixpanel send remains.
     */
    public static void trackNewHostButtonPressed() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("JTT4rIjY5", "7f34f2dd7283e04a1000af3a9a7d5925af1ce84418257bc4078f5d0117c2ce97", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("JTT4rIjY5", System.currentTimeMillis(), "New Host Button Pressed", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("New Host Button Pressed", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("New Host Button Pressed", new JSONObject(eventProps));
        }
    }

    /**
     * New Host Created, with no properties. Each call that passes sampling starts its own report
     * task, so rapid calls queue several requests.
     */
    public static void trackNewHostCreated() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("V7Zm_RvAu", "9efc56e87420b8244e0fde7bb7a818c6ea5bf9c07429935948e2a303f5e25de8", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("V7Zm_RvAu", System.currentTimeMillis(), "New Host Created", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("New Host Created", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("New Host Created", new JSONObject(eventProps));
        }
    }

    /**
     * New Port Forwarding Rule Button Pressed; with no arguments, no validation failure is
     * possible.
     */
    public static void trackNewPortForwardingRuleButtonPressed() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("0pzgLeQLg4", "193a9f1e6d25f170369d3fa33e043cd6cf928acc55c6103cd9b963bbdd8bc925", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("0pzgLeQLg4", System.currentTimeMillis(), "New Port Forwarding Rule Button Pressed", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("New Port Forwarding Rule Button Pressed", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("New Port Forwarding Rule Button Pressed", new JSONObject(eventProps));
        }
    }

    /**
     * New Port Forwarding Rule Created; the same flow as the button event apart from its id, hash
     * and name.
     */
    public static void trackNewPortForwardingRuleCreated() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("m0fm_KJ6fF", "803342de30cc3d92b9bbda02849641f8e6e9aefefea50c0a98ef86ccddb97d59", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("m0fm_KJ6fF", System.currentTimeMillis(), "New Port Forwarding Rule Created", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("New Port Forwarding Rule Created", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("New Port Forwarding Rule Created", new JSONObject(eventProps));
        }
    }

    /**
     * Personal Key Set Generated, property-free. Outside noop mode the report is posted before the
     * debugger sees the event, so a debugger failure cannot stop the report.
     */
    public static void trackPersonalKeySetGenerated() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("kOw3IuO-bs", "c86b613086b0713f0d8b39455a853ca24779a7b1851b63dbe2181052c2a0ae16", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("kOw3IuO-bs", System.currentTimeMillis(), "Personal Key Set Generated", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Personal Key Set Generated", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Personal Key Set Generated", new JSONObject(eventProps));
        }
    }

    /**
     * Team Plan Tab Opened, with no properties; noop mode skips only the report and the Mixpanel
     * send.
     */
    public static void trackTeamPlanTabOpened() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("DSEk6QMb7", "10ccf5dbd4fb47bc3fd549ca0d304b84c9d0677863577bcfc03389c1a022a794", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("DSEk6QMb7", System.currentTimeMillis(), "Team Plan Tab Opened", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Team Plan Tab Opened", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Team Plan Tab Opened", new JSONObject(eventProps));
        }
    }

    /**
     * Team Private Key Adopted, property-free; even with throwOnError true it has no throw step to
     * reach.
     */
    public static void trackTeamPrivateKeyAdopted() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("3XR_9CvOiO", "af1cf13766a737f4b0998a00a4df759c6569c47a04b58cf35fce70812b5ea6da", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("3XR_9CvOiO", System.currentTimeMillis(), "Team Private Key Adopted", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Team Private Key Adopted", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Team Private Key Adopted", new JSONObject(eventProps));
        }
    }

    /**
     * Team Private Key Generated, property-free and handled the same way as the other key events.
     */
    public static void trackTeamPrivateKeyGenerated() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("gEZPcNOWjo", "c45b7fcb9b29874cbbde924afca71744fcef540e89d4d7bf8cde8c36b9cff89b", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("gEZPcNOWjo", System.currentTimeMillis(), "Team Private Key Generated", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Team Private Key Generated", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Team Private Key Generated", new JSONObject(eventProps));
        }
    }

    /**
     * Requires source and appSource; email, authMethod and introductoryOffer may be null. email
     * becomes a user property, and the entry source, method and offer become event properties,
     * each left out when null; appSource is only checked. Mixpanel receives the user properties
     * before the event.
     */
    public static void trackTrialStarted(String email, AvoEventTracker.EntrySource source, AvoEventTracker.AuthMethod authMethod, String introductoryOffer, AvoEventTracker.Source appSource) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            // Errors are gathered in the order source, then appSource, so with both null the
            // thrown message names From.
            problems.addAll(entrySourceErrors(source));
            problems.addAll(sourceErrors(appSource));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("FMEaeqrqC", "2840b5fda3fc3ece37ae7fdb6eff7671091c5647c8e9aa9f3ddc9ce70b4e583c", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                // Event attributes for the debugger in id, name, value form, with empty text for a
                // null value. The final copies let the anonymous maps' initializers read the
                // arguments.
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.EntrySource _source = source;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "KV_0SzvdI");
                                put("name", "From");
                                put("value", _source != null ? _source.toString().toString() : "");
                            }
                        });
                        // authMethod is listed although it is not validated. A null gives empty
                        // text for the debugger but no key at all in the log or Mixpanel.
                        final AvoEventTracker.AuthMethod _authMethod = authMethod;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "1yGELHVfm8");
                                put("name", "AuthMethod");
                                put("value", _authMethod != null ? _authMethod.toString().toString() : "");
                            }
                        });
                        final String _introductoryOffer = introductoryOffer;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "Lk1S4CsSou");
                                put("name", "IntroductoryOffer");
                                put("value", _introductoryOffer != null ? _introductoryOffer.toString() : "");
                            }
                        });
                    }
                };
                // Email is listed among the user attributes, matching its role as a profile
                // property below.
                List<Map<String, String>> userAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final String _email = email;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "-R5kiliI5");
                                put("name", "Email");
                                put("value", _email != null ? _email.toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("FMEaeqrqC", System.currentTimeMillis(), "Trial Started", evaluatedProblems, publishedAttributes, userAttributes);
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Trial Started': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            // The entry source goes under Source, e.g. WELCOME_SCREEN is logged as
            // Source=WelcomeScreen; null values are left out rather than stored as null.
            if (source != null) {
                eventProps.put("Source", source.toString());
            }
            if (authMethod != null) {
                eventProps.put("AuthMethod", authMethod.toString());
            }
            if (introductoryOffer != null) {
                eventProps.put("IntroductoryOffer", introductoryOffer);
            }
            Map<String, Object> userProps = new HashMap<>();
            if (email != null) {
                // The log names the email key Email, while the Mixpanel map below uses $email, the
                // key Mixpanel treats as the profile email.
                userProps.put("Email", email);
            }

            AvoDebugLogger.logEventSent("Trial Started", eventProps, userProps);
        }

        if (!noopMode) {
            // Same event keys as the log map, so Mixpanel receives Source, AuthMethod and
            // IntroductoryOffer whenever they are non-null.
            Map<String, Object> eventProps = new HashMap<>();
            if (source != null) {
                eventProps.put("Source", source.toString());
            }
            if (authMethod != null) {
                eventProps.put("AuthMethod", authMethod.toString());
            }
            if (introductoryOffer != null) {
                eventProps.put("IntroductoryOffer", introductoryOffer);
            }
            Map<String, Object> userProps = new HashMap<>();
            if (email != null) {
                userProps.put("$email", email);
            }

            // User properties are set before the event is tracked. With a null email the call
            // still goes out, carrying an empty object.
            MixpanelWrapper.setUserProperties(new JSONObject(userProps));
            MixpanelWrapper.trackEvent("Trial Started", new JSONObject(eventProps));
        }
    }

    /**
     * Requires source but, as with Welcome Screen Opened, records no property from it, so the log
     * and Mixpanel see an empty event.
     */
    public static void trackTrialDismissed(AvoEventTracker.Source source) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(sourceErrors(source));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("p1OMaKKHi", "daac4e3cc1e4243050ec850d108f5cae57badd491a8722a22b6265f4a48e7762", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("p1OMaKKHi", System.currentTimeMillis(), "Trial Dismissed", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Trial Dismissed': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Trial Dismissed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Trial Dismissed", new JSONObject(eventProps));
        }
    }

    /**
     * Requires source, which is the only property: TRIAL_EXPIRED is logged and sent as
     * ChoosePlanSource=Trial Expired. A null source, when throwing is off or the call runs in
     * PROD, leaves an empty event.
     */
    public static void trackChoosePlanScreenOpened(AvoEventTracker.ChoosePlanSource source) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(choosePlanSourceErrors(source));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("GaZWQ3Hfv", "bbdb70250e77d3b6874fcd906acd448aed4050c7bf50661b411c8479fc28e8f5", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.ChoosePlanSource _source = source;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "aiR-1EncX1");
                                put("name", "ChoosePlanSource");
                                put("value", _source != null ? _source.toString().toString() : "");
                            }
                        });
                    }
                };
                // The event attribute list has one entry and the user list is empty, matching the
                // single event property.
                publishToDebugger("GaZWQ3Hfv", System.currentTimeMillis(), "Choose Plan Screen Opened", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Choose Plan Screen Opened': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (source != null) {
                eventProps.put("ChoosePlanSource", source.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Choose Plan Screen Opened", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (source != null) {
                eventProps.put("ChoosePlanSource", source.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Choose Plan Screen Opened", new JSONObject(eventProps));
        }
    }

    /**
     * Requires byOwner and records it as the ByOwner event property, e.g. YES as ByOwner=yes.
     */
    public static void trackTeamInvitationSent(AvoEventTracker.InvitedByOwner byOwner) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(byOwnerErrors(byOwner));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("_cSQgLlBJ", "0f746d1dd1ad0a395ae739221ebf20e15a998b1a73d4c12584aa838eaf04fa00", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.InvitedByOwner _byOwner = byOwner;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "waEW3RYse");
                                put("name", "ByOwner");
                                put("value", _byOwner != null ? _byOwner.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("_cSQgLlBJ", System.currentTimeMillis(), "Team Invitation Sent", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Team Invitation Sent': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (byOwner != null) {
                eventProps.put("ByOwner", byOwner.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Team Invitation Sent", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (byOwner != null) {
                eventProps.put("ByOwner", byOwner.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Team Invitation Sent", new JSONObject(eventProps));
        }
    }

    /**
     * AWS S3 Credentials Accepted, a property-free event following the no-argument flow.
     */
    public static void trackAwsS3CredentialsAccepted() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("RdD_oUKn56", "812281683dde4c76f30943121becebfa6d3f411ea96ead2a44975e6ea29a665b", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("RdD_oUKn56", System.currentTimeMillis(), "AWS S3 Credentials Accepted", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("AWS S3 Credentials Accepted", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("AWS S3 Credentials Accepted", new JSONObject(eventProps));
        }
    }

    /**
     * Requires s3IssueReason, a free-form String. The debugger lists it as S3IssueReason, while
     * the log and Mixpanel store it under Reason.
     */
    public static void trackAwsS3CredentialsDenied(String s3IssueReason) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(s3IssueReasonErrors(s3IssueReason));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("G3DejDSwMX", "39b79e4bc62dcc53f6d67af361a2e97162aabfce175312072ec3bb9ad45bc362", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final String _s3IssueReason = s3IssueReason;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "IcS3jH0byG");
                                put("name", "S3IssueReason");
                                put("value", _s3IssueReason != null ? _s3IssueReason.toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("G3DejDSwMX", System.currentTimeMillis(), "AWS S3 Credentials Denied", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'AWS S3 Credentials Denied': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            // Logged under Reason, even though the argument and the debugger name are
            // S3IssueReason.
            if (s3IssueReason != null) {
                eventProps.put("Reason", s3IssueReason);
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("AWS S3 Credentials Denied", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (s3IssueReason != null) {
                eventProps.put("Reason", s3IssueReason);
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("AWS S3 Credentials Denied", new JSONObject(eventProps));
        }
    }

    /**
     * Requires userId, app and userPlan; email is optional. app is an event property, email and
     * the plan are user properties, and userId is used for identification rather than stored as a
     * property. In the Mixpanel step, identify runs first, so the profile update and the event
     * that follow are tied to userId.
     */
    public static void trackUserLogin(String userId, AvoEventTracker.App app, String email, AvoEventTracker.Plan userPlan) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            // Checks run in the order userId, app, userPlan, so a call with all three null throws
            // with the User Id message.
            problems.addAll(buildUserIdErrors(userId));
            problems.addAll(appErrors(app));
            problems.addAll(planErrors(userPlan));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("ySRwLYMcF", "1a188c285fa7d40f4541d3d0bd495b050d6c2838df805d48f81fc44a9f9d8cff", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                // Only App is an event attribute for the debugger; user id, email and plan are
                // listed as user attributes below.
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.App _app = app;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "VIVuSe1gP");
                                put("name", "App");
                                put("value", _app != null ? _app.toString().toString() : "");
                            }
                        });
                    }
                };
                // User attributes include the id under the name User Id, which the log and
                // Mixpanel maps do not store.
                List<Map<String, String>> userAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final String _userId = userId;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "avo-enriched-type-user-id");
                                put("name", "User Id");
                                put("value", _userId != null ? _userId.toString() : "");
                            }
                        });
                        final String _email = email;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "-R5kiliI5");
                                put("name", "Email");
                                put("value", _email != null ? _email.toString() : "");
                            }
                        });
                        final AvoEventTracker.Plan _userPlan = userPlan;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "Gbo7USoaG");
                                put("name", "Plan");
                                put("value", _userPlan != null ? _userPlan.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("ySRwLYMcF", System.currentTimeMillis(), "User Login", evaluatedProblems, publishedAttributes, userAttributes);
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'User Login': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (app != null) {
                eventProps.put("App", app.toString());
            }
            Map<String, Object> userProps = new HashMap<>();
            // The log uses Email while Mixpanel gets $email. Plan uses the same key in both, e.g.
            // TEAM_EXPIRED is stored as Plan=Team Expired.
            if (email != null) {
                userProps.put("Email", email);
            }
            if (userPlan != null) {
                userProps.put("Plan", userPlan.toString());
            }

            AvoDebugLogger.logEventSent("User Login", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (app != null) {
                eventProps.put("App", app.toString());
            }
            Map<String, Object> userProps = new HashMap<>();
            if (email != null) {
                userProps.put("$email", email);
            }
            if (userPlan != null) {
                userProps.put("Plan", userPlan.toString());
            }

            // Order matters: identifying before setting properties and tracking keeps the profile
            // update and the login event off any anonymous id held before the call.
            MixpanelWrapper.identify(userId);
            MixpanelWrapper.setUserProperties(new JSONObject(userProps));
            MixpanelWrapper.trackEvent("User Login", new JSONObject(eventProps));
        }
    }

    /**
     * Requires app, recorded as the App event property. In the Mixpanel step the event is tracked
     * before identifyUser resets the identity, so the logout is attributed to the user who is
     * logging out.
     */
    public static void trackUserLogout(AvoEventTracker.App app) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(appErrors(app));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("1jcjYb10i", "75bd9ddf6b51aa0cdb4e2cd8e0904edc90f8d294820cba3a3c31066eaba75d55", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.App _app = app;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "VIVuSe1gP");
                                put("name", "App");
                                put("value", _app != null ? _app.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("1jcjYb10i", System.currentTimeMillis(), "User Logout", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'User Logout': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (app != null) {
                eventProps.put("App", app.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("User Logout", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (app != null) {
                eventProps.put("App", app.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("User Logout", new JSONObject(eventProps));
            // Runs only outside noop mode. Afterwards, events go to a new anonymous id until the
            // next trackUserLogin identifies someone.
            MixpanelWrapper.identifyUser();
        }
    }

    /**
     * Only syncKeyPasswords is validated. The eight counts are primitive ints, so they are always
     * present and no range is checked; a negative count is recorded as given. optionAsMeta,
     * hardwareKeyboard and newTerminalEngine are event properties. The counts, syncKeyPasswords,
     * choosePlanExperiment and teamOwner are user properties, set on the Mixpanel profile before
     * the event is tracked.
     */
    public static void trackAppOpened(int hostsCount, int groupsCount, int snippetsCount, int keysCount, int identitiesCount, int portForwardingsCount, int historyCount, int knownHostsCount, AvoEventTracker.SyncKeyPasswordsState syncKeyPasswords, AvoEventTracker.ChoosePlanExperiment choosePlanExperiment, String teamOwner, AvoEventTracker.OptionAsMetaChoice optionAsMeta, AvoEventTracker.HardwareKeyboardState hardwareKeyboard, AvoEventTracker.NewTerminalEngineState newTerminalEngine) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            // This is the only check; every other App Opened argument passes through unvalidated.
            problems.addAll(syncKeyPasswordsErrors(syncKeyPasswords));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("RsiD2IlTr", "39234e513a45b9af92ba75a1d1363185a3b0490bee968a7a4d7083f83f692ec4", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                // Event attributes are the three optional display settings, each with empty text
                // when null.
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.OptionAsMetaChoice _optionAsMeta = optionAsMeta;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "quzA-qa5qB");
                                put("name", "OptionAsMeta");
                                put("value", _optionAsMeta != null ? _optionAsMeta.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.HardwareKeyboardState _hardwareKeyboard = hardwareKeyboard;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "AO0nxC5_Eb");
                                put("name", "HardwareKeyboard");
                                put("value", _hardwareKeyboard != null ? _hardwareKeyboard.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.NewTerminalEngineState _newTerminalEngine = newTerminalEngine;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "ERBtQSaDvt");
                                put("name", "NewTerminalEngine");
                                put("value", _newTerminalEngine != null ? _newTerminalEngine.toString().toString() : "");
                            }
                        });
                    }
                };
                // The debugger's user attributes turn each count into text with String.valueOf,
                // e.g. 12 hosts as "12". The log and Mixpanel maps below keep them as numbers.
                List<Map<String, String>> userAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final int _hostsCount = hostsCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "RQlk4dgN-");
                                put("name", "Hosts");
                                put("value", String.valueOf(_hostsCount));
                            }
                        });
                        final int _groupsCount = groupsCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "CLYW2g_g-");
                                put("name", "Groups");
                                put("value", String.valueOf(_groupsCount));
                            }
                        });
                        final int _snippetsCount = snippetsCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "pPjLC263t");
                                put("name", "Snippets");
                                put("value", String.valueOf(_snippetsCount));
                            }
                        });
                        final int _keysCount = keysCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "C-ALvHBy4");
                                put("name", "Keys");
                                put("value", String.valueOf(_keysCount));
                            }
                        });
                        final int _identitiesCount = identitiesCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "QqbeHQnj5");
                                put("name", "Identities");
                                put("value", String.valueOf(_identitiesCount));
                            }
                        });
                        final int _portForwardingsCount = portForwardingsCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "bD0m1yMKp");
                                put("name", "PortForwardings");
                                put("value", String.valueOf(_portForwardingsCount));
                            }
                        });
                        final int _historyCount = historyCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "btyOwlRVD");
                                put("name", "History");
                                put("value", String.valueOf(_historyCount));
                            }
                        });
                        final int _knownHostsCount = knownHostsCount;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "lPyFjA1BH");
                                put("name", "KnownHosts");
                                put("value", String.valueOf(_knownHostsCount));
                            }
                        });
                        final AvoEventTracker.SyncKeyPasswordsState _syncKeyPasswords = syncKeyPasswords;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "cCL22g8r9");
                                put("name", "SyncKeyPasswords");
                                put("value", _syncKeyPasswords != null ? _syncKeyPasswords.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.ChoosePlanExperiment _choosePlanExperiment = choosePlanExperiment;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "2C_Wkbl02");
                                put("name", "ChoosePlanExperiment");
                                put("value", _choosePlanExperiment != null ? _choosePlanExperiment.toString().toString() : "");
                            }
                        });
                        final String _teamOwner = teamOwner;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "fW1suTDaw");
                                put("name", "TeamOwner");
                                put("value", _teamOwner != null ? _teamOwner.toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("RsiD2IlTr", System.currentTimeMillis(), "App Opened", evaluatedProblems, publishedAttributes, userAttributes);
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'App Opened': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (optionAsMeta != null) {
                eventProps.put("OptionAsMeta", optionAsMeta.toString());
            }
            if (hardwareKeyboard != null) {
                eventProps.put("HardwareKeyboard", hardwareKeyboard.toString());
            }
            if (newTerminalEngine != null) {
                eventProps.put("NewTerminalEngine", newTerminalEngine.toString());
            }
            Map<String, Object> userProps = new HashMap<>();
            // Counts go in as boxed Integers, so JSONObject records them as numbers, e.g.
            // Hosts=12, not the string "12".
            userProps.put("Hosts", hostsCount);
            userProps.put("Groups", groupsCount);
            userProps.put("Snippets", snippetsCount);
            userProps.put("Keys", keysCount);
            userProps.put("Identities", identitiesCount);
            userProps.put("PortForwardings", portForwardingsCount);
            userProps.put("History", historyCount);
            userProps.put("KnownHosts", knownHostsCount);
            if (syncKeyPasswords != null) {
                userProps.put("SyncKeyPasswords", syncKeyPasswords.toString());
            }
            if (choosePlanExperiment != null) {
                userProps.put("ChoosePlanExperiment", choosePlanExperiment.toString());
            }
            if (teamOwner != null) {
                userProps.put("TeamOwner", teamOwner);
            }

            AvoDebugLogger.logEventSent("App Opened", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (optionAsMeta != null) {
                eventProps.put("OptionAsMeta", optionAsMeta.toString());
            }
            if (hardwareKeyboard != null) {
                eventProps.put("HardwareKeyboard", hardwareKeyboard.toString());
            }
            if (newTerminalEngine != null) {
                eventProps.put("NewTerminalEngine", newTerminalEngine.toString());
            }
            Map<String, Object> userProps = new HashMap<>();
            userProps.put("Hosts", hostsCount);
            userProps.put("Groups", groupsCount);
            userProps.put("Snippets", snippetsCount);
            userProps.put("Keys", keysCount);
            userProps.put("Identities", identitiesCount);
            userProps.put("PortForwardings", portForwardingsCount);
            userProps.put("History", historyCount);
            userProps.put("KnownHosts", knownHostsCount);
            if (syncKeyPasswords != null) {
                userProps.put("SyncKeyPasswords", syncKeyPasswords.toString());
            }
            if (choosePlanExperiment != null) {
                userProps.put("ChoosePlanExperiment", choosePlanExperiment.toString());
            }
            if (teamOwner != null) {
                userProps.put("TeamOwner", teamOwner);
            }

            // The profile is updated before the event, so the counts are already on the profile
            // when App Opened arrives.
            MixpanelWrapper.setUserProperties(new JSONObject(userProps));
            MixpanelWrapper.trackEvent("App Opened", new JSONObject(eventProps));
        }
    }

    /**
     * Requires firstTime, stored as the FirstTime event property. freePlan is optional and becomes
     * the Plan user property, set on the Mixpanel profile before the event. A first launch with
     * FREE and YES records FirstTime=yes and Plan=Free.
     */
    public static void trackAppStarted(FreePlan freePlan, FirstTimeState firstTime) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(firstTimeErrors(firstTime));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("_8l1mU5YYm", "7ee23a68dc9e065f3d290644d5f75d9eda80375e3816fcda932d7ad7995697b1", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final FirstTimeState _firstTime = firstTime;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "640FZWTj1q");
                                put("name", "FirstTime");
                                put("value", _firstTime != null ? _firstTime.toString().toString() : "");
                            }
                        });
                    }
                };
                // freePlan is shown to the debugger under the name FreePlan but logged and sent
                // under Plan.
                List<Map<String, String>> userAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final FreePlan _freePlan = freePlan;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "_uox3fWEfj");
                                put("name", "FreePlan");
                                put("value", _freePlan != null ? _freePlan.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("_8l1mU5YYm", System.currentTimeMillis(), "App Started", evaluatedProblems, publishedAttributes, userAttributes);
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'App Started': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (firstTime != null) {
                eventProps.put("FirstTime", firstTime.toString());
            }
            Map<String, Object> userProps = new HashMap<>();
            if (freePlan != null) {
                userProps.put("Plan", freePlan.toString());
            }

            AvoDebugLogger.logEventSent("App Started", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (firstTime != null) {
                eventProps.put("FirstTime", firstTime.toString());
            }
            Map<String, Object> userProps = new HashMap<>();
            // This is the same Plan key that trackUserLogin uses for its userPlan, so either call
            // can overwrite the profile's Plan.
            if (freePlan != null) {
                userProps.put("Plan", freePlan.toString());
            }

            MixpanelWrapper.setUserProperties(new JSONObject(userProps));
            MixpanelWrapper.trackEvent("App Started", new JSONObject(eventProps));
        }
    }

    /**
     * Requires both app and native_, stored as the App and Native event properties; ANDROID_APP
     * and YES give App=androidApp and Native=yes.
     */
    public static void trackAppCrash(AvoEventTracker.App app, AvoEventTracker.NativeState native_) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(appErrors(app));
            problems.addAll(nativeErrors(native_));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("YZHr86n_a", "c1df657bbb46316dadf1c18822b504fa32cb35051bf9fb7741b5fa27663956b1", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.App _app = app;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "VIVuSe1gP");
                                put("name", "App");
                                put("value", _app != null ? _app.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.NativeState _native = native_;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "dypH2dod8");
                                put("name", "Native");
                                put("value", _native != null ? _native.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("YZHr86n_a", System.currentTimeMillis(), "App Crash", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'App Crash': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (app != null) {
                eventProps.put("App", app.toString());
            }
            if (native_ != null) {
                eventProps.put("Native", native_.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("App Crash", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (app != null) {
                eventProps.put("App", app.toString());
            }
            if (native_ != null) {
                eventProps.put("Native", native_.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("App Crash", new JSONObject(eventProps));
        }
    }

    /**
     * Requires action and entity, range-checks cryptorVersion to 0 through 4, and leaves entityID
     * optional. With ENCRYPTION, HOST, null and 2 no problem arises, and the event carries
     * Action=Encryption, Entity=Host and CryptorVersion=2 with no EntityID key. A version of 9
     * outside PROD with throwOnError set throws after the report and the debugger, but before the
     * log and Mixpanel.
     */
    public static void trackCryptoError(AvoEventTracker.CryptoAction action, Entity entity, Integer entityID, int cryptorVersion) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            // Checks run in the order action, entity, version, so with action null and version 9
            // the exception reports Action.
            problems.addAll(actionErrors(action));
            problems.addAll(entityErrors(entity));
            problems.addAll(cryptorVersionErrors(cryptorVersion));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("7aAZDGtTJl", "18266242cd04f1c4291cb12e0e989730e0013ab0296d1979fd636638329e253d", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.CryptoAction _action = action;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "7_qQHXAyKt");
                                put("name", "Action");
                                put("value", _action != null ? _action.toString().toString() : "");
                            }
                        });
                        final Entity _entity = entity;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "IdLc6aidYP");
                                put("name", "Entity");
                                put("value", _entity != null ? _entity.toString().toString() : "");
                            }
                        });
                        // entityID uses Integer.toString, so null becomes empty text and 42
                        // becomes "42".
                        final Integer _entityID = entityID;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "Gn7pMin78i");
                                put("name", "EntityID");
                                put("value", _entityID != null ? _entityID.toString() : "");
                            }
                        });
                        final int _cryptorVersion = cryptorVersion;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "JQRgbHj1p8");
                                put("name", "CryptorVersion");
                                put("value", String.valueOf(_cryptorVersion));
                            }
                        });
                    }
                };
                publishToDebugger("7aAZDGtTJl", System.currentTimeMillis(), "Crypto Error", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Crypto Error': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (action != null) {
                eventProps.put("Action", action.toString());
            }
            if (entity != null) {
                eventProps.put("Entity", entity.toString());
            }
            if (entityID != null) {
                eventProps.put("EntityID", entityID);
            }
            // cryptorVersion is an int, so it is stored unconditionally, even when it is out of
            // range and only warned about.
            eventProps.put("CryptorVersion", cryptorVersion);
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Crypto Error", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (action != null) {
                eventProps.put("Action", action.toString());
            }
            if (entity != null) {
                eventProps.put("Entity", entity.toString());
            }
            if (entityID != null) {
                // A non-null entityID is stored as a number.
                eventProps.put("EntityID", entityID);
            }
            eventProps.put("CryptorVersion", cryptorVersion);
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Crypto Error", new JSONObject(eventProps));
        }
    }

    /**
     * errorCode is the only property and is not validated, so any int, negative values included,
     * is recorded. With no checks there is no throw-or-warn step.
     */
    public static void trackSyncFailed(int errorCode) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("kCj7HGL9I", "7e7a228d4c334656105b80b0e346990419280fcb76237cd072fc43e5c6d9742a", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final int _errorCode = errorCode;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "wq_Cu081p");
                                put("name", "ErrorCode");
                                put("value", String.valueOf(_errorCode));
                            }
                        });
                    }
                };
                publishToDebugger("kCj7HGL9I", System.currentTimeMillis(), "Sync Failed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            eventProps.put("ErrorCode", errorCode);
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Sync Failed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            eventProps.put("ErrorCode", errorCode);
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Sync Failed", new JSONObject(eventProps));
        }
    }

    /**
     * Requires proxy, isSharedEntity and snippet; the other seven arguments are optional and left
     * out when null. The log and the debugger use the names Type, IsSharedEntity,
     * IsSharedEntityOwner and IsLocationTrackingEnabled. Mixpanel receives Protocol, SharedEntity,
     * SharedEntityOwner and LocationTrackingEnabled for the same values.
     */
    public static void trackConnectionEstablished(ConnectionType type, HostChainState hostChain, ProxyState proxy, AgentForwardingState agentForwarding, AddressType addressType, SharedEntityState isSharedEntity, SharedEntityOwnerState isSharedEntityOwner, LocationTrackingState isLocationTrackingEnabled, SepKeyState sepKey, SnippetState snippet) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            // Three required checks run in the order proxy, isSharedEntity, snippet; the thrown
            // message names the first missing one.
            problems.addAll(proxyErrors(proxy));
            problems.addAll(sharredEntityErrors(isSharedEntity));
            problems.addAll(snippetErrors(snippet));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("oBOl8mGks", "e7429dca8978dea1056dab1eee7a9aeaf4e60f9220f27a2fd1bf84e651413e14", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                // Ten event attributes for the debugger, one per argument, each with empty text
                // when null.
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.ConnectionType _type = type;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "4JK6HZoSy");
                                put("name", "Type");
                                put("value", _type != null ? _type.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.HostChainState _hostChain = hostChain;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "hfEMKFB-W");
                                put("name", "HostChain");
                                put("value", _hostChain != null ? _hostChain.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.ProxyState _proxy = proxy;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "Ah7cxGtvs");
                                put("name", "Proxy");
                                put("value", _proxy != null ? _proxy.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.AgentForwardingState _agentForwarding = agentForwarding;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "i2MaNCX0T");
                                put("name", "AgentForwarding");
                                put("value", _agentForwarding != null ? _agentForwarding.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.AddressType _addressType = addressType;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "swXL264i3");
                                put("name", "AddressType");
                                put("value", _addressType != null ? _addressType.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SharedEntityState _isSharedEntity = isSharedEntity;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "OPNqNxEuxS");
                                put("name", "IsSharedEntity");
                                put("value", _isSharedEntity != null ? _isSharedEntity.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SharedEntityOwnerState _isSharedEntityOwner = isSharedEntityOwner;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "WEcuaha6WC");
                                put("name", "IsSharedEntityOwner");
                                put("value", _isSharedEntityOwner != null ? _isSharedEntityOwner.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.LocationTrackingState _isLocationTrackingEnabled = isLocationTrackingEnabled;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "_AYHwbh7r7");
                                put("name", "IsLocationTrackingEnabled");
                                put("value", _isLocationTrackingEnabled != null ? _isLocationTrackingEnabled.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SepKeyState _sepKey = sepKey;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "tlHBNp-4Ik");
                                put("name", "SEPKey");
                                put("value", _sepKey != null ? _sepKey.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SnippetState _snippet = snippet;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "dvpH6RB7e1");
                                put("name", "Snippet");
                                put("value", _snippet != null ? _snippet.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("oBOl8mGks", System.currentTimeMillis(), "Connection Established", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Connection Established': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (type != null) {
                eventProps.put("Type", type.toString());
            }
            if (hostChain != null) {
                eventProps.put("HostChain", hostChain.toString());
            }
            if (proxy != null) {
                eventProps.put("Proxy", proxy.toString());
            }
            if (agentForwarding != null) {
                eventProps.put("AgentForwarding", agentForwarding.toString());
            }
            if (addressType != null) {
                eventProps.put("AddressType", addressType.toString());
            }
            if (isSharedEntity != null) {
                eventProps.put("IsSharedEntity", isSharedEntity.toString());
            }
            if (isSharedEntityOwner != null) {
                eventProps.put("IsSharedEntityOwner", isSharedEntityOwner.toString());
            }
            if (isLocationTrackingEnabled != null) {
                eventProps.put("IsLocationTrackingEnabled", isLocationTrackingEnabled.toString());
            }
            if (sepKey != null) {
                eventProps.put("SEPKey", sepKey.toString());
            }
            if (snippet != null) {
                eventProps.put("Snippet", snippet.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Connection Established", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (type != null) {
                // The connection type becomes Protocol here, e.g. SSH arrives as Protocol=SSH,
                // although the log above called it Type.
                eventProps.put("Protocol", type.toString());
            }
            if (hostChain != null) {
                eventProps.put("HostChain", hostChain.toString());
            }
            if (proxy != null) {
                eventProps.put("Proxy", proxy.toString());
            }
            if (agentForwarding != null) {
                eventProps.put("AgentForwarding", agentForwarding.toString());
            }
            if (addressType != null) {
                eventProps.put("AddressType", addressType.toString());
            }
            if (isSharedEntity != null) {
                eventProps.put("SharedEntity", isSharedEntity.toString());
            }
            if (isSharedEntityOwner != null) {
                eventProps.put("SharedEntityOwner", isSharedEntityOwner.toString());
            }
            if (isLocationTrackingEnabled != null) {
                eventProps.put("LocationTrackingEnabled", isLocationTrackingEnabled.toString());
            }
            if (sepKey != null) {
                eventProps.put("SEPKey", sepKey.toString());
            }
            if (snippet != null) {
                eventProps.put("Snippet", snippet.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Connection Established", new JSONObject(eventProps));
        }
    }

    /**
     * Same arguments, checks and key mapping as trackConnectionEstablished, under the Connection
     * Initiated name, id and hash.
     */
    public static void trackConnectionInitiated(ConnectionType type, HostChainState hostChain, ProxyState proxy, AgentForwardingState agentForwarding, AddressType addressType, SharedEntityState isSharedEntity, SharedEntityOwnerState isSharedEntityOwner, LocationTrackingState isLocationTrackingEnabled, SepKeyState sepKey, SnippetState snippet) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(proxyErrors(proxy));
            problems.addAll(sharredEntityErrors(isSharedEntity));
            problems.addAll(snippetErrors(snippet));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("h_Qv5wNHY", "55689c324b8d03e84bdfa9f3ef2e9f9abf00733ff9bc7307c0c7478a1b9c62ae", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.ConnectionType _type = type;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "4JK6HZoSy");
                                put("name", "Type");
                                put("value", _type != null ? _type.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.HostChainState _hostChain = hostChain;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "hfEMKFB-W");
                                put("name", "HostChain");
                                put("value", _hostChain != null ? _hostChain.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.ProxyState _proxy = proxy;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "Ah7cxGtvs");
                                put("name", "Proxy");
                                put("value", _proxy != null ? _proxy.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.AgentForwardingState _agentForwarding = agentForwarding;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "i2MaNCX0T");
                                put("name", "AgentForwarding");
                                put("value", _agentForwarding != null ? _agentForwarding.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.AddressType _addressType = addressType;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "swXL264i3");
                                put("name", "AddressType");
                                put("value", _addressType != null ? _addressType.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SharedEntityState _isSharedEntity = isSharedEntity;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "OPNqNxEuxS");
                                put("name", "IsSharedEntity");
                                put("value", _isSharedEntity != null ? _isSharedEntity.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SharedEntityOwnerState _isSharedEntityOwner = isSharedEntityOwner;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "WEcuaha6WC");
                                put("name", "IsSharedEntityOwner");
                                put("value", _isSharedEntityOwner != null ? _isSharedEntityOwner.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.LocationTrackingState _isLocationTrackingEnabled = isLocationTrackingEnabled;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "_AYHwbh7r7");
                                put("name", "IsLocationTrackingEnabled");
                                put("value", _isLocationTrackingEnabled != null ? _isLocationTrackingEnabled.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SepKeyState _sepKey = sepKey;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "tlHBNp-4Ik");
                                put("name", "SEPKey");
                                put("value", _sepKey != null ? _sepKey.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SnippetState _snippet = snippet;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "dvpH6RB7e1");
                                put("name", "Snippet");
                                put("value", _snippet != null ? _snippet.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("h_Qv5wNHY", System.currentTimeMillis(), "Connection Initiated", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Connection Initiated': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (type != null) {
                eventProps.put("Type", type.toString());
            }
            if (hostChain != null) {
                eventProps.put("HostChain", hostChain.toString());
            }
            if (proxy != null) {
                eventProps.put("Proxy", proxy.toString());
            }
            if (agentForwarding != null) {
                eventProps.put("AgentForwarding", agentForwarding.toString());
            }
            if (addressType != null) {
                eventProps.put("AddressType", addressType.toString());
            }
            if (isSharedEntity != null) {
                eventProps.put("IsSharedEntity", isSharedEntity.toString());
            }
            if (isSharedEntityOwner != null) {
                eventProps.put("IsSharedEntityOwner", isSharedEntityOwner.toString());
            }
            if (isLocationTrackingEnabled != null) {
                eventProps.put("IsLocationTrackingEnabled", isLocationTrackingEnabled.toString());
            }
            if (sepKey != null) {
                eventProps.put("SEPKey", sepKey.toString());
            }
            if (snippet != null) {
                eventProps.put("Snippet", snippet.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Connection Initiated", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (type != null) {
                // Protocol again replaces the Type key used in the log.
                eventProps.put("Protocol", type.toString());
            }
            if (hostChain != null) {
                eventProps.put("HostChain", hostChain.toString());
            }
            if (proxy != null) {
                eventProps.put("Proxy", proxy.toString());
            }
            if (agentForwarding != null) {
                eventProps.put("AgentForwarding", agentForwarding.toString());
            }
            if (addressType != null) {
                eventProps.put("AddressType", addressType.toString());
            }
            if (isSharedEntity != null) {
                eventProps.put("SharedEntity", isSharedEntity.toString());
            }
            if (isSharedEntityOwner != null) {
                eventProps.put("SharedEntityOwner", isSharedEntityOwner.toString());
            }
            if (isLocationTrackingEnabled != null) {
                eventProps.put("LocationTrackingEnabled", isLocationTrackingEnabled.toString());
            }
            if (sepKey != null) {
                eventProps.put("SEPKey", sepKey.toString());
            }
            if (snippet != null) {
                eventProps.put("Snippet", snippet.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Connection Initiated", new JSONObject(eventProps));
        }
    }

    /**
     * Same checks and key mapping as the other connection events, plus an optional failureReason.
     * The debugger lists it as FailureReason, but it is logged and sent as Reason, so CANCELED
     * becomes Reason=Canceled.
     */
    public static void trackConnectionFailed(ConnectionType type, HostChainState hostChain, ProxyState proxy, AgentForwardingState agentForwarding, AddressType addressType, SharedEntityState isSharedEntity, SharedEntityOwnerState isSharedEntityOwner, LocationTrackingState isLocationTrackingEnabled, SepKeyState sepKey, SnippetState snippet, FailureReason failureReason) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(proxyErrors(proxy));
            problems.addAll(sharredEntityErrors(isSharedEntity));
            problems.addAll(snippetErrors(snippet));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("gIuHgQ8xT", "3c74227d1e546db38e56fcd8cc1f5d4501eb05ef89aa60558bfea90fcc380f3b", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.ConnectionType _type = type;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "4JK6HZoSy");
                                put("name", "Type");
                                put("value", _type != null ? _type.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.HostChainState _hostChain = hostChain;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "hfEMKFB-W");
                                put("name", "HostChain");
                                put("value", _hostChain != null ? _hostChain.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.ProxyState _proxy = proxy;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "Ah7cxGtvs");
                                put("name", "Proxy");
                                put("value", _proxy != null ? _proxy.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.AgentForwardingState _agentForwarding = agentForwarding;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "i2MaNCX0T");
                                put("name", "AgentForwarding");
                                put("value", _agentForwarding != null ? _agentForwarding.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.AddressType _addressType = addressType;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "swXL264i3");
                                put("name", "AddressType");
                                put("value", _addressType != null ? _addressType.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SharedEntityState _isSharedEntity = isSharedEntity;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "OPNqNxEuxS");
                                put("name", "IsSharedEntity");
                                put("value", _isSharedEntity != null ? _isSharedEntity.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SharedEntityOwnerState _isSharedEntityOwner = isSharedEntityOwner;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "WEcuaha6WC");
                                put("name", "IsSharedEntityOwner");
                                put("value", _isSharedEntityOwner != null ? _isSharedEntityOwner.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.LocationTrackingState _isLocationTrackingEnabled = isLocationTrackingEnabled;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "_AYHwbh7r7");
                                put("name", "IsLocationTrackingEnabled");
                                put("value", _isLocationTrackingEnabled != null ? _isLocationTrackingEnabled.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SepKeyState _sepKey = sepKey;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "tlHBNp-4Ik");
                                put("name", "SEPKey");
                                put("value", _sepKey != null ? _sepKey.toString().toString() : "");
                            }
                        });
                        final AvoEventTracker.SnippetState _snippet = snippet;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "dvpH6RB7e1");
                                put("name", "Snippet");
                                put("value", _snippet != null ? _snippet.toString().toString() : "");
                            }
                        });
                        // failureReason is the eleventh attribute, present only in this failed
                        // variant.
                        final AvoEventTracker.FailureReason _failureReason = failureReason;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "eVNjeYObne");
                                put("name", "FailureReason");
                                put("value", _failureReason != null ? _failureReason.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("gIuHgQ8xT", System.currentTimeMillis(), "Connection Failed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Connection Failed': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (type != null) {
                eventProps.put("Type", type.toString());
            }
            if (hostChain != null) {
                eventProps.put("HostChain", hostChain.toString());
            }
            if (proxy != null) {
                eventProps.put("Proxy", proxy.toString());
            }
            if (agentForwarding != null) {
                eventProps.put("AgentForwarding", agentForwarding.toString());
            }
            if (addressType != null) {
                eventProps.put("AddressType", addressType.toString());
            }
            if (isSharedEntity != null) {
                eventProps.put("IsSharedEntity", isSharedEntity.toString());
            }
            if (isSharedEntityOwner != null) {
                eventProps.put("IsSharedEntityOwner", isSharedEntityOwner.toString());
            }
            if (isLocationTrackingEnabled != null) {
                eventProps.put("IsLocationTrackingEnabled", isLocationTrackingEnabled.toString());
            }
            if (sepKey != null) {
                eventProps.put("SEPKey", sepKey.toString());
            }
            if (snippet != null) {
                eventProps.put("Snippet", snippet.toString());
            }
            if (failureReason != null) {
                // failureReason is stored under Reason, the same key that
                // trackAwsS3CredentialsDenied and trackPurchaseDismissed use.
                eventProps.put("Reason", failureReason.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Connection Failed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (type != null) {
                eventProps.put("Protocol", type.toString());
            }
            if (hostChain != null) {
                eventProps.put("HostChain", hostChain.toString());
            }
            if (proxy != null) {
                eventProps.put("Proxy", proxy.toString());
            }
            if (agentForwarding != null) {
                eventProps.put("AgentForwarding", agentForwarding.toString());
            }
            if (addressType != null) {
                eventProps.put("AddressType", addressType.toString());
            }
            if (isSharedEntity != null) {
                eventProps.put("SharedEntity", isSharedEntity.toString());
            }
            if (isSharedEntityOwner != null) {
                eventProps.put("SharedEntityOwner", isSharedEntityOwner.toString());
            }
            if (isLocationTrackingEnabled != null) {
                eventProps.put("LocationTrackingEnabled", isLocationTrackingEnabled.toString());
            }
            if (sepKey != null) {
                eventProps.put("SEPKey", sepKey.toString());
            }
            if (snippet != null) {
                eventProps.put("Snippet", snippet.toString());
            }
            if (failureReason != null) {
                eventProps.put("Reason", failureReason.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Connection Failed", new JSONObject(eventProps));
        }
    }

    /**
     * disconnectCode is the only property and is not validated, so any int is recorded as given.
     */
    public static void trackConnectionClosed(int disconnectCode) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("g-_H0sJ7Nw", "b103839df42c58e47d49cffc05ab27c43d3cd7c0e0af8e9ddb3c463ed7b8f769", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final int _disconnectCode = disconnectCode;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "2glDq20fE6");
                                put("name", "DisconnectCode");
                                put("value", String.valueOf(_disconnectCode));
                            }
                        });
                    }
                };
                publishToDebugger("g-_H0sJ7Nw", System.currentTimeMillis(), "Connection Closed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            // Stored as a number under DisconnectCode in both the log and the Mixpanel map.
            eventProps.put("DisconnectCode", disconnectCode);
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Connection Closed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            eventProps.put("DisconnectCode", disconnectCode);
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Connection Closed", new JSONObject(eventProps));
        }
    }

    /**
     * Neither peryod nor paymentMethod is validated, so there is no throw-or-warn step, and a null
     * value just leaves its key out. YEARLY with STRIPE records Period=yearly and
     * PaymentMethod=Stripe.
     */
    public static void trackPurchaseStarted(AvoEventTracker.Period peryod, PaymentMethod paymentMethod) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("oUGxpVEk4", "28bad1a9ffa134dc5f431348a60d0f1fb9d07920e7235eb39d2a28563a06384e", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.Period _peryod = peryod;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "c3Fu42Njx");
                                put("name", "Period");
                                put("value", _peryod != null ? _peryod.toString().toString() : "");
                            }
                        });
                        final PaymentMethod _paymentMethod = paymentMethod;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "NoVOgVsNCu");
                                put("name", "PaymentMethod");
                                put("value", _paymentMethod != null ? _paymentMethod.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("oUGxpVEk4", System.currentTimeMillis(), "Purchase Started", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (peryod != null) {
                eventProps.put("Period", peryod.toString());
            }
            if (paymentMethod != null) {
                eventProps.put("PaymentMethod", paymentMethod.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Purchase Started", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (peryod != null) {
                eventProps.put("Period", peryod.toString());
            }
            if (paymentMethod != null) {
                eventProps.put("PaymentMethod", paymentMethod.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Purchase Started", new JSONObject(eventProps));
        }
    }

    /**
     * Requires reason, stored under Reason; USER_CANCELED is recorded as Reason=User Canceled.
     */
    public static void trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason reason) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(purchaseDismissReasonErrors(reason));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("IXY0ZlSN3", "9338a381fa8f6477c965e329c4578ee184823dd6c973061034ae72f5a48a511a", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.PurchaseDismissReason _reason = reason;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "zociz0dWi");
                                put("name", "Reason");
                                put("value", _reason != null ? _reason.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("IXY0ZlSN3", System.currentTimeMillis(), "Purchase Dismissed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Purchase Dismissed': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (reason != null) {
                eventProps.put("Reason", reason.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Purchase Dismissed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (reason != null) {
                eventProps.put("Reason", reason.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Purchase Dismissed", new JSONObject(eventProps));
        }
    }

    /**
     * Property-free event for the S3 bucket connection screen; its name is written as three
     * separate literals below that must stay identical.
     */
    public static void trackConnectToS3BucketsScreenOpened() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("BkOzroeJ7C", "93e4da328da02beca029fc659dae3726b021b4d71bcc530aa8bf4dc17f895616", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("BkOzroeJ7C", System.currentTimeMillis(), "Connect to S3 Buckets Screen Opened", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Connect to S3 Buckets Screen Opened", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Connect to S3 Buckets Screen Opened", new JSONObject(eventProps));
        }
    }

    /**
     * View S3 Buckets Button Pressed, another property-free event with the no-argument flow.
     */
    public static void trackViewS3BucketsButtonPressed() {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("QqKd62nTib", "46536f69473806fa7a7cd6447b452a5d557fcfcb48902bc1ee6cf34d8292a056", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                publishToDebugger("QqKd62nTib", System.currentTimeMillis(), "View S3 Buckets Button Pressed", evaluatedProblems, new ArrayList<Map<String, String>>() {}, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();

            AvoDebugLogger.logEventSent("View S3 Buckets Button Pressed", eventProps, new HashMap<>());
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();

            MixpanelWrapper.trackEvent("View S3 Buckets Button Pressed", new JSONObject(eventProps));
        }
    }

    /**
     * Requires onScreen, stored under OnScreen; KNOWN_HOSTS becomes OnScreen=Known Hosts.
     */
    public static void trackSelectModeActivated(OnScreen onScreen) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(onScreenErrors(onScreen));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("HoH1Ni0O-W", "3961efe2788a232f7f156489e305a79c9b362bde691ae012fff1929734e11cc5", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.OnScreen _onScreen = onScreen;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "B6I4Af3CH3");
                                put("name", "OnScreen");
                                put("value", _onScreen != null ? _onScreen.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("HoH1Ni0O-W", System.currentTimeMillis(), "Select Mode Activated", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Select Mode Activated': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (onScreen != null) {
                eventProps.put("OnScreen", onScreen.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Select Mode Activated", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (onScreen != null) {
                eventProps.put("OnScreen", onScreen.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Select Mode Activated", new JSONObject(eventProps));
        }
    }

    /**
     * Requires autocompleteState, stored under AutocompleteState; ENABLED is recorded as
     * AutocompleteState=enabled.
     */
    public static void trackAutocompleteButtonPressed(AutocompleteState autocompleteState) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(autocompleteStateErrors(autocompleteState));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("jGkzw4aGqO", "baeadd18e2e720ea4cc5b12566b611a6e1319ab367a376f7c44b16e510cc2612", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.AutocompleteState _autocompleteState = autocompleteState;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "vo76VoR02V");
                                put("name", "AutocompleteState");
                                put("value", _autocompleteState != null ? _autocompleteState.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("jGkzw4aGqO", System.currentTimeMillis(), "Autocomplete Button Pressed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Autocomplete Button Pressed': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (autocompleteState != null) {
                eventProps.put("AutocompleteState", autocompleteState.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Autocomplete Button Pressed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (autocompleteState != null) {
                eventProps.put("AutocompleteState", autocompleteState.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Autocomplete Button Pressed", new JSONObject(eventProps));
        }
    }

    /**
     * Requires success; length and position are optional but must be at least 0 when given.
     * success YES, length 4 and position -1 yields one expectedMin error for Position. Outside
     * PROD with throwOnError set, that throws; otherwise it is logged and the -1 is still
     * recorded.
     */
    public static void trackAutocomplete(SuccessState success, Integer length, Integer position) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            // Checks run in the order success, length, position, so a null success is reported
            // before either range error.
            problems.addAll(successErrors(success));
            problems.addAll(lengthErrors(length));
            problems.addAll(buildPositionErrors(position));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("O-QPA07Fk", "bb90bd2c16d300e99761a9591372c772c5ecbf5951038b70f6df1e8a72df118b", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.SuccessState _success = success;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "B4WRezXjG");
                                put("name", "Success");
                                put("value", _success != null ? _success.toString().toString() : "");
                            }
                        });
                        // Optional integers show as empty text for the debugger when null and in
                        // decimal form otherwise.
                        final Integer _length = length;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "GM283Ov5I");
                                put("name", "Length");
                                put("value", _length != null ? _length.toString() : "");
                            }
                        });
                        final Integer _position = position;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "W9DBs0X2C");
                                put("name", "Position");
                                put("value", _position != null ? _position.toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("O-QPA07Fk", System.currentTimeMillis(), "Autocomplete", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Autocomplete': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (success != null) {
                eventProps.put("Success", success.toString());
            }
            if (length != null) {
                // The boxed Integers are stored as numbers, and only when non-null.
                eventProps.put("Length", length);
            }
            if (position != null) {
                eventProps.put("Position", position);
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Autocomplete", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (success != null) {
                eventProps.put("Success", success.toString());
            }
            if (length != null) {
                eventProps.put("Length", length);
            }
            if (position != null) {
                eventProps.put("Position", position);
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Autocomplete", new JSONObject(eventProps));
        }
    }

    /**
     * Requires leaked, stored under Leaked as "yes" or "no".
     */
    public static void trackPasswordCheckedWithHibp(LeakedState leaked) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(leakedErrors(leaked));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("AXdUDnSZvo", "9400b48cdc64a91d5ae9edf4c93cb5a264847061e8526373c1f5015c733b1728", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.LeakedState _leaked = leaked;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "QPo4oqHA9");
                                put("name", "Leaked");
                                put("value", _leaked != null ? _leaked.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("AXdUDnSZvo", System.currentTimeMillis(), "Password Checked with HIBP", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Password Checked with HIBP': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (leaked != null) {
                eventProps.put("Leaked", leaked.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Password Checked with HIBP", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (leaked != null) {
                eventProps.put("Leaked", leaked.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Password Checked with HIBP", new JSONObject(eventProps));
        }
    }

    /**
     * Requires sharingButtonLocation; NAVIGATION_BAR is recorded as
     * SharingButtonLocation=Navigation Bar.
     */
    public static void trackShareButtonPressed(SharingButtonLocation sharingButtonLocation) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(sharingButtonLocationErrors(sharingButtonLocation));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("1dJvJQdl2x", "b4307fb2a465571685468fe37b4f9eb09ca230e7aab929650980bbf7fa495835", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.SharingButtonLocation _sharingButtonLocation = sharingButtonLocation;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "mPalehkskc");
                                put("name", "SharingButtonLocation");
                                put("value", _sharingButtonLocation != null ? _sharingButtonLocation.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("1dJvJQdl2x", System.currentTimeMillis(), "Share Button Pressed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Share Button Pressed': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (sharingButtonLocation != null) {
                eventProps.put("SharingButtonLocation", sharingButtonLocation.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Share Button Pressed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (sharingButtonLocation != null) {
                eventProps.put("SharingButtonLocation", sharingButtonLocation.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Share Button Pressed", new JSONObject(eventProps));
        }
    }

    /**
     * Requires the wizard step, stored under CreateTeamWizardStep; INVITE_MEMBERS becomes
     * CreateTeamWizardStep=Invite Members.
     */
    public static void trackCreateTeamWizardViewOpened(CreateTeamWizardStep createTeamWizardStep) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(createTeamWizardStepErrors(createTeamWizardStep));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("NjJ4FEIYpM", "8fe05d78f76ced57134e306fc2f81e7bc9a9be6f97b7520e780d10a0782898bc", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final AvoEventTracker.CreateTeamWizardStep _createTeamWizardStep = createTeamWizardStep;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "riRNOJmR8b");
                                put("name", "CreateTeamWizardStep");
                                put("value", _createTeamWizardStep != null ? _createTeamWizardStep.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("NjJ4FEIYpM", System.currentTimeMillis(), "Create-Team Wizard View Opened", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Create-Team Wizard View Opened': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (createTeamWizardStep != null) {
                eventProps.put("CreateTeamWizardStep", createTeamWizardStep.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Create-Team Wizard View Opened", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (createTeamWizardStep != null) {
                eventProps.put("CreateTeamWizardStep", createTeamWizardStep.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Create-Team Wizard View Opened", new JSONObject(eventProps));
        }
    }

    /**
     * Requires importFailReason, stored under ImportFailReason; UNSUPPORTED_FORMAT is recorded as
     * ImportFailReason=UnsupportedFormat.
     */
    public static void trackImportFailed(ImportFailReason importFailReason) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();
            problems.addAll(importFailReasonErrors(importFailReason));

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("u9bPB1sgdE", "d8acaaaf6cd0599f5c8d8697d31d36dea80fed6c2d26829aba136848ae602c0c", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        final ImportFailReason _importFailReason = importFailReason;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "ZJRma0YXNL");
                                put("name", "ImportFailReason");
                                put("value", _importFailReason != null ? _importFailReason.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("u9bPB1sgdE", System.currentTimeMillis(), "Import Failed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }

            if (environment != BuildEnvironment.PROD && throwOnError) {
                if (!problems.isEmpty()) {
                    throw new IllegalArgumentException("Error sending event 'Import Failed': " + problems.get(0).getMessage());
                }
            } else {
                for (AvoEventTracker.ValidationError problem : problems) {
                    AvoDebugLogger.logWarning(problem.getMessage());
                }
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (importFailReason != null) {
                eventProps.put("ImportFailReason", importFailReason.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Import Failed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (importFailReason != null) {
                eventProps.put("ImportFailReason", importFailReason.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Import Failed", new JSONObject(eventProps));
        }
    }

    /**
     * Three unvalidated int counts, recorded as numbers whatever their value. Importing 5 hosts, 0
     * rules and 2 keys gives NumberOfImportedHosts=5, NumberOfImportedPortForwardingRules=0 and
     * NumberOfImportedKeys=2.
     */
    public static void trackImportCompleted(int numberOfImportedHosts, int numberOfImportedPortForwardingRules, int numberOfImportedKeys) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("BVIgnmr7Ka", "49682fe30ebaedc29b4593c000dbfd342fd7e6ee02c4f10cee34dacb434f3e92", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        // The counts go to the debugger as decimal text through String.valueOf.
                        final int _numberOfImportedHosts = numberOfImportedHosts;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "tdIgKNAqB7");
                                put("name", "NumberOfImportedHosts");
                                put("value", String.valueOf(_numberOfImportedHosts));
                            }
                        });
                        final int _numberOfImportedPortForwardingRules = numberOfImportedPortForwardingRules;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "uIoe8i7qon");
                                put("name", "NumberOfImportedPortForwardingRules");
                                put("value", String.valueOf(_numberOfImportedPortForwardingRules));
                            }
                        });
                        final int _numberOfImportedKeys = numberOfImportedKeys;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "rllMnGbmIk");
                                put("name", "NumberOfImportedKeys");
                                put("value", String.valueOf(_numberOfImportedKeys));
                            }
                        });
                    }
                };
                publishToDebugger("BVIgnmr7Ka", System.currentTimeMillis(), "Import Completed", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            eventProps.put("NumberOfImportedHosts", numberOfImportedHosts);
            eventProps.put("NumberOfImportedPortForwardingRules", numberOfImportedPortForwardingRules);
            eventProps.put("NumberOfImportedKeys", numberOfImportedKeys);
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Import Completed", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            eventProps.put("NumberOfImportedHosts", numberOfImportedHosts);
            eventProps.put("NumberOfImportedPortForwardingRules", numberOfImportedPortForwardingRules);
            eventProps.put("NumberOfImportedKeys", numberOfImportedKeys);
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Import Completed", new JSONObject(eventProps));
        }
    }

    /**
     * source is not validated even though it is the only property, so a null source produces an
     * event without ImportSource, and the method has no throw step.
     */
    public static void trackImportStarted(AvoEventTracker.ImportSource source) {
        if (environment != BuildEnvironment.PROD || isDebuggerEnabled()) {
            List<ValidationError> problems = new ArrayList<>();

            if (!noopMode) {
                AvoEventSender.sendEventWithHash("P6Fup3OE0j", "bee5a771490e40ed62a6851d13c7eb18a9de21d99ce922589c0e1a1ab573e6e1", problems);
            }

            if ((environment != BuildEnvironment.PROD && debugger != null) || (environment == BuildEnvironment.PROD && isDebuggerEnabled())) {
                List<Map<String, String>> evaluatedProblems = new ArrayList<Map<String, String>>() {
                    {
                        for (ValidationError problem : problems) {
                            add(new HashMap<String, String>() {
                                {
                                    put("tag", problem.getTag());
                                    put("propertyId", problem.getPropertyId());
                                    put("message", problem.getMessage());
                                }
                            });
                        }
                    }
                };
                List<Map<String, String>> publishedAttributes = new ArrayList<Map<String, String>>() {
                    {
                        // Listed for the debugger as ImportSource; a null value gives empty text.
                        final AvoEventTracker.ImportSource _source = source;
                        add(new HashMap<String, String>() {
                            {
                                put("id", "xmt8-f0SMH");
                                put("name", "ImportSource");
                                put("value", _source != null ? _source.toString().toString() : "");
                            }
                        });
                    }
                };
                publishToDebugger("P6Fup3OE0j", System.currentTimeMillis(), "Import Started", evaluatedProblems, publishedAttributes, new ArrayList<Map<String, String>>() {});
            }
        }
        if (environment != BuildEnvironment.PROD) {
            Map<String, Object> eventProps = new HashMap<>();
            if (source != null) {
                eventProps.put("ImportSource", source.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            AvoDebugLogger.logEventSent("Import Started", eventProps, userProps);
        }

        if (!noopMode) {
            Map<String, Object> eventProps = new HashMap<>();
            if (source != null) {
                eventProps.put("ImportSource", source.toString());
            }
            Map<String, Object> userProps = new HashMap<>();

            MixpanelWrapper.trackEvent("Import Started", new JSONObject(eventProps));
        }
    }
}
