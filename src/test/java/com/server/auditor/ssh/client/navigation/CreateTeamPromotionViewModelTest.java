/*
 * Drives the team-promotion wizard's view model against a view built as a dynamic proxy, recording
 * the name of every view method it calls. A fixed run of button clicks checks which call each
 * click reaches on the promo step and on the form step.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateTeamPromotionViewModelTest {

    @Test
    public void eachButtonSendsWhatTheStepItIsOnHandles() {
        List<String> steps = new ArrayList<>();
        // Every call on the view, whatever its method, lands in steps in call order, so the list
        // is the whole exchange between the view model and its view.
        CreateTeamPresenter.CreateTeamPromotionView view = (CreateTeamPresenter.CreateTeamPromotionView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CreateTeamPresenter.CreateTeamPromotionView.class},
                (proxy, method, args) -> steps.add(method.getName()));
        CreateTeamPromotionViewModel wizard = new CreateTeamPromotionViewModel();
        wizard.attachMainView(view, 7);
        // Try-again comes first, while the promo is showing, and the expected list has no entry
        // for it, so there it must reach no view method.
        wizard.onTryAgainClicked();
        wizard.onNextClicked();
        wizard.onDoneClicked();
        wizard.onBackClicked();
        wizard.onNextClicked();
        wizard.onBackClicked();
        wizard.onBackClicked();

        // The promo, the form, back to the promo, the form again, the promo, and its back closes;
        // retry and done aren't the promo's or the form's events.
        assertEquals(List.of("showSharingErrorStep", "showSharingProgressStep", "showSharingErrorStep",
                "showSharingProgressStep", "showSharingErrorStep", "onCancel"), steps);
    }
}
