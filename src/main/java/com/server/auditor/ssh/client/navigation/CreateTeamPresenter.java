package com.server.auditor.ssh.client.navigation;

import java.util.List;

/**
 * Presenter of the team creation flow. Screens bind themselves to it and forward clicks, and it
 * reports back through the callback interfaces below.
 */
public interface CreateTeamPresenter {
    void addInvite(String str);

    void addInviteRow();

    void bindInvitesView(CreateTeamView createTeamView);

    void onBackClicked();

    void onCloseClicked();

    void onDismissClicked();

    void onEditEmailsClicked();

    void onLearnMoreClicked();

    void onNextClicked();

    void onSkipClicked();

    void onTeamNameChanged(String str);

    void onTryAgainClicked();

    /**
     * Takes the position of the invite row to drop.
     */
    void removeInvite(int i2);

    void validateFields();

    /**
     * None of the fragments shown call bindViews on themselves. They register and leave the call
     * to the object they registered with.
     */
    public interface BackCallback {
        void bindViews();
    }

    public interface CreateTeamView {
        void showProgress();

        void hideProgress();

        void showTeamNameError();

        void hideTeamNameError();

        void enableNextButton();

        void bindViews();

        void setTeamName(String str);

        void showMembers(List<MemberItem> list);

        void disableNextButton();
    }

    public interface ErrorCallback {
        void bindViews();
    }

    public interface NotSentCallback {
        void bindViews();

        void showFailedEmails(List<MemberItem> list);
    }

    public interface OopsErrorCallback {
        void bindViews();
    }

    public interface PromoCallback {
        void bindViews();
    }

    /**
     * Outcomes of team creation and invite sending, plus the flow's navigation actions.
     */
    public interface PromoPresenterActions {
        void onTeamCreated(long j2);

        void onDismissClicked();

        void onInvitesSent();

        void onLearnMoreClicked();

        void onTeamCreationFailed();

        void onNextClicked();

        void onInvitesFailed();

        void onCloseClicked();

        void onEditEmailsClicked();
    }

    public interface TitleView {
        void bindViews();

        void updateTitle(int i2);
    }
}
