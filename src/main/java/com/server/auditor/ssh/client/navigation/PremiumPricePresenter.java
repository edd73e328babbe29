package com.server.auditor.ssh.client.navigation;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.billing.SubscriptionPresenter;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.List;

/**
 * Presenter of the plans and pricing screens. Each attach method hands it one of the view
 * interfaces below, which it then drives.
 */
public interface PremiumPricePresenter {
    void attach(MainScreenView mainScreenView, boolean z2, AppPreferences appPreferences);

    void attachPlanView(PlansView plansView);

    void attachPriceView(PriceHeaderView priceHeaderView);

    void attachTeamExpiredView(TeamExpiredPlanView teamExpiredPlanView);

    /**
     * Uses the same argument order as Activity.onActivityResult: request code, result code, then
     * data.
     */
    void onActivityResult(int i2, int i3, Intent intent);

    void onCloseClicked();

    void onContinueClicked();

    void onLastPageReached(int i2);

    void onNextClicked();

    /**
     * Mirrors the pager's page scroll callback: position, offset fraction within the page, then
     * offset in pixels.
     */
    void onPageScrolled(int i2, float f2, int i3);

    void onPause();

    void onPlansRefreshed();

    void onPreviousClicked();

    void onResume();

    void onSkipTrialClicked();

    void onSlidesReset();

    void onTeamOwnerBackPressed();

    void onTrialOwnerRetry();

    void onTrialPromoDismissed();

    void onUpgradeClicked();

    void setBillingPrices(SubscriptionPresenter subscriptionPresenter, String str, String str2, String str3, String str4, String str5);

    public interface MainScreenView {
        void closeScreen();

        void showProgress();

        void hideProgress();

        void initViews();

        void setCurrentPage(int i2);

        void showNextButton();

        void hideNextButton();

        void openSignUp();
    }

    /**
     * Fragment classes come from the view through the getters below, and PlanSlide holds one such
     * class per slide.
     */
    public interface PlansView {
        void showProgress();

        Class<? extends Fragment> getTeamPlanFragmentClass();

        void hideProgress();

        Class<? extends Fragment> getProPlanFragmentClass();

        void showError();

        void setPrices(String str, String str2, String str3, String str4, String str5);

        void setPhoneSlides(List<PlanSlide> list, int i2);

        void setStatusBarLight(boolean z);

        void setNavigationButtonsVisible(boolean z, boolean z2);

        void setTabletSlides(List<PlanSlide> list, int i2);

        void setSkipTrialVisible(boolean z);

        void setPageBackgroundColor(int i2);

        void closeScreen();

        void setPageTextColor(int i2);

        void showMessage(String str);

        void openNextSlide();

        void setCurrentSlide(int i2);

        void setPageShadowColor(int i2);

        Class<? extends Fragment> getTrialFragmentClass();

        void setBottomBackgroundColor(int i2);

        Class<? extends Fragment> getFreePlanFragmentClass();

        void setContentBackgroundColor(int i2);

        void openPreviousSlide();

        void setBottomShadowColor(int i2);

        void openTeamSettings();

        void openLogin();

        void openSupport();

        void startPurchase();
    }

    public interface PriceHeaderView {
        void initViews();

        void setPrice(String str, String str2);
    }

    /**
     * Expired team plan screen, with separate owner and member layouts and empty states for
     * members and shared groups.
     */
    public interface TeamExpiredPlanView {
        void showLoading();

        void hideLoading();

        void showOwnerLayout();

        void showMemberLayout();

        void showError();

        void showNoMembers();

        void showNoGroups();

        void closeScreen();

        void initViews();

        void openBilling();

        void showMembers(List<MemberItem> list);

        void showSharedGroups(List<GroupItem> list);

        void openTeam();

        void showRetry();

        void hideRetry();
    }
}
