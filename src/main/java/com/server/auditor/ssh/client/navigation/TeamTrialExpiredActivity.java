/*
 * Shows a blocking screen after a team trial ends, offering logout and a link to billing. All
 * setup happens once in onCreate: the logout confirmation, the team name and owner read from the
 * key-value store, the billing button, and a message that shows the team name in bold. The
 * activity also watches the storage's restart signal; when it turns true, it goes to the splash
 * screen and finishes itself. Views come from viewCache through findCachedViewById, and back
 * finishes the activities below this one in the task as well.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.utils.dialogs.DialogBuilderHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class TeamTrialExpiredActivity extends TransparentStatusBarActivity {
    /**
     * Cache from view id to View, created on first use.
     */
    private HashMap viewCache;

    /**
     * Looks up a view once and then serves it from the cache. A null lookup is retried on the next
     * call, because a stored null reads as missing.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View foundView = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), foundView);
            return foundView;
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Finishing the affinity keeps back from returning to the screens below this one.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the findCachedViewById calls below, or those lookups find
        // no views.
        setContentView(R.layout.team_trial_expired_activity_layout);
        ((MaterialButton) findCachedViewById(ViewIds.logout_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeamTrialExpiredActivity.this);
                DialogBuilderHelper dialogHelper = new DialogBuilderHelper(builder);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            LogoutHelper.logout(TeamTrialExpiredActivity.this);
                        }
                        dialog.dismiss();
                    }
                };
                dialogHelper.createLogoutConfirmation().setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener).create().show();
            }
        });
        // The team name and owner are read only once, here, so they are not refreshed when the
        // activity resumes. A missing entry yields an empty string.
        TermiusStorage teamStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(teamStorage, "TermiusStorage.getInstance()");
        byte[] teamNameBytes = teamStorage.getKeyValueStorage().read("7465616D5F696E666F5F6E616D65", new byte[0]);
        String teamName = new String(teamNameBytes, Charsets.UTF_8);
        TermiusStorage ownerStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(ownerStorage, "TermiusStorage.getInstance()");
        byte[] teamOwnerBytes = ownerStorage.getKeyValueStorage().read("7465616D5F696E666F5F6F776E6572", new byte[0]);
        // This value is final because the billing listener below captures it.
        final String teamOwner = new String(teamOwnerBytes, Charsets.UTF_8);
        ((MaterialButton) findCachedViewById(ViewIds.open_billing_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String billingUrl = TeamTrialExpiredActivity.this.getString(R.string.billing_address_with_email, "https://account.vendor.example/", teamOwner);
                Intrinsics.checkNotNullExpressionValue(billingUrl, "getString(\n             \u2026  teamOwner\n            )");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(billingUrl));
                // The activity opens the browser only if some app resolves the intent. Otherwise
                // it shows the URL in a dialog.
                if (intent.resolveActivity(TeamTrialExpiredActivity.this.getPackageManager()) != null) {
                    TeamTrialExpiredActivity.this.startActivity(intent);
                } else {
                    new AlertDialog.Builder(TeamTrialExpiredActivity.this).setTitle(R.string.message_could_not_open_browser).setMessage(billingUrl).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
        // The message is built as part1, a space, the team name, a space, then part2.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.team_trial_expired_message_part1));
        spannableStringBuilder.append(" ").append(teamName);
        // The span is set before part2 is appended, so it covers only the team name. For example,
        // "Trial for" plus " Acme" has length 14, so the span runs from 10 to 14. The span is
        // exclusive at both ends, so text appended later does not grow it.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spannableStringBuilder.length() - teamName.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" ").append(getString(R.string.team_trial_expired_message_part2));
        ((AppCompatTextView) findCachedViewById(ViewIds.message)).setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        TermiusStorage storage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(storage, "TermiusStorage.getInstance()");
        // The observer is bound to this activity's lifecycle. It receives updates only while the
        // activity is started or resumed, and it is removed on destroy.
        storage.getRestartAppLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean bool) {
                // areEqual treats null as not equal to true, so only an explicit true triggers the
                // restart.
                if (Intrinsics.areEqual(bool, Boolean.valueOf(true))) {
                    Intent intent = new Intent(TeamTrialExpiredActivity.this, SplashScreenActivity.class);
                    // CLEAR_TOP closes the activities above an existing splash instance in the
                    // task, and finish then removes this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TeamTrialExpiredActivity.this.startActivity(intent);
                    TeamTrialExpiredActivity.this.finish();
                }
            }
        });
    }
}
