/*
 * Declares the presenter for a premium plans and pricing screen and the four views it can drive. A
 * screen attaches its views through the attach methods. It then forwards lifecycle calls, pager
 * movement, button clicks and activity results. The presenter answers through the views: setting
 * prices, colours and the current page on PlansView, or opening the billing page and finishing on
 * MainScreenView. TeamExpiredPlanView shows a team's shared groups and members, each with its own
 * progress, error and hide calls.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.billing.SubscriptionPresenter;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.List;

public interface PremiumPricePresenter {
    /**
     * showPlansList and appPreferences are supplied once, together with the main view, at attach
     * time.
     */
    void attach(MainScreenView mainScreenView, boolean showPlansList, AppPreferences appPreferences);

    void attachPlanView(PlansView plansView);

    void attachPriceView(PriceHeaderView priceHeaderView);

    void attachTeamExpiredView(TeamExpiredPlanView teamExpiredPlanView);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCloseClicked();

    void onContinueClicked();

    void onLastSlideReached(int index);

    void onNextClicked();

    /**
     * Parameters match ViewPager2's OnPageChangeCallback.onPageScrolled: page position, offset
     * fraction and offset in pixels.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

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

    /**
     * Carries the currency and four price strings. PlansView.setPrices takes the same five strings
     * in the same order, while PriceHeaderView.setPrices takes only the currency and
     * yearlyMonthlyPrice.
     */
    void setBillingPrices(SubscriptionPresenter subscriptionPresenter, String currency, String monthlyPrice, String yearlyMonthlyPrice, String yearlyPrice, String monthlyYearlyPrice);

    public interface MainScreenView {
        void openBillingPage();

        void showPremiumConfirmDialog();

        void showSwitchToBasicDialog();

        void showSwitchToPremiumDialog();

        void openFetchingAccount();

        void openDowngradeScreen(int requestCode);

        void finishCancelled();

        void finishSuccessfully();
    }

    public interface PlansView {
        void setLightStatusBar(boolean isLightStatusBar);

        void setPrices(String currency, String monthlyPrice, String yearlyMonthlyPrice, String yearlyPrice, String monthlyYearlyPrice);

        void setupPager(List<PlanSlide> pages, int lastIndex);

        void setupBilling(List<PlanSlide> pages, int currentIndex);

        void setHeaderTextColor(int color);

        void setHeaderTitle(String text);

        void setBottomSheetBackgroundColor(int color);

        void setCurrentPage(int position);

        void setTabShadowColor(int color);

        void setBottomSheetShadowColor(int color);

        void setPagerBackgroundColor(int color);

        void setTabBackgroundColor(int color);

        void showBasicPlan();

        void showBasicWarning();

        void hideBasicWarning();

        void showBasicPlanWithWarning();

        void showPlanState(boolean isShowRestoreButton, boolean isShowBackButton);

        void showCreateTeamPlan();

        void showManageTeamPlan();

        void showRestoreSubscription();

        void showAlreadyPurchased();

        /**
         * Each tab-class getter returns a Fragment class rather than an instance, the same kind of
         * value PlanSlide stores.
         */
        Class<? extends Fragment> getTrialTabClass();

        Class<? extends Fragment> getBasicTabClass();

        Class<? extends Fragment> getPremiumTabClass();

        Class<? extends Fragment> getTeamTabClass();

        void showPremiumPlan(boolean isShowRestoreButton);

        void hidePremiumWarning();

        void showPremiumWarning();
    }

    public interface PriceHeaderView {
        void onReady();

        void setPrices(String currency, String yearlyMonthlyPrice);
    }

    public interface TeamExpiredPlanView {
        void hideSharedGroupsList();

        void hideSharedGroupsProgress();

        void hideSharedGroupsSubtitle();

        void hideTeamMembersList();

        void hideTeamMembersSubtitle();

        void hideThankYouText();

        void hideTeamMembersProgress();

        void setupLists();

        /**
         * Groups and members each come with their own progress, error and hide calls, so the two
         * lists load and fail independently.
         */
        void showGroups(List<GroupItem> list);

        void showMembers(List<MemberItem> list);

        void showPricePlan();

        void showSharedGroupsError();

        void showSharedGroupsProgress();

        void showTeamMembersError();

        void showTeamMembersProgress();
    }
}
