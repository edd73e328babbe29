/*
 * Forwards app events to AvoEventTracker, either through its typed track methods or as named
 * Mixpanel events and user properties through its MixpanelWrapper. The tracker keeps no state of
 * its own; the one instance only groups the calls, and init sets AvoEventTracker up for the PROD
 * environment with the given context. Properties built as JSONObject are caught on JSONException
 * and logged through Timber, so a failed property never reaches the caller.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The app's analytics: events go through AvoEventTracker to Mixpanel.
 */
public final class AnalyticsTracker {

    /**
     * Made on the first getInstance call and kept for the process.
     */
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * synchronized, so two threads calling at once can't each make an instance.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void init(Context context) {
        AvoEventTracker.initialize(context, AvoEventTracker.BuildEnvironment.PROD);
    }

    /**
     * Stores the variant as a user property named after its experiment (EXP_1_BASELINE is stored
     * under EXP_1).
     */
    public void trackExperimentOption(AvoEventTracker.ExperimentVariant variant) {
        String name = variant.name();
        try {
            // The key is the name up to its second underscore: for EXP_1_BASELINE the first '_' is
            // at 3, the next one from 4 on is at 5, so substring(0, 5) gives EXP_1. A name needs
            // two underscores, else indexOf gives -1 and substring throws. The value is the
            // variant's toString().
            AvoEventTracker.MixpanelWrapper.setUserProperties(
                    new JSONObject().put(name.substring(0, name.indexOf('_', name.indexOf('_') + 1)), variant.toString()));
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    public void trackKeyPairCreated() {
        AvoEventTracker.trackPersonalKeySetGenerated();
    }

    public void trackTeamKeyCreated() {
        AvoEventTracker.trackTeamPrivateKeyGenerated();
    }

    public void trackTeamMemberKeyPulled() {
        AvoEventTracker.trackTeamPrivateKeyAdopted();
    }

    // Sends the queued events now.
    public void sendEvents() {
        // flush() asks the Mixpanel instance to upload its queue at once instead of waiting for
        // its own schedule.
        AvoEventTracker.MixpanelWrapper.getMixpanel().flush();
    }

    public void trackGroupCreated() {
        AvoEventTracker.trackNewGroupCreated();
    }

    // A new user starts: the events sent so far stay with the one before.
    public void reset() {
        AvoEventTracker.MixpanelWrapper.identifyUser();
    }

    public void setUserId(String userId) {
        AvoEventTracker.MixpanelWrapper.identify(userId);
    }

    public void setTeamId(int teamId) {
        try {
            AvoEventTracker.MixpanelWrapper.setUserProperties(new JSONObject().put("team_id", teamId));
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    // The account left its team.
    public void resetTeam() {
        try {
            // JSONObject.NULL, not Java null, so the key is sent with an empty value rather than
            // dropped from the object.
            AvoEventTracker.MixpanelWrapper.setUserProperties(new JSONObject().put("team_id", JSONObject.NULL));
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    public void trackGroupShared() {
        AvoEventTracker.trackGroupShared();
    }

    public void trackSharingStarted() {
        // Sent by its event name through the wrapper, with no properties.
        AvoEventTracker.MixpanelWrapper.trackEvent("Sharing Started", new JSONObject());
    }

    // The create-a-team wizard's steps.
    public void sendWizardOpenedEvent() {
        AvoEventTracker.MixpanelWrapper.trackEvent("Create Team Wizard Opened", new JSONObject());
    }

    public void sendInviteMembersOpenedEvent() {
        AvoEventTracker.MixpanelWrapper.trackEvent("Create Team Invite Members Opened", new JSONObject());
    }

    public void sendEmailsSentEvent() {
        AvoEventTracker.MixpanelWrapper.trackEvent("Create Team Emails Sent", new JSONObject());
    }

    public void trackLoginSuccess(AvoEventTracker.App app, String email, Bundle data) {
        // The plan is read under UserPlanModel's class name; a missing plan, or any plan type
        // other than "Trial", is reported as FREE.
        UserPlanModel plan = data.getParcelable(UserPlanModel.class.getName());
        // The email is passed as both the first and the third argument.
        AvoEventTracker.trackUserLogin(email, app, email, plan != null && "Trial".equals(plan.getPlanType())
                ? AvoEventTracker.Plan.TRIAL : AvoEventTracker.Plan.FREE);
    }

    public void sendHibpCheckResult(AvoEventTracker.LeakedState leaked) {
        AvoEventTracker.trackPasswordCheckedWithHibp(leaked);
    }

    // The screen a registration started from: the welcome screen unless a premium feature asked.
    public AvoEventTracker.EntrySource mapFeatureType(int featureType) {
        // Only featureType 109 maps to WELCOME_SCREEN; every other value, including unknown ones,
        // gives TRY_PREMIUM.
        return featureType == 109 ? AvoEventTracker.EntrySource.WELCOME_SCREEN : AvoEventTracker.EntrySource.TRY_PREMIUM;
    }

    public void sendRegistrationEvent(String email, AvoEventTracker.EntrySource source, boolean withGoogle) {
        // withGoogle picks GOOGLE_AUTH over EMAIL; the fourth argument is always null and the
        // source always GOOGLE_PLAY.
        AvoEventTracker.trackTrialStarted(email, source, withGoogle ? AvoEventTracker.AuthMethod.GOOGLE_AUTH
                : AvoEventTracker.AuthMethod.EMAIL, null, AvoEventTracker.Source.GOOGLE_PLAY);
    }

    public void sendImportEvent(AvoEventTracker.ImportSource source) {
        AvoEventTracker.trackImportStarted(source);
    }

    // The plans, trial and team-creation screens' events.
    public void trackPeriodSelected(AvoEventTracker.Period period) {
        try {
            // The period goes out as its toString() under the key "period".
            AvoEventTracker.MixpanelWrapper.trackEvent("Period Selected", new JSONObject().put("period", period.toString()));
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    public void trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason reason) {
        AvoEventTracker.trackPurchaseDismissed(reason);
    }

    public void trackChoosePlanOpened(AvoEventTracker.ChoosePlanSource source) {
        AvoEventTracker.trackChoosePlanScreenOpened(source);
    }

    public void reportCreateTeamClicked() {
        AvoEventTracker.trackCreateNewTeamButtonPressed();
    }

    public void trackTrialSlidesFinished() {
        AvoEventTracker.MixpanelWrapper.trackEvent("Trial Slides Finished", new JSONObject());
    }

    public void trackInvitedByOwner(AvoEventTracker.InvitedByOwner byOwner) {
        AvoEventTracker.trackTeamInvitationSent(byOwner);
    }
}
