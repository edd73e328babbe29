/*
 * Drives the plans, trial-expired, team-creation, fetching-account, downgrade and features screens
 * under Robolectric against the test server. Each test checks both what the screens show or start
 * and what the server recorded. Tests set up an account through ServerTestBase and often end its
 * period on the server to reach the expired state. Screens are built from the intent their
 * launcher started. idle then steps the main looper in 50 ms slices until a condition holds. The
 * fragment and field helpers reach the first fragment of an activity and, by reflection, private
 * fields, which is how a purchase is handed to the billing listener.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.ServerTestBase;
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The paywall's jobs against the account server's replacement: the plans and purchase, the
 * trial-expired screen, a manager's invite, fetching the account and a team trial's downgrade.
 */
public class SubscriptionJobsTest extends ServerTestBase {

    @Test
    public void plansShowPricesBuyOpensTheWebPageRestoreFindsNothingAndAHandedInPurchaseReachesTheServer() throws Exception {
        signUp("pat@example.com", "pw");
        server.endPeriod("pat@example.com");
        FragmentActivity plans = plans(false);
        View view = plans.getWindow().getDecorView();
        // Only the leading price is checked, so the rest of the label may change.
        assertTrue(((TextView) view.findViewById(R.id.monthly_subscription)).getText().toString().startsWith("$9.99"));

        // Without Play billing the restore finds nothing, and the buy button opens the web billing page.
        TermiusTrialExpiredFragment fragment = (TermiusTrialExpiredFragment) fragment(plans);
        // The restore button is made visible first, then pressed.
        fragment.showRestoreSubscription();
        view.findViewById(R.id.restore_subscription_button).performClick();
        idle(() -> shown(view, plans.getString(R.string.no_subscription_found_snackbar)));
        view.findViewById(R.id.monthly_subscription).performClick();
        // No browser here, so the page's address is shown.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("billing?email=pat@example.com"));

        // Only the test's own call hands in a purchase, through the library's listener.
        PurchasesUpdatedListener billing = (PurchasesUpdatedListener) field(field(fragment, "billingHelper"), "service");
        // The listener is reached by reflection through the fragment's billingHelper field and
        // then its service field. It is called with response code 0 and one purchase built from
        // JSON and a signature.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(
                new Purchase("{\"purchaseToken\":\"tok-1\",\"productId\":\"annual_v5_99.00\",\"purchaseState\":0}", "sig")));
        // The purchase reaches the server asynchronously. The server then holds its token and
        // product id, and the account's plan is Pro.
        idle(() -> !server.account("pat@example.com").purchases().isEmpty());
        JsonObject sent = server.account("pat@example.com").purchases().get(0);
        assertEquals("tok-1", sent.get("user_id_in_shop").getAsString());
        assertEquals("annual_v5_99.00", sent.get("subscription_id").getAsString());
        assertEquals("Pro", server.account("pat@example.com").planType());
    }

    @Test
    public void anEndedTrialGetsThePaywallWithItsThreePlansAndTheTeamPlanOpensTeamCreation() throws Exception {
        // The trial account is registered through the service, with no email sent.
        helper().registrationForTrial(user("tia@example.com", "pw"), false);
        run();
        logInThroughService("tia@example.com", "pw");
        server.endPeriod("tia@example.com");
        helper().getUserProfile();
        run();
        // The profile fetch after the period ends has stored TRIAL as the expired screen type.
        assertEquals("TRIAL", TermiusStorage.getInstance().getPreferences().getString("expired_screen_type", null));

        FragmentActivity plans = plans(true);
        View tabs = plans.findViewById(R.id.tab_strip);
        assertTrue(shown(tabs, "Basic") && shown(tabs, "Premium") && shown(tabs, "Team"));
        // After a swipe the tabs still lay out again when asked.
        ViewPager pager = plans.findViewById(R.id.view_pager);
        // A fake drag of half the pager's width to the left. The tabs must then settle with no
        // layout pending, so that the new request below is really seen.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        idle(() -> !tabs.isLayoutRequested());
        tabs.requestLayout();
        assertTrue(tabs.isLayoutRequested());
        // The pager's scroll to the team page, as a swipe reports it.
        ((TermiusTrialExpiredFragment) fragment(plans)).onPageScrolled(2, 0f, 0);
        idle(() -> plans.findViewById(R.id.team_plan_button).getVisibility() == View.VISIBLE);
        plans.findViewById(R.id.team_plan_button).performClick();
        assertEquals(TeamCreationActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aManagersEmailGetsTheInstructionsAMalformedOneIsRefusedAndTheOwnerCanTakeIt() throws Exception {
        signUp("owen@example.com", "pw");
        FragmentActivity team = Robolectric.buildActivity(TeamCreationActivity.class).setup().get();
        ((TextView) team.findViewById(R.id.managers_email_field)).setText("Max@Example.com");
        team.findViewById(R.id.send_invite_button).performClick();
        idle(() -> team.findViewById(R.id.we_ve_sent_instructions) != null);
        // The confirmation keeps the typed case, while the server recorded the address in lower
        // case.
        assertTrue(((TextView) team.findViewById(R.id.we_ve_sent_instructions)).getText().toString().contains("Max@Example.com"));
        assertEquals("max@example.com", server.account("owen@example.com").instructionsSentTo().get(0));

        FragmentActivity again = Robolectric.buildActivity(TeamCreationActivity.class).setup().get();
        ((TextView) again.findViewById(R.id.managers_email_field)).setText("not-an-email");
        again.findViewById(R.id.send_invite_button).performClick();
        // A malformed email ends the screen without sending instructions, so the owner's send
        // below is only the second entry.
        idle(again::isFinishing);
        FragmentActivity own = Robolectric.buildActivity(TeamCreationActivity.class).setup().get();
        // The owner takes the job, and the instructions go to the owner's own address.
        own.findViewById(R.id.i_am_responsible_button).performClick();
        idle(() -> server.account("owen@example.com").instructionsSentTo().size() == 2);
        assertEquals("owen@example.com", server.account("owen@example.com").instructionsSentTo().get(1));
    }

    @Test
    public void fetchingTheAccountEndsByTheServersAnswerAndOfflineOffersARetry() throws Exception {
        signUp("fay@example.com", "pw");
        ActivityController<FetchingAccountActivity> fetching = Robolectric.buildActivity(FetchingAccountActivity.class).setup();
        // The screen starts on the fetching fragment and finishes with RESULT_OK once the account
        // answer arrives.
        assertTrue(fragment(fetching.get()) instanceof FetchingAccountFragment);
        run();
        assertTrue(fetching.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fetching.get()).getResultCode());

        // With no active network, the next fetching screen shows the offline error fragment.
        shadowOf(fetching.get().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        FetchingAccountActivity offline = Robolectric.buildActivity(FetchingAccountActivity.class).setup().get();
        run();
        idle(() -> fragment(offline) instanceof FetchingAccountOfflineErrorFragment);
        // The network is restored as connected Wi-Fi before the retry. With the period ended, the
        // retry finishes with RESULT_CANCELED.
        shadowOf(offline.getSystemService(android.net.ConnectivityManager.class)).setDefaultNetworkActive(true);
        shadowOf(offline.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        server.endPeriod("fay@example.com");
        offline.findViewById(R.id.retry_button).performClick();
        run();
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
    }

    @Test
    public void aTeamTrialsSharedDataComesBackAsPersonalAndTheAccountIsStoredAsPersonalAndReloads() throws Exception {
        helper().registrationForTrial(user("ola@example.com", "pw"), false);
        run();
        com.server.auditor.ssh.client.synchronization.api.models.ApiKey key = logInThroughService("ola@example.com", "pw");
        // The team trial is created from Java through runBlocking, and the bulk sync afterwards
        // fetches the account's new state.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> RetrofitHelper.getAuthSyncRestInterface(key)
                .postCreateTeamForTrial(new CreateTeamTrialRequest("Ops",
                Collections.singletonList(new TeamMemberInvite("mia@example.com"))), c));
        helper().startProfileAndBulkSync();
        run();
        GroupDBModel group = new GroupDBModel("Prod", null, null, null);
        // The group and host are marked shared before the full sync sends them.
        group.setShared(true);
        long groupId = SAFactory.getInstance().getGroupApiAdapter().postItem(group);
        HostDBModel host = new HostDBModel(new Host("web.example.com", "web", null, null, null,
                SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId), false), null, null);
        host.setShared(true);
        SAFactory.getInstance().getHostsApiAdapter().postItem(host);
        helper().startFullSync();
        run();
        server.endPeriod("ola@example.com");
        // commit writes synchronously, so the flag is in place before the downgrade screen is
        // built.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_team_owner", true).commit();

        FragmentActivity downgrade = Robolectric.buildActivity(DowngradeToPersonalActivity.class).setup().get();
        // The downgrade screen ends on its own. Afterwards the server plan is Free, the owner flag
        // is removed and no expired screen type is stored.
        idle(downgrade::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(downgrade).getResultCode());
        assertEquals("Free", server.account("ola@example.com").planType());
        assertFalse(TermiusStorage.getInstance().getPreferences().contains("key_is_team_owner"));
        assertNull(TermiusStorage.getInstance().getPreferences().getString("expired_screen_type", null));
        // The data taken back comes again on a reload.
        helper().reloadAllData(false);
        run();
        // One host: the shared host comes back as a personal one after the reload.
        assertEquals(1, SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void theFeaturesListShowsTheFeaturesAndItsCreateAccountButtonOpensTrialRegistration() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain host activity is used only to capture the intent the launcher starts, which then
        // builds the features screen.
        TermiusPremiumFeaturesListActivity.launch(host);
        Activity features = Robolectric.buildActivity(TermiusPremiumFeaturesListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(features.getWindow().getDecorView(), features.getString(R.string.termius_basic_features_header)));
        features.findViewById(R.id.create_account_button).performClick();
        Intent registration = shadowOf(features).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), registration.getComponent().getClassName());
        // The create-account button opens the log-in screen with the trial registration action.
        assertEquals("sa_action_registration_for_trial", registration.getAction());
    }

    // The plans screen as its companion's launchers open it.
    private static FragmentActivity plans(boolean trialExpired) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Companion state is static and outlives a single test, so the showing flag is reset
        // before each launch.
        TermiusTrialExpiredActivity.Companion.setScreenShowing(false);
        if (trialExpired) {
            TermiusTrialExpiredActivity.Companion.launchIfTrialExpired(host);
        } else {
            TermiusTrialExpiredActivity.Companion.launchForPlanSource(host,
                    com.server.auditor.ssh.client.utils.analytics.AvoEventTracker.ChoosePlanSource.values()[0]);
        }
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        FragmentActivity plans = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return plans;
    }

    private static Fragment fragment(FragmentActivity activity) {
        // The looper is idled first so pending fragment transactions are committed before the
        // first fragment is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    // Runs the main looper until the condition holds (the calls answer on other threads).
    private static void idle(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each advancing the looper 50 ms and sleeping 10 ms. The wait
        // therefore gives up after about 5 s of real time, which is 25 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition never met fails with this message.
        assertTrue("not reached in time", condition.getAsBoolean());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses.
        // setAccessible opens private fields for the read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
