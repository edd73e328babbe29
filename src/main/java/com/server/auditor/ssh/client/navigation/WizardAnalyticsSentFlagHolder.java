/*
 * Remembers which wizard analytics events have already been sent. Each mark method sends its event
 * at most once per instance. Equality, hash and text form all depend on the four flags.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WizardAnalyticsSentFlagHolder {

    /**
     * The mark methods only ever change these flags from false to true.
     */
    private boolean isWizardOpenedSent;
    private boolean isCreateTeamNameOpenedSent;
    private boolean isInviteMembersOpenedSent;
    private boolean isEmailsSent;

    public WizardAnalyticsSentFlagHolder(boolean isWizardOpenedSent, boolean isCreateTeamNameOpenedSent,
                                         boolean isInviteMembersOpenedSent, boolean isEmailsSent) {
        this.isWizardOpenedSent = isWizardOpenedSent;
        this.isCreateTeamNameOpenedSent = isCreateTeamNameOpenedSent;
        this.isInviteMembersOpenedSent = isInviteMembersOpenedSent;
        this.isEmailsSent = isEmailsSent;
    }

    // Each set bit of mask replaces the matching argument with false.
    public WizardAnalyticsSentFlagHolder(boolean isWizardOpenedSent, boolean isCreateTeamNameOpenedSent,
                                         boolean isInviteMembersOpenedSent, boolean isEmailsSent,
                                         int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : isWizardOpenedSent,
                (mask & 2) != 0 ? false : isCreateTeamNameOpenedSent,
                (mask & 4) != 0 ? false : isInviteMembersOpenedSent,
                (mask & 8) != 0 ? false : isEmailsSent);
    }

    public WizardAnalyticsSentFlagHolder() {
        // Mask 15 is 1|2|4|8, so all four flags are forced to false whatever the arguments are.
        this(false, false, false, false, 15, null);
    }

    public void markWizardOpenedSent() {
        // Only the first call sends the event; the flag is set before sending, and any later call
        // does nothing.
        if (!isWizardOpenedSent) {
            isWizardOpenedSent = true;
            AnalyticsTracker.getInstance().sendWizardOpenedEvent();
        }
    }

    public void markEmailsSent() {
        if (!isEmailsSent) {
            isEmailsSent = true;
            AnalyticsTracker.getInstance().sendEmailsSentEvent();
        }
    }

    public void markInviteMembersOpenedSent() {
        if (!isInviteMembersOpenedSent) {
            isInviteMembersOpenedSent = true;
            AnalyticsTracker.getInstance().sendInviteMembersOpenedEvent();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof WizardAnalyticsSentFlagHolder) {
            WizardAnalyticsSentFlagHolder other = (WizardAnalyticsSentFlagHolder) o;
            // The mark methods change these fields, so an instance's equality and hash change
            // after a mark. Don't keep one as a key in a hash-based collection while marking it.
            return isWizardOpenedSent == other.isWizardOpenedSent
                    && isCreateTeamNameOpenedSent == other.isCreateTeamNameOpenedSent
                    && isInviteMembersOpenedSent == other.isInviteMembersOpenedSent
                    && isEmailsSent == other.isEmailsSent;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hash example for flags (true, false, true, false): 1, then 1*31+0=31, then 31*31+1=962,
        // then 962*31+0=29822.
        int result = isWizardOpenedSent ? 1 : 0;
        result = result * 31 + (isCreateTeamNameOpenedSent ? 1 : 0);
        result = result * 31 + (isInviteMembersOpenedSent ? 1 : 0);
        result = result * 31 + (isEmailsSent ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WizardAnalyticsSentFlagHolder(isWizardOpenedSent=" + isWizardOpenedSent
                + ", isCreateTeamNameOpenedSent=" + isCreateTeamNameOpenedSent
                + ", isInviteMembersOpenedSent=" + isInviteMembersOpenedSent
                + ", isEmailsSent=" + isEmailsSent + ")";
    }
}
