/*
 * Declares the presenter contract for a team-creation flow and the view interfaces its screens
 * implement. Screens forward clicks and edits to the presenter's click and input methods. The
 * presenter drives the screens back through their show and bindViews calls. In the fragments
 * shown, the presenter is the activity-scoped view model cast to this interface, so every screen
 * of one activity talks to the same instance.
 */
package com.server.auditor.ssh.client.navigation;

import java.util.List;

public interface CreateTeamPresenter {
    void addInvite(String email);

    void addInviteRow();

    void bindInvitesView(CreateTeamView createTeamView);

    void onBackClicked();

    void onCloseClicked();

    void onDismissClicked();

    void onEditEmailsClicked();

    void onNextClicked();

    void onSkipClicked();

    void onTeamNameChanged(String name);

    void onTryAgainClicked();

    void onCancelClicked();

    void onDoneClicked();

    void removeInvite(int index);

    /**
     * CreateTeamView offers required-field and clear-error calls for both the team name and the
     * member emails, which are the outcomes a validation can report.
     */
    void validateFields();

    public interface BackCallback {
        void bindViews();
    }

    public interface CreateTeamView {
        void setupViews();

        void showTeamName(String name);

        void showEnteredEmails(List<MemberItem> list);

        void clearMemberInput();

        void clearTeamNameError();

        void showTeamNameRequired();

        void clearMemberEmailError();

        void showMemberEmailRequired();

        void showAtLeastOneEmailRequired();
    }

    /**
     * The wizard's activity: shows each step's screen and ends the wizard.
     */
    public interface CreateTeamPromotionView {
        void showSharingErrorStep();

        void showSharingProgressStep();

        void showSharingSuccessStep();

        void showSharingRetryStep();

        void showTeamCreationStep();

        void showSharingOptionsStep();

        void showSharingConfirmStep();

        void onGroupMoved(long groupId);

        void onCancel();
    }

    public interface ErrorCallback {
        void bindViews();
    }

    /**
     * Implemented by TeamCreationFragment, where showFailedEmails works only after bindViews has
     * created the list adapter.
     */
    public interface NotSentCallback {
        void bindViews();

        void showFailedEmails(List<MemberItem> list);
    }

    /**
     * Implemented by SharingConfirmFragment, whose retry and close buttons call onTryAgainClicked
     * and onCloseClicked.
     */
    public interface OopsErrorCallback {
        void bindViews();
    }

    /**
     * Implemented by SharingErrorFragment, which wires its next and back buttons to onNextClicked
     * and onBackClicked.
     */
    public interface PromoCallback {
        void bindViews();
    }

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
        void onReady();

        void setTitleText(int textId);
    }
}
