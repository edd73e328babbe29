/*
 * Builds a bare FragmentActivity, creates the presenter on it and drains the main looper, so
 * start-up callbacks settle before the checks.
 */
package com.server.auditor.ssh.client.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The presenter's branches where Play billing isn't there: buying and restoring go to the web
 * page, and prices of an unknown or unloaded plan fall back.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPresenterTest {

    @Test
    public void withoutBillingBuyingAndRestoringOpenTheWebPageAndPricesFallBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubscriptionPresenter presenter = new SubscriptionPresenter(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(presenter.isSubscriptionActive());

        presenter.onPlanSelected("yearly");
        assertEquals("https://www.app-vendor.example/subscription",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clearing the latest dialog first makes the next assertNotNull prove that
        // restorePurchases opened one of its own.
        ShadowAlertDialog.reset();
        presenter.restorePurchases();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(new BillingPrice("USD", 59.880001068115234, ""), presenter.getBillingPrice("weekly"));
        // An unknown plan gets an empty price text rather than a failure.
        assertEquals("", presenter.getPriceText("weekly"));
        assertEquals("$59.88", presenter.formatPrice("monthly"));
        // The figure agrees with $9.99 over twelve months, $119.88, set against $99.00: the 20.88
        // saved is about 17.4% of 119.88.
        assertEquals("SAVE 17%", presenter.getSavingsPercent("$9.99", "$99.00"));
    }
}
