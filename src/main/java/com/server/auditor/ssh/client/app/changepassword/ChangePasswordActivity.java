/*
 * Runs a screen for changing a password, with an old-password field, a new-password field, a live
 * strength meter with feedback, an optional breach check (the hibp views) and a submit button.
 * Text typed into the new-password field goes to PasswordStrengthStatusViewModel, whose LiveData
 * result drives the strength bar, the warning and suggestion lines, the check link and the
 * button's enabled state. Submitting goes through ConnectionChecker, then the non-empty
 * validation, then ChangePasswordPresenter, whose numeric result code picks a toast, a field error
 * or closing the screen. Both view models keep the typed passwords, which are written back into
 * the fields when the activity is recreated, and every view is reached through findViewCached.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.nulabinc.zxcvbn.Strength;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.fragments.loginregistration.PasswordStrengthStatusViewModel;
import com.server.auditor.ssh.client.utils.ConnectionChecker;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarColorUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.widget.PasswordStrengthBar;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ChangePasswordActivity extends SshBaseFragmentActivity {
    /**
     * Raw map from boxed view id to View, created lazily by findViewCached and filled for the life
     * of the activity.
     */
    private HashMap viewCache;
    /**
     * Both view models come from ViewModelProvider in onCreate, so they outlive a configuration
     * change and carry the typed passwords across it.
     */
    private ChangePasswordViewModel changePasswordViewModel;
    private PasswordStrengthStatusViewModel passwordStrengthStatusViewModel;

    /**
     * Created in onCreate with this activity; startPasswordChange reports through ResultCallback,
     * and onDestroy calls detachListener.
     */
    private com.server.auditor.ssh.client.app.changepassword.ChangePasswordPresenter changePasswordHelper;
    /**
     * FieldValidator wrappers over the two password fields, used for the required-field check and
     * to show the old-password error after a 400 result.
     */
    private FieldValidator oldPasswordManager;
    private FieldValidator newPasswordManager;
    /**
     * Built in setupListeners from the title and message strings, shown in changePassword, and
     * dismissed by the result callback or in onDestroy.
     */
    private ProgressDialogHelper progressDialogBuilder;


    /**
     * Returns true only when both fields pass the non-empty rule; InternetCheckCallback calls it
     * just before submitting.
     */
    private boolean arePasswordsFilled() {
        ValidationRule<String> validator = new ValidationRule<String>() {
            @Override
            public boolean isValid(String text) {
                return !text.isEmpty();
            }
        };

        // The non-short-circuit & runs both validate calls, so an empty new-password field still
        // gets its error when the old one has already failed; with && the second field would be
        // skipped.
        return (oldPasswordManager.validate(R.string.required_field, validator)
                & newPasswordManager.validate(R.string.required_field, validator));
    }

    /**
     * Hides the check link, its progress row and the info text together; used when feedback for a
     * weak or empty password replaces them.
     */
    private final void hideHibpViews() {
        this.findViewCached(ViewIds.check_password_hibp_events).setVisibility(View.GONE);

        this.findViewCached(ViewIds.hibp_checking_progress).setVisibility(View.GONE);

        this.findViewCached(ViewIds.hibp_info).setVisibility(View.GONE);

    }

    /**
     * Hides the warning and both suggestion lines but leaves their text in place; used for a
     * strong password, for an empty one and when a breach check starts.
     */
    private final void hideStrengthMessages() {
        this.findViewCached(ViewIds.password_strength_warning).setVisibility(View.GONE);
        this.findViewCached(ViewIds.password_strength_suggestion1).setVisibility(View.GONE);
        this.findViewCached(ViewIds.password_strength_suggestion2).setVisibility(View.GONE);
    }

    /**
     * Wires the strength observer and both text watchers, then writes the stored passwords back
     * into the fields, so it must run after the view models exist and the layout is inflated.
     */
    private final void setupPasswordFields() {
        this.findViewCached(ViewIds.password_strength_bar).setVisibility(View.VISIBLE);

        // With this activity as the lifecycle owner, results arrive only while it is started, and
        // the observer is removed on destroy.
        passwordStrengthStatusViewModel.getStrengthResult().observe(this, new Observer<Strength>() {
            @Override
            public final void onChanged(Strength strength) {
                if (strength != null) {
                    Button changePasswordButton = (Button) ChangePasswordActivity.this.findViewCached(ViewIds.change_password_button);
                    // First pass at the button: enabled for any password except the fixed string
                    // set in onCreate. The score check below can only turn it on, so with a score
                    // under 3 this state stands.
                    changePasswordButton.setEnabled(!"restricted-registration".equals(ChangePasswordActivity.this.passwordStrengthStatusViewModel.getPassword()));

                    ChangePasswordActivity.this.updateStrengthBar(strength);
                    View placeHolder = ChangePasswordActivity.this.findViewCached(ViewIds.placeholder1);
                    placeHolder.setVisibility(View.VISIBLE);

                    // Update form validity
                    if (strength.getScore() >= 3) {

                        // zxcvbn scores run from 0 to 4, so only 3 and 4 reach here; for example,
                        // a score of 3 enables the button and swaps the warning and suggestions
                        // for the check link.
                        ChangePasswordActivity.this.findViewCached(ViewIds.change_password_button).setEnabled(true);

                        // For the fixed string "baseline" the messages and link are left as they
                        // were, but hibp_info is hidden below either way.
                        if (!"baseline".equals(ChangePasswordActivity.this.passwordStrengthStatusViewModel.getPassword())) {
                            ChangePasswordActivity.this.hideStrengthMessages();
                            ChangePasswordActivity.this.showHibpCheckLink(strength);
                        }
                        ChangePasswordActivity.this.findViewCached(ViewIds.hibp_info).setVisibility(View.GONE);

                    } else {
                        // Below 3 the warning and suggestions are refreshed, again unless the
                        // stored text is that same fixed string.
                        if (!"baseline".equals(ChangePasswordActivity.this.passwordStrengthStatusViewModel.getPassword())) {
                            ChangePasswordActivity.this.updateStrengthFeedback(strength);
                        }
                    }
                }
            }
        });

        EditText editText = ((MaterialEditText) this.findViewCached(ViewIds.new_password));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit cancels any breach check in progress before the equality test, so
                // even an edit that brings back the stored text stops the check.
                passwordStrengthStatusViewModel.cancelBreachCheck();
                final String password = String.valueOf(editable);
                // The setText calls at the end of this method fire this watcher, and the equality
                // test stops them from recomputing strength after recreation; for example,
                // restoring "abc" when the model already holds "abc" does nothing.
                if (!password.equals(changePasswordViewModel.getNewPassword())) {
                    passwordStrengthStatusViewModel.updatePassword(password);
                    changePasswordViewModel.setNewPassword(password);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });


        EditText editText1 = ((MaterialEditText) this.findViewCached(ViewIds.old_password));
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                final String password = String.valueOf(editable);
                // The old password is stored on every edit with no comparison, so the restore
                // below just writes the same value back.
                changePasswordViewModel.setOldPassword(password);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });


        ((MaterialEditText) this.findViewCached(ViewIds.old_password)).setText(changePasswordViewModel.getOldPassword());
        ((MaterialEditText) this.findViewCached(ViewIds.new_password)).setText(changePasswordViewModel.getNewPassword());
    }

    /**
     * Installs the layout's Toolbar as the action bar with an up arrow and the title, then tints
     * it with the theme's toolbarElementColor attribute.
     */
    private final void setupToolbar() {
        setSupportActionBar((Toolbar) this.findViewCached(ViewIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.change_master_password_title);
        }
        ToolbarColorUtils.applyColor((Toolbar) this.findViewCached(ViewIds.toolbar), ThemeUtils.getColorFromAttr(ChangePasswordActivity.this, R.attr.toolbarElementColor));
    }

    /**
     * Both validators wrap the same MaterialEditText views that the watchers read, so validation
     * errors appear on those fields.
     */
    private final void initPasswordManagers() {
        oldPasswordManager = new FieldValidator((MaterialEditText) this.findViewCached(ViewIds.old_password));
        newPasswordManager = new FieldValidator((MaterialEditText) this.findViewCached(ViewIds.new_password));
    }

    /**
     * Sets up the accessibility delegate, both submit paths (the button click and the keyboard
     * action on the new-password field) and the progress dialog helper.
     */
    private final void setupListeners() {
        AccessibilityEventDelegate passwordValuesAccessibilityDelegate = new AccessibilityEventDelegate();

        this.findViewCached(ViewIds.old_password).setAccessibilityDelegate(passwordValuesAccessibilityDelegate);

        this.findViewCached(ViewIds.new_password).setAccessibilityDelegate(passwordValuesAccessibilityDelegate);

        ((MaterialButton) this.findViewCached(ViewIds.change_password_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                changePasswordIfConnected();
            }
        });

        ((MaterialEditText) this.findViewCached(ViewIds.new_password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action. A key event is handled only on
                // ACTION_DOWN, so the matching ACTION_UP cannot submit a second time.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The mask test passes any actionId from 2 to 7 (for example 6 & 6 = 6), and 0
                    // passes by the second test; 1 is the only value below 8 that is rejected.
                    if ((actionId & 6) != 0 || actionId == 0) {
                        // Only submit when the change button is enabled
                        Button changePasswordButton = (MaterialButton) ChangePasswordActivity.this.findViewCached(ViewIds.change_password_button);
                        if (changePasswordButton.isEnabled()) {
                            v.clearFocus();
                            changePasswordIfConnected();
                            // Returning true consumes the action; false leaves it to the default
                            // handling.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Built here rather than in a field initializer because getString needs the activity's
        // resources, which are ready once onCreate runs.
        progressDialogBuilder = new ProgressDialogHelper(getString(R.string.dialog_changing_password_title), getString(R.string.dialog_changing_password_message));
    }

    /**
     * Swaps the check link for its progress row while a breach check runs; HibpResultHandler or
     * showHibpCheckLink hides the row again.
     */
    private final void showHibpChecking() {
        this.findViewCached(ViewIds.check_password_hibp_events).setVisibility(View.GONE);
        this.findViewCached(ViewIds.hibp_checking_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Submission is asynchronous: InternetCheckCallback reads the fields when the connectivity
     * result arrives, not when the button was pressed.
     */
    private final void changePasswordIfConnected() {
        Function1<Boolean, Unit> internetCheckCallback = new InternetCheckCallback();
        ConnectionChecker.checkConnection(internetCheckCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // FLAG_SECURE keeps the window's content out of screenshots and the recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // ViewModelProvider hands back the same instances after a configuration change, which is
        // how the typed passwords survive recreation.
        ViewModel viewModel = new ViewModelProvider(this).get(ChangePasswordViewModel.class);
        changePasswordViewModel = (ChangePasswordViewModel) viewModel;

        viewModel = new ViewModelProvider(this).get(PasswordStrengthStatusViewModel.class);
        passwordStrengthStatusViewModel = (PasswordStrengthStatusViewModel) viewModel;
        // This fixed string is passed to setPassword before any input; it is the same text
        // compared against getPassword elsewhere in this class.
        passwordStrengthStatusViewModel.setPassword("restricted-registration");

        // Goes through this class's inflateContent override, which nests the layout inside the
        // container layout; every findViewCached call depends on it having run.
        inflateContent(R.layout.change_password_activity);

        setupToolbar();
        // setupListeners creates progressDialogBuilder and setupPasswordFields needs the
        // validators and view models, so these calls must follow inflateContent, and onDestroy
        // relies on progressDialogBuilder and changePasswordHelper being set here.
        setupListeners();
        initPasswordManagers();

        // The presenter is created after the listeners but is used only once a submit reaches
        // changePassword.
        changePasswordHelper = new ChangePasswordPresenter(this);
        setupPasswordFields();

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed only if it is showing, so a change still in progress at destroy
        // time leaves no open dialog on the finished activity.
        if (progressDialogBuilder.isShowing()) {
            progressDialogBuilder.dismiss();

        }

        changePasswordHelper.detachListener();
        super.onDestroy();
    }

    private void updateStrengthBar(Strength strength) {
        PasswordStrengthBar passwordStrengthBar = (PasswordStrengthBar) this.findViewCached(ViewIds.password_strength_bar);
        passwordStrengthBar.setStrength(strength);
    }

    /**
     * Chooses between feedback and a blank state by the password the Strength was computed for,
     * not the field's current text, and reads the warning and suggestions in English.
     */
    private final void updateStrengthFeedback(Strength strength) {
        CharSequence input = strength.getPassword();
        if (input.length() > 0) {
            hideHibpViews();
            String warning = strength.getFeedback().getWarning(Locale.ENGLISH);
            showPasswordWarning(warning);
            List<String> suggestions = strength.getFeedback().getSuggestions(Locale.ENGLISH);
            showSuggestions(suggestions);

        } else {
            hideStrengthMessages();
            hideHibpViews();
        }
    }

    private final void showPasswordWarning(String warning) {
        // An empty warning hides the view and leaves the placeholder as the observer set it; a
        // non-empty one takes the placeholder's place.
        if (warning.length() > 0) {
            View placeholder = findViewCached(ViewIds.placeholder1);
            placeholder.setVisibility(View.GONE);
            TextView warningView = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_warning));
            warningView.setText((CharSequence)warning);

            TextView warningView2 = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_warning));
            warningView2.setVisibility(View.VISIBLE);


        } else {
            this.findViewCached(ViewIds.password_strength_warning).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the link that starts a breach check and binds it to this Strength, so a later breached
     * result lowers that object's score; each call replaces the earlier click listener.
     */
    private final void showHibpCheckLink(Strength strength) {
        View placeholder = findViewCached(ViewIds.placeholder1);
        placeholder.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) this.findViewCached(ViewIds.hibp_checking_progress);
        linearLayout.setVisibility(View.GONE);
        TextView txt = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.check_password_hibp_events));
        txt.setVisibility(View.VISIBLE);
        ((AppCompatTextView) this.findViewCached(ViewIds.check_password_hibp_events)).setOnClickListener(new HibpCheckClickListener(ChangePasswordActivity.this, strength));

    }

    /**
     * Checks the field's current text, which may differ from the password the captured Strength
     * was computed for; the callback receives the count boxed.
     */
    private final void checkPasswordBreach(Function1<? super Integer, Unit> callback) {
        PasswordStrengthStatusViewModel passwordStrengthStatusViewModel = this.passwordStrengthStatusViewModel;
        EditText newPasswordEdit = (EditText) this.findViewCached(ViewIds.new_password);
        passwordStrengthStatusViewModel.startPasswordBreachChecking(String.valueOf(newPasswordEdit.getText()), callback);
    }

    /**
     * Only the first two suggestions are shown: with ["a", "b", "c"] the lines read a and b, with
     * ["a"] the second line is hidden, and an empty list hides both.
     */
    private final void showSuggestions(List<String> suggestions) {
        if (!suggestions.isEmpty()) {
            View placeholder = findViewCached(ViewIds.placeholder1);
            placeholder.setVisibility(View.GONE);

            TextView warningView1
                    = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_suggestion1));
            warningView1.setText((CharSequence)suggestions.get(0));
            warningView1 = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_suggestion1));
            warningView1.setVisibility(View.VISIBLE);
            if (suggestions.size() > 1) {
                TextView warningView2
                        = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_suggestion2));
                warningView2.setText((CharSequence)suggestions.get(1));
                warningView2 = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_suggestion2));
                warningView2.setVisibility(View.VISIBLE);
            } else {
                TextView warningView2
                        = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_suggestion2));
                warningView2.setVisibility(View.GONE);
            }
        } else {
            TextView warningView1 = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_suggestion1));
            warningView1.setVisibility(View.GONE);
            TextView warningView2 = (TextView) ((AppCompatTextView) this.findViewCached(ViewIds.password_strength_suggestion2));
            warningView2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void inflateContent(int layoutId) {
        // The shared container layout provides content_frame and rootContentView; the requested
        // layout is inflated into the frame, and both views are passed to attachContent in the
        // base class.
        setContentView(R.layout.login_flat_toolbar_scroll_activity_container);
        ViewGroup contentFrameView = (ViewGroup) findViewById(R.id.content_frame);
        View.inflate(this, layoutId, contentFrameView);
        View rootView = findViewById(R.id.rootContentView);
        attachContent(rootView, contentFrameView);
    }


    /**
     * The dialog stays up until ResultCallback.onResult, which dismisses it before acting on the
     * code.
     */
    private final void changePassword(String newPassword, final String oldPassword) {
        progressDialogBuilder.show(this);
        changePasswordHelper.startPasswordChange(newPassword, oldPassword, new ChangePasswordPresenter.ResultCallback() {
            @Override
            public final void onResult(final int resultCode) {
                progressDialogBuilder.dismiss();

                switch (resultCode) {
                    // -1 shows the same toast that InternetCheckCallback uses when it cannot go
                    // ahead; 0 only closes the dialog.
                    case -1:
                        Toast.makeText(ChangePasswordActivity.this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
                        break;
                    case 0:
                        break;
                    case 200:
                    // 200 and 201 both count as success: the toast is shown and finish closes the
                    // screen.
                    case 201:
                        Toast.makeText(ChangePasswordActivity.this, R.string.password_changed_successfully, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case 400:
                        // The rule always fails, so the old password error is shown on that field
                        oldPasswordManager.validate(R.string.error_old_password, new ValidationRule<String>() {
                            @Override
                            public final boolean isValid(String text) {
                                ((MaterialEditText) ChangePasswordActivity.this.findViewCached(ViewIds.old_password)).requestFocus();
                                return false;
                            }
                        });
                        break;
                    // Any other code, for example 500, shows the generic failure toast and leaves
                    // the form open with its text intact.
                    default:
                        Toast.makeText(ChangePasswordActivity.this, R.string.password_change_failed, Toast.LENGTH_LONG).show();
                        break;
                }

            }
        });
    }

    /**
     * Lookups are memoised by id, and a null result is not cached, so the view is looked up again
     * next time. Cached views are never refreshed, so this is only valid while the content view
     * set in inflateContent stays in place.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }

        View viewCached = (View)(viewCache).get(id);
        if (viewCached == null) {
            viewCached = this.findViewById(id);
            viewCache.put(id, viewCached);

        }
        return viewCached;
    }


    /**
     * Kotlin Function1 handed to ConnectionChecker; Lambda(1) records an arity of one, and invoke
     * unboxes the Boolean and returns Unit.INSTANCE as a Kotlin function must.
     */
    private final class InternetCheckCallback extends Lambda implements Function1 {
        public final void onConnectivityResult(boolean isInternetAvailable) {
            if (isInternetAvailable) {
                // A result that arrives after the activity has left RESUMED is not acted on and
                // falls through to the same toast as having no connection.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // Leading and trailing whitespace is dropped from both passwords
                    AppCompatEditText newPasswordEdit = (AppCompatEditText) ChangePasswordActivity.this.findViewCached(ViewIds.new_password);
                    String password = String.valueOf(newPasswordEdit.getText()).trim();
                    AppCompatEditText oldPasswordEdit = (AppCompatEditText) ChangePasswordActivity.this.findViewCached(ViewIds.old_password);
                    String oldPassword = String.valueOf(oldPasswordEdit.getText()).trim();
                    // If either field is empty, the validators show their errors and the method
                    // returns without a toast.
                    if (arePasswordsFilled()) {
                        changePassword(password, oldPassword);

                    }
                    return;
                }
            }

            Toast.makeText(ChangePasswordActivity.this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
        }

        @Override
        public Object invoke(Object o) {
            onConnectivityResult(((Boolean) o).booleanValue());
            return Unit.INSTANCE;
        }

        InternetCheckCallback() {
            super(1);
        }
    }


    /**
     * Holds no state, so setupListeners shares one instance between both password fields.
     */
    public static final class AccessibilityEventDelegate extends View.AccessibilityDelegate {

        AccessibilityEventDelegate() {
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            // Does not call super: the event is left without any data from the password field
        }


    }

    /**
     * Click handler for hibp_info; it reaches the activity through HibpResultHandler and that
     * handler's HibpCheckClickListener.
     */
    static final class OpenPasswordCheckInfoListener implements View.OnClickListener {
        final HibpResultHandler resultHandler;

        @Override
        public final void onClick(View view) {

            // The string resource is used as an address and parsed into a URI for an ACTION_VIEW
            // intent.
            String address = this.resultHandler.clickListener.activity.getString(R.string.how_we_check_passwords);
            Uri uri = Uri.parse(address);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // resolveActivity returns null when no installed app handles the intent; the address
            // then goes into a dialog, because startActivity would throw
            // ActivityNotFoundException.
            if (intent.resolveActivity(this.resultHandler.clickListener.activity.getPackageManager()) != null) {
                this.resultHandler.clickListener.activity.startActivity(intent);
            } else {
                new AlertDialog.Builder(this.resultHandler.clickListener.activity).setTitle(R.string.message_could_not_open_browser).setMessage((CharSequence)address).setPositiveButton(android.R.string.ok, null).show();
            }
        }

        OpenPasswordCheckInfoListener(HibpResultHandler $outer) {
            super();
            this.resultHandler = $outer;
        }
    }

    /**
     * Receives the breach count from startPasswordBreachChecking: above 0 the password counts as
     * breached, exactly 0 as clear, and below 0 as a failed check.
     */
    static final class HibpResultHandler extends Lambda implements Function1 {
        final HibpCheckClickListener clickListener;

        public void handleHibpResult(final int pwTimesCompromised) {

            TextView textView1 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.check_password_hibp_events));
            textView1.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) this.clickListener.activity.findViewCached(ViewIds.hibp_checking_progress);
            linearLayout.setVisibility(View.GONE);
            // The info text is shown and bound before the branch, and the failure branch hides it
            // again.
            TextView textView2 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.hibp_info));
            textView2.setVisibility(View.VISIBLE);
            ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.hibp_info)).setOnClickListener(new OpenPasswordCheckInfoListener(this));
            TextView textView3;
            TextView warningView1;
            TextView textView4;
            if (pwTimesCompromised > 0) {
                textView3 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion1));
                textView3.setText((CharSequence)"");
                textView3 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion1));
                textView3.setVisibility(View.GONE);
                textView4 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion2));
                textView4.setText((CharSequence)"");
                textView4 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion2));
                textView4.setVisibility(View.GONE);
                textView1 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_warning));
                textView1.setText((CharSequence)this.clickListener.activity.getString(R.string.password_was_breached_message));
                textView1 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_warning));
                textView1.setVisibility(View.VISIBLE);
                // Setting the captured Strength's score to 0 and handing it back to the bar
                // redraws the meter as weakest; it is the same object bound in showHibpCheckLink,
                // changed in place.
                this.clickListener.strength.setScore(0);

                PasswordStrengthBar strengthBarView = (PasswordStrengthBar) this.clickListener.activity.findViewCached(ViewIds.password_strength_bar);
                strengthBarView.setStrength(this.clickListener.strength);

                Button changePwBtn2 = (MaterialButton) this.clickListener.activity.findViewCached(ViewIds.change_password_button);
                // Same rule as in the observer: the button stays enabled unless the stored
                // password is the fixed string, so a breached result does not by itself disable
                // it.
                changePwBtn2.setEnabled(!"restricted-registration".equals(this.clickListener.activity.passwordStrengthStatusViewModel.getPassword()));
                // The analytics event is sent only for the breached and clear outcomes, not for a
                // failed check.
                AnalyticsTracker.getInstance().sendHibpCheckResult(AvoEventTracker.LeakedState.YES);

            } else {
                if (pwTimesCompromised == 0) {
                    warningView1 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_warning));
                    warningView1.setText((CharSequence)"");
                    warningView1 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_warning));
                    warningView1.setVisibility(View.GONE);
                    TextView textView5 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion1));
                    textView5.setText((CharSequence)this.clickListener.activity.getString(R.string.password_is_not_pwned_message));
                    textView5 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion1));
                    textView5.setVisibility(View.VISIBLE);
                    textView5 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion2));
                    textView5.setText((CharSequence)"");
                    textView5 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion2));
                    textView5.setVisibility(View.GONE);

                    Button button_change_password = (MaterialButton) this.clickListener.activity.findViewCached(ViewIds.change_password_button);
                    // A clear result enables the button whatever the stored password is.
                    button_change_password.setEnabled(true);
                    AnalyticsTracker.getInstance().sendHibpCheckResult(AvoEventTracker.LeakedState.NO);
                } else {
                    // On failure the check link is shown again so another check can be started,
                    // and the error text goes into the warning line.
                    this.clickListener.activity.showHibpCheckLink(this.clickListener.strength);
                    warningView1 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_warning));
                    warningView1.setText((CharSequence)this.clickListener.activity.getString(R.string.hibp_checking_something_went_wrong));
                    warningView1 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_warning));
                    warningView1.setVisibility(View.VISIBLE);
                    textView3 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion1));
                    textView3.setText((CharSequence)"");
                    textView3 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion1));
                    textView3.setVisibility(View.GONE);
                    textView4 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion2));
                    textView4.setText((CharSequence)"");
                    textView4 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.password_strength_suggestion2));
                    textView4.setVisibility(View.GONE);
                    textView2 = (TextView) ((AppCompatTextView) this.clickListener.activity.findViewCached(ViewIds.hibp_info));
                    textView2.setVisibility(View.GONE);
                    Button button_change_password = (MaterialButton) this.clickListener.activity.findViewCached(ViewIds.change_password_button);
                    button_change_password.setEnabled(true);

                }
            }
        }

        @Override
        public Object invoke(Object o) {
            // The count arrives boxed, and casting to Number before intValue accepts any boxed
            // numeric type.
            handleHibpResult(((Number) o).intValue());
            return Unit.INSTANCE;
        }

        HibpResultHandler(HibpCheckClickListener $outer) {
            super(1);
            this.clickListener = $outer;

        }


    }

    /**
     * Built on each showHibpCheckLink call; holds the activity and the Strength that the result
     * handler later updates.
     */
    static final class HibpCheckClickListener implements View.OnClickListener {
        final ChangePasswordActivity activity;
        final Strength strength;

        @Override
        public final void onClick(View view) {
            Button pwButton = (MaterialButton) this.activity.findViewCached(ViewIds.change_password_button);
            pwButton.setEnabled(!"restricted-registration".equals(this.activity.passwordStrengthStatusViewModel.getPassword()));
            this.activity.hideStrengthMessages();
            // The messages are hidden and the progress row shown before the check starts, so the
            // row is visible while it runs.
            this.activity.showHibpChecking();
            this.activity.checkPasswordBreach(new HibpResultHandler(this));

        }

        HibpCheckClickListener(ChangePasswordActivity $outer, Strength $strength) {
            this.activity = $outer;
            this.strength = $strength;

        }
    }
}
