package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.CheckUsernameBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.request.DeviceChangeStatus;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;

import retrofit2.Response;

public class AccountJobsTest extends ServerTestBase {

    @Test
    public void registeredUserLogsInAndGetsKeyPlanAndKeys() throws Exception {
        assertTrue(RetrofitHelper.getRegularSyncRestInterface()
                .checkUserName(new CheckUsernameModel("ann@example.com")).execute().body().getResult());
        ApiKey apiKey = signUp("ann@example.com", "secret one");
        TermiusStorage storage = TermiusStorage.getInstance();
        assertEquals("ann@example.com", storage.getApiKey().getUsername());
        assertNotNull(storage.getPersonalPrivateKey());
        assertTrue(storage.isEncryptionEnabled());
        assertEquals("Pro", logIn("ann@example.com", "secret one").body().getUserPlanModel().getPlanType());
        assertNotNull(logIn("ann@example.com", "secret one").body().getApiKey().getPersonalKeySet());
        assertNotNull(apiKey.getAuthorization());
    }

    @Test
    public void wrongPasswordComesBackAsTheServersError() throws Exception {
        register("bob@example.com", "right");
        Response<AuthResponseModel> response = logIn("bob@example.com", "wrong");
        assertEquals(401, response.code());
        assertTrue(response.errorBody().string().contains("Unable to log in"));
    }

    @Test
    public void twoFactorAccountAnswers487UntilTheCodeIsSent() throws Exception {
        register("cat@example.com", "pw");
        server.setTwoFactorCode("cat@example.com", "424242");
        assertEquals(487, logIn("cat@example.com", "pw").code());
        UserAuthModel auth = new UserAuthModel("cat@example.com", hash("pw"));
        auth.setAuthyToken("424242");
        assertEquals(200, RetrofitHelper.getAuthSyncRestInterface().deviceAuth(auth).execute().code());
    }

    @Test
    public void takenNameComesBackAsTheUsernameError() throws Exception {
        register("dan@example.com", "pw");
        SyncRestInterface rest = RetrofitHelper.getRegularSyncRestInterface();
        Response<Void> again = rest.postUser(new User("dan@example.com", "a", "a", "", "", "", "", "")).execute();
        assertEquals(400, again.code());
        RegistrationBadRequest error = RetrofitHelper.getRetrofit().<RegistrationBadRequest>responseBodyConverter(
                RegistrationBadRequest.class, new Annotation[0]).convert(again.errorBody());
        assertEquals("A user with that email already exists.", error.getUsernameError());
        Response<?> check = rest.checkUserName(new CheckUsernameModel("dan@example.com")).execute();
        assertEquals("A user with that email already exists.", RetrofitHelper.getRetrofit()
                .<CheckUsernameBadRequest>responseBodyConverter(CheckUsernameBadRequest.class, new Annotation[0])
                .convert(check.errorBody()).getUsernameError());
    }

    @Test
    public void trialRegistrationMakesATrialAccount() throws Exception {
        assertEquals(201, RetrofitHelper.getRegularSyncRestInterface()
                .postTrialUser(new UserTrial("eve@example.com", hash("pw"), hash("pw"), true)).execute().code());
        assertEquals("Trial", logIn("eve@example.com", "pw").body().getUserPlanModel().getPlanType());
    }

    @Test
    public void resetPasswordAnswersAsTheServerDoes() throws Exception {
        register("fay@example.com", "pw");
        SyncRestInterface rest = RetrofitHelper.getRegularSyncRestInterface();
        assertEquals(204, rest.postPasswordReset(new User("fay@example.com", null, null, null, null, null, null, null)).execute().code());
        assertEquals(400, rest.postPasswordReset(new User("nobody@example.com", null, null, null, null, null, null, null)).execute().code());
    }

    @Test
    public void profileSettingsEmailAndDevice() throws Exception {
        ApiKey key = signUp("gus@example.com", "pw");
        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface(key);
        BulkAccountResponse profile = rest.getBulkAccount().execute().body();
        assertEquals("Pro", profile.getAccount().getPlanType());
        assertNotNull(profile.getAccount().getCurrentPeriod().getUntil());
        assertFalse(profile.getAccount().getTeam());
        assertFalse(profile.getAccount().isEmailConfirmed());

        TermiusStorage.getInstance().getPreferences().edit().putString("terminal_style_setting", "dark").commit();
        assertEquals(204, rest.putSettings(new SASettings(RuntimeEnvironment.getApplication())).execute().code());
        TermiusStorage.getInstance().getPreferences().edit().remove("terminal_style_setting").commit();
        rest.getMobileSettings().execute().body().apply(RuntimeEnvironment.getApplication());
        assertEquals("dark", TermiusStorage.getInstance().getPreferences().getString("terminal_style_setting", null));

        assertEquals(204, rest.getEmailConfirmation().execute().code());
        assertTrue(rest.getAccountProfile().execute().body().isEmailConfirmed());

        MobileDevice device = new MobileDevice();
        device.setToken("device-1");
        device.setActive(new DeviceChangeStatus(false).isActive());
        assertEquals(204, rest.putDeviceActivationStatus(device).execute().code());
        assertFalse(server.account("gus@example.com").device("device-1").get("is_active").getAsBoolean());
    }

    @Test
    public void changeEmailWithTheTwoFactorAnswer() throws Exception {
        ApiKey key = signUp("hal@example.com", "pw");
        server.setTwoFactorCode("hal@example.com", "1111");
        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(key);
        ChangeEmailModel model = new ChangeEmailModel("hal2@example.com", hash("pw"), null);
        Response<Void> first = rest.postChangeEmail(model).execute();
        assertEquals(487, first.code());
        assertTrue(first.errorBody().string().contains("is_authy_code_required"));
        model.setAuthyToken("1111");
        assertEquals(204, rest.postChangeEmail(model).execute().code());
        assertEquals(487, logIn("hal2@example.com", "pw").code());
    }
}
