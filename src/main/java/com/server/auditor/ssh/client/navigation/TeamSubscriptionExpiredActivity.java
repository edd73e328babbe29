/*
 * Shows a blocking screen once the team's subscription has lapsed, with a message and an action
 * button that depend on whether the current user owns the team. onCreate only fixes the
 * orientation and inflates the layout. Each onResume reads the owner flag from preferences, and
 * the team owner, account name and team name from the key-value store; setupMessage and
 * setupButtons then fill the views from those values. Views are looked up once and kept in
 * viewCache through findCachedViewById. Back finishes this activity and those below it in the
 * task, and logout asks for confirmation first.
 */
package com.server.auditor.ssh.client.navigation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmenex.terminal.utils.logging.CrashReporter;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.utils.dialogs.DialogBuilderHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class TeamSubscriptionExpiredActivity extends TransparentStatusBarActivity {
    /**
     * Maps a view id to the View found for it. It is created lazily on the first lookup.
     */
    private HashMap viewCache;

    // Phones are locked to portrait, tablets may rotate freely.
    @SuppressLint({"SourceLockedOrientationActivity"})
    private final void lockPortraitOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Both branches write to the same text view. The owner sees a fixed admin message, while a
     * member sees a message formatted with the team name, which is an empty string when nothing
     * was stored.
     */
    private final void setupMessage(boolean isTeamOwner, String teamName) {
        if (isTeamOwner) {
            TextView adminMessageView = (TextView) findCachedViewById(ViewIds.team_subscription_expired_message);
            Intrinsics.checkNotNullExpressionValue(adminMessageView, "team_subscription_expired_message");
            adminMessageView.setText(getString(R.string.team_subscription_expired_admin_message));
            return;
        }
        TextView memberMessageView = (TextView) findCachedViewById(ViewIds.team_subscription_expired_message);
        Intrinsics.checkNotNullExpressionValue(memberMessageView, "team_subscription_expired_message");
        memberMessageView.setText(getString(R.string.team_subscription_expired_member_message, teamName));
    }

    /**
     * Returns the cached view for id, or calls findViewById and stores the result. A null result
     * is stored as well, but a null entry reads the same as a missing one, so a later call
     * searches again. It only finds views after setContentView has run.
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
        // Finishing the affinity rather than only this activity keeps the user from backing into
        // the screens below it in the task.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        lockPortraitOnPhone();
        super.onCreate(bundle);
        setContentView(R.layout.team_subscription_expired_activity_layout);
    }

    @Override
    protected void onResume() {
        // The values are reread on every resume, so changes made while the screen was in the
        // background show up when it returns.
        super.onResume();
        TermiusStorage storage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(storage, "TermiusStorage.getInstance()");
        // A missing flag defaults to false, which takes the member path in both setup methods.
        final boolean isTeamOwner = storage.getPreferences().getBoolean("key_is_team_owner", false);
        TermiusStorage ownerStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(ownerStorage, "TermiusStorage.getInstance()");
        // Each read falls back to an empty array, so a missing entry decodes to an empty string
        // rather than null. The same holds for the two reads below.
        byte[] teamOwnerBytes = ownerStorage.getKeyValueStorage().read("7465616D5F696E666F5F6F776E6572", new byte[0]);
        final String teamOwner = new String(teamOwnerBytes, Charsets.UTF_8);
        TermiusStorage accountStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(accountStorage, "TermiusStorage.getInstance()");
        byte[] accountNameBytes = accountStorage.getKeyValueStorage().read("6170695F757365726E616D65", new byte[0]);
        String accountName = new String(accountNameBytes, Charsets.UTF_8);
        TermiusStorage teamStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(teamStorage, "TermiusStorage.getInstance()");
        byte[] teamNameBytes = teamStorage.getKeyValueStorage().read("7465616D5F696E666F5F6E616D65", new byte[0]);
        String teamName = new String(teamNameBytes, Charsets.UTF_8);
        // setupButtons runs on every resume, but setOnClickListener keeps a single listener. The
        // earlier listeners are therefore replaced, and the new ones capture the latest owner
        // value.
        setupMessage(isTeamOwner, teamName);
        setupButtons(isTeamOwner, teamOwner, accountName, teamName);
    }

    private final void setupButtons(final boolean isTeamOwner, final String teamOwner, String accountName, String teamName) {
        ((MaterialButton) findCachedViewById(ViewIds.logout_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeamSubscriptionExpiredActivity.this);
                DialogBuilderHelper dialogHelper = new DialogBuilderHelper(builder);
                // One listener serves both dialog buttons. Only the positive button logs out, and
                // the dialog is dismissed either way.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            LogoutHelper.logout(TeamSubscriptionExpiredActivity.this);
                        }
                        dialog.dismiss();
                    }
                };
                dialogHelper.createLogoutConfirmation().setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener).create().show();
            }
        });
        // Owners get the billing link. The early return keeps the member setup below from
        // overwriting this text and listener.
        if (isTeamOwner) {
            ((MaterialButton) findCachedViewById(ViewIds.action_button)).setText(R.string.team_subscription_expired_admin_button);
            ((MaterialButton) findCachedViewById(ViewIds.action_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The billing URL is built from a format string resource, with the account
                    // base URL and the team owner as arguments.
                    String billingUrl = TeamSubscriptionExpiredActivity.this.getString(R.string.billing_address_with_email, "https://account.vendor.example/", teamOwner);
                    Intrinsics.checkNotNullExpressionValue(billingUrl, "getString(\n             \u2026amOwner\n                )");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(billingUrl));
                    // resolveActivity checks that some app can open the URL before starting it. If
                    // none can, the URL is shown in a dialog so the user can still read it.
                    if (intent.resolveActivity(TeamSubscriptionExpiredActivity.this.getPackageManager()) != null) {
                        TeamSubscriptionExpiredActivity.this.startActivity(intent);
                    } else {
                        new AlertDialog.Builder(TeamSubscriptionExpiredActivity.this).setTitle(R.string.message_could_not_open_browser).setMessage(billingUrl).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            });
            return;
        }
        ((MaterialButton) findCachedViewById(ViewIds.action_button)).setText(R.string.team_subscription_expired_member_button);
        ((MaterialButton) findCachedViewById(ViewIds.action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Members get an email draft addressed to the team owner through SENDTO with a
                // mailto URI. An empty owner leaves only the scheme.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:" + teamOwner));
                // No resolveActivity check is made here. If no mail app exists, startActivity
                // throws, the exception is reported, and the tap has no visible effect.
                try {
                    TeamSubscriptionExpiredActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CrashReporter.reportException(e);
                }
            }
        });
    }

    @Override
    protected int getThemeStatusColor() {
        return 1;
    }
}
