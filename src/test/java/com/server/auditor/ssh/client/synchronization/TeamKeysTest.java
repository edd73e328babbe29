/*
 * Follows a team key from owner to member across two simulated devices. The owner creates a team
 * that invites the member, and the member's membership check then reports true. Key generation as
 * an owner yields the owner's sealed team key. The test opens that key, seals it again for the
 * member's public key and posts it. On a fresh device the member generates keys, which takes in
 * the team key, and encrypts with it. The owner's keys must then decrypt the result. makeKeys logs
 * in and blocks until key generation reports back.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionApiHelper;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest;
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMembersResponse;
import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.KeyPair;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import retrofit2.Response;

public class TeamKeysTest extends ServerTestBase {

    @Test
    public void teamMembershipAndTheTeamKeyGoFromOwnerToMember() throws Exception {
        signUp("member@example.com", "pw");
        // Read now, while the member's keys are in storage, because the steps that follow run as
        // the owner on another device.
        byte[] memberPublic = TermiusStorage.getInstance().getPersonalPublicKey();
        newDevice();

        // The owner makes a team that invites the member; the member is then in a team.
        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface(signUp("owner@example.com", "pw"));
        // runBlocking calls the suspending Retrofit methods from the test thread, passing in the
        // continuation c that the lambda receives.
        Response<BulkAccountResponse> created = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> rest.postCreateTeamForTrial(new CreateTeamTrialRequest("Ops",
                        Collections.singletonList(new TeamMemberInvite("member@example.com"))), c));
        assertTrue(created.body().getTeam().isOwner());
        TeamMembersResponse members = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> rest.requestTeamMembersAndInvites(100, 0, c));
        assertEquals("member@example.com", members.getResults().get(0).getEmail());
        // The membership check uses the member's email and hashed password and reports the result
        // under "bundle_is_team_member".
        helper().startTeamMembershipChecking(new UserAuthModel("member@example.com", hash("pw")));
        assertTrue(run().getBoolean("bundle_is_team_member"));

        // Keys again as the owner: the team key is made and posted.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_team_owner", true).commit();
        makeKeys("owner@example.com");
        TermiusStorage storage = TermiusStorage.getInstance();
        KeyPair owner = new KeyPair(storage.getPersonalPublicKey(), storage.getPersonalPrivateKey());
        byte[] ownerSealed = storage.getEncryptedTeamKey();
        // The owner seals the team key for the member, as the key exchange does.
        byte[] teamKey = Crypto.Systems.FromKeyPair(owner).decrypt(ownerSealed);
        // Pairs the member's public key with the owner's private key, so the team key is sealed
        // for the member.
        byte[] forMember = Crypto.Systems.FromKeyPair(new KeyPair(memberPublic, owner.getPrivateKey())).encrypt(teamKey);
        EncryptionApiHelper api = new EncryptionApiHelper();
        api.setApiKey(storage.getApiKey());
        // The server answers 201 when it accepts the member's sealed copy.
        assertEquals(201, api.postTeamKey(new NewEncryptedEncryptionKey("member@example.com",
                Base64.encodeToString(forMember, Base64.DEFAULT))).getCode());

        // The member logs in, pulls the team key and encrypts with it; the owner's key opens it.
        newDevice();
        makeKeys("member@example.com");
        byte[] cipher = new EncryptionHelper().encryptWithTeamMemberKey("shared host".getBytes());
        // ForMember builds a system from the owner's pair and sealed key; opening the member's
        // ciphertext with it proves that both use the same team key.
        assertArrayEquals("shared host".getBytes(), Crypto.Systems.ForMember(owner, ownerSealed).decrypt(cipher));
    }

    /**
     * Logs in as the given user and stores the API key before generateEncryption runs, then blocks
     * until one callback fires. Success sets "stored"; failure stores the error string, which then
     * shows in the failed assertion.
     */
    private static void makeKeys(String email) throws Exception {
        ApiKey apiKey = logIn(email, "pw").body().getApiKey();
        TermiusStorage.getInstance().setApiKey(apiKey);
        AtomicReference<String> result = new AtomicReference<>();
        new EncryptionHelper().generateEncryption(apiKey, hash("pw"), () -> result.set("stored"), result::set);
        await(result);
        assertEquals("stored", result.get());
    }
}
