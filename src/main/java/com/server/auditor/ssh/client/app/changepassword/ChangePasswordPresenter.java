/*
 * Drives an account password change as a chain of sync-manager round trips: retrieve all history,
 * regenerate crypto specs, re-derive the keys from the current password, then send a change
 * request carrying both hex-encoded passwords and the local non-shared items that convert to API
 * form. The presenter registers itself as a sync listener for the run and routes each reply by its
 * "bundle_action" value. Keys and salts are snapshotted at the start so a failed or cancelled
 * request can put them back. A 487 reply that asks for an auth code sets up a two-factor dialog
 * whose token resends the request, and finishWithResult unregisters before reporting a code
 * through ResultCallback.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HexEncoder;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.encryption.ModelDecryptor;
import com.server.auditor.ssh.client.encryption.callbacks.KeyStoredCallback;
import com.server.auditor.ssh.client.crypto.keys.KeyHelper;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.database.adapters.AdapterInterface;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorPresenter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest;
import com.server.auditor.ssh.client.utils.dialogs.DialogBuilderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Keeps one run's state in fields, so starting a second run on the same instance overwrites the
 * first run's passwords, callback and snapshot.
 */
public class ChangePasswordPresenter implements SyncCallbackResultReceiver {
    /**
     * These four fields are the snapshot taken when a run starts; storeKeysAndFinish writes them
     * back when the request fails or the auth-code prompt is abandoned.
     */
    private SecretKey cryptoKey;
    private SecretKey hmacKey;
    private String salt;
    private String hmacSalt;

    /**
     * Replaced by a new dialog each time a reply asks for an auth code; the success path and the
     * token listener drive its loading state.
     */
    private TwoFactorPresenter twoFactorDialog;

    private Context context;

    private ResultCallback listener;

    private String currentPassword;
    private String newPassword;
    private final ModelDecryptor modelSaver =
            new ModelDecryptor(new HistoryCommandDecryptor(new EncryptionHelper()));
    /**
     * True from building the auth-code dialog until a token is submitted; the dialog's cancel
     * listener uses it to choose between rollback and a plain finish.
     */
    private boolean authCodeRequested;

    /**
     * Receives the reply status from the sync manager, or Activity.RESULT_CANCELED when an auth
     * code is requested or its dialog is cancelled.
     */
    public interface ResultCallback {
        void onResult(int code);
    }

    /**
     * The dialog is built up front so handleChangePasswordResponse can toggle it even on runs that
     * never ask for an auth code.
     */
    public ChangePasswordPresenter(Context context) {
        this.context = context;

        twoFactorDialog = new TwoFactorPresenter(context);

        TermiusStorage.getInstance();
    }

    public void startPasswordChange(String currentPassword, String newPassword,
                                    ResultCallback listener) {
        // Registers before any request is sent, so the first reply, from the history request, has
        // a receiver.
        registerListener();
        this.listener = listener;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        // Salts and, through loadCryptoKeys, keys are copied here, before crypto specs are
        // regenerated, so they hold the pre-change values for rollback.
        salt = termiusStorage.getSalt();
        hmacSalt = termiusStorage.getHmacSalt();

        loadCryptoKeys();

        // First step of the chain; its reply arrives as action_retrieve_all_history and continues
        // in onHistoryRetrieved.
        SAFactory.getInstance().getSyncManager().retrieveAllHistory();
    }

    private void loadCryptoKeys() {
        cryptoKey = TermiusStorage.getInstance().getCryptoKey();
        hmacKey = TermiusStorage.getInstance().getHmacKey();
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        // Replies with no action, or an action not listed below, are ignored.
        String actionAfterResponse = resultData.getString("bundle_action");

        if (actionAfterResponse != null) {
            switch (actionAfterResponse)
            {
                case "action_change_password":
                    handleChangePasswordResponse(resultCode, resultData);
                    break;
                case "action_regenerate_crypto_specs":
                    onCryptoSpecsRegenerated(resultCode);
                    break;
                case "action_retrieve_all_history":
                    onHistoryRetrieved(resultCode);
                    break;
            }
        }
    }

    private void handleChangePasswordResponse(int resultCode, Bundle resultData) {
        twoFactorDialog.setLoading(false);
        // 200 and 201 count as success; -1 (no answer) goes to the rollback below.
        if (resultCode == 201 || resultCode == 200) {
            twoFactorDialog.dismiss();
            // The returned key takes the username of the key now in storage before it replaces it;
            // without a returned key the stored one stays.
            ApiKey apiKey = resultData.getParcelable("bundle_api_key");
            if (apiKey != null) {
                KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
                apiKey.setUsername(TermiusStorage.getInstance().getApiKey().getUsername());
                KeyHelper.ApiKeyCrypto.saveApiKey(storage, apiKey);
            }
            TermiusStorage.getInstance().setLoggedIn(true);
            TermiusStorage.getInstance().setSyncToken(null);
            SAFactory.getInstance().getSyncManager().getUserProfile();
            finishWithResult(resultCode);
        } else {
            handleErrorResponse(resultCode, resultData.getString("bundle_error_body"));
        }
    }

    /**
     * Unregisters first, so no later sync reply reaches this presenter once the result is out; a
     * null callback, as left by detachListener, just skips the report.
     */
    void finishWithResult(int resultCode) {
        unregisterListener();
        if (listener != null) {
            listener.onResult(resultCode);
        }
    }

    /**
     * Any code but 200 ends the run here, before the stored keys have been cleared, so no snapshot
     * is restored.
     */
    private void onHistoryRetrieved(int resultCode) {
        if (resultCode == 200) {
            SAFactory.getInstance().getSyncManager().regenerateCryptoSpec();
        } else {
            finishWithResult(resultCode);
        }
    }

    private void onCryptoSpecsRegenerated(int resultCode) {
        final ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        // Needs both a 200 reply and a stored API key; otherwise the run ends with the reply code
        // and no rollback.
        if (resultCode == 200 && apiKey != null) {
            final EncryptionHelper helper = new EncryptionHelper();
            TermiusStorage termiusStorage = TermiusStorage.getInstance();
            // Nulling both keys first means a non-null pair seen in onKeyStored reflects keys
            // written after this point.
            termiusStorage.setEncryptionKey(null);
            termiusStorage.setHmacKey(null);
            // Derived from the password as the log-in derives them: from its hex form.
            helper.reGenerateEncryption(apiKey, HexEncoder.hexEncodeSecret(currentPassword), new KeyStoredCallback() {
                @Override
                public void onKeyStored() {
                    if (TermiusStorage.getInstance().getCryptoKey() != null
                            && TermiusStorage.getInstance().getHmacKey() != null) {
                        // The first attempt carries no auth code; the encrypted personal private
                        // key comes from the helper that just regenerated the keys.
                        ChangePasswordModel model = buildChangePasswordModel(null, helper.getTermiusKeyStorage().getEncryptedPersonalPrivateKey());
                        SAFactory.getInstance().getSyncManager().startChangePassword(model);
                    }
                }
            }, message -> new AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show());
        } else {
            finishWithResult(resultCode);
        }
    }


    /**
     * Each call re-reads every adapter, so the token path in handleErrorResponse sends a freshly
     * built item list rather than reusing the first one.
     */
    private ChangePasswordModel buildChangePasswordModel(String authCode, String encryptedKey) {
        String currentPassword = HexEncoder.hexEncodeSecret(this.currentPassword);
        String newPassword = HexEncoder.hexEncodeSecret(this.newPassword);
        EncryptedPersonalKeySetRequest encryptedPersonalKeySetRequest =
                new EncryptedPersonalKeySetRequest(encryptedKey);
        List<Object> itemsForReEncryption = new ArrayList<>();

        addSshKeys(itemsForReEncryption);
        addIdentities(itemsForReEncryption);
        addHosts(itemsForReEncryption);
        addRules(itemsForReEncryption);
        addGroups(itemsForReEncryption);
        addTags(itemsForReEncryption);
        addSnippets(itemsForReEncryption);
        addPortKnockingItems(itemsForReEncryption);
        addKnownHosts(itemsForReEncryption);
        addProxies(itemsForReEncryption);
        // Salts are read from storage at build time, not from the snapshot fields, which keep the
        // pre-change values only for rollback.
        return new ChangePasswordModel(currentPassword, newPassword, itemsForReEncryption,
                TermiusStorage.getInstance().getSalt(),
                TermiusStorage.getInstance().getHmacSalt(),
                authCode,
                encryptedPersonalKeySetRequest);
    }

    private void addSshKeys(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.SshKeyConverter(),
                SAFactory.getInstance().getSshKeyDBAdapter(),
                items);
    }

    private void addIdentities(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.IdentityConverter(),
                SAFactory.getInstance().getIdentityDBAdapter(),
                items);
    }

    private void addHosts(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.HostConverter(),
                SAFactory.getInstance().getHostDBAdapter(),
                items);
    }

    private void addRules(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.RuleConverter(),
                SAFactory.getInstance().getPortForwardingDBAdapter(),
                items);
    }

    private void addGroups(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.GroupConverter(),
                SAFactory.getInstance().getGroupDBAdapter(),
                items);
    }

    private void addTags(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.TagConverter(),
                SAFactory.getInstance().getTagDBAdapter(),
                items);
    }

    private void addSnippets(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.SnippetConverter(),
                SAFactory.getInstance().getSnippetDBAdapter(),
                items);
    }

    private void addPortKnockingItems(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.PortKnockingConverter(),
                SAFactory.getInstance().getPortKnockingDBAdapter(),
                items);
    }

    private void addKnownHosts(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.KnownHostConverter(),
                SAFactory.getInstance().getKnownHostsDBAdapter(),
                items);
    }

    private void addProxies(Collection<Object> items) {
        copyItems(new ChangePasswordConverters.ProxyConverter(),
                SAFactory.getInstance().getProxyDBAdapter(),
                items);
    }

    // Shared items are skipped; the rest are converted to API models and re-encrypted
    private <T extends SyncableModel, Ta> void copyItems(
            ChangePasswordConverters.ConverterToApi<T, Ta> converter,
            AdapterInterface<T> adapter,
            Collection<Object> items) {
        // Takes whatever list the adapter returns for a null argument; items the converter maps to
        // null are left out as well.
        List<T> itemList = adapter.getItemList(null);
        for (T item : itemList) {
            if (isItemShared(item)) {
                continue;
            }
            Ta apiModel = converter.toApiModel(item);
            if (apiModel != null) {
                // Each model goes through modelSaver with its runtime class before it is added, so
                // the request list holds only processed models, in adapter order.
                modelSaver.save(apiModel, apiModel.getClass());
                items.add(apiModel);
            }
        }
    }

    private boolean isItemShared(Object item) {
        if (item instanceof SyncableModel) {
            return ((SyncableModel) item).isShared();
        }
        return false;
    }

    private void handleErrorResponse(int errorCode, String errorBody) {
        try {
            // A null body makes Gson return null; a malformed one throws JsonSyntaxException and
            // lands in the catch, which rolls back.
            UserLoginErrorModel errorModel = new Gson().fromJson(errorBody,
                    UserLoginErrorModel.class);
            final ApiKey key = TermiusStorage.getInstance().getApiKey();
            // 487 with a stored API key is the two-factor path; any other code, or 487 without a
            // key, goes to the blocked check and then to rollback.
            if (errorCode == 487 && key != null) {
                if (errorModel.isAuthiCodeRequired()) {
                    // The caller hears RESULT_CANCELED at once while the presenter stays
                    // registered, so the reply to a later token still reaches
                    // handleChangePasswordResponse.
                    listener.onResult(Activity.RESULT_CANCELED);
                    authCodeRequested = true;
                    twoFactorDialog = new TwoFactorPresenter(context);
                    // Submitting a token clears authCodeRequested before resending, so a cancel
                    // after this point finishes without restoring the snapshot.
                    twoFactorDialog.setAuthyTokenListener(authyToken -> {
                        final EncryptionHelper helper = new EncryptionHelper();
                        authCodeRequested = false;
                        ChangePasswordModel model = buildChangePasswordModel(authyToken, helper.getTermiusKeyStorage().getEncryptedPersonalPrivateKey());
                        SAFactory.getInstance().getSyncManager().startChangePassword(model);
                        twoFactorDialog.setLoading(true);
                    });

                    twoFactorDialog.setOnCancelListener(dialog -> {
                        if (authCodeRequested) {
                            storeKeysAndFinish(Activity.RESULT_CANCELED);
                        } else {
                           finishWithResult(Activity.RESULT_CANCELED);
                        }
                    });

                } else if (errorModel.isAuthyCode()) {
                    // A reply about a wrong code keeps the current dialog and shows its error,
                    // leaving the run waiting for another token or a cancel.
                    twoFactorDialog.showAuthyError(errorModel.getAuthyError());
                }
            } else if (errorModel != null && errorModel.isAuthBlocked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                DialogBuilderHelper helper = new DialogBuilderHelper(builder);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                };
                // show() does not wait for the button, so the rollback on the next line runs while
                // the dialog is still up.
                helper.styled().setPositiveButton(R.string.ok, listener).show();
                storeKeysAndFinish(errorCode);
            } else {
                storeKeysAndFinish(errorCode);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            storeKeysAndFinish(errorCode);
        }
    }

    // Restores the keys and salts saved before the password change started
    private void storeKeysAndFinish(int resultCode) {
        // The old salts are written onto whatever API key storage holds now, and that key is saved
        // before the result is reported.
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.setEncryptionKey(cryptoKey);
        storage.setHmacKey(hmacKey);
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();

        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        apiKey.setBase64Salt(salt);
        apiKey.setBase64HmacSalt(hmacSalt);
        KeyHelper.ApiKeyCrypto.saveApiKey(keyValueStorage, apiKey);
        finishWithResult(resultCode);
    }

    private void registerListener() {
        SAFactory.getInstance().getSyncManager().addListener(this);
    }

    private void unregisterListener() {
        SAFactory.getInstance().getSyncManager().removeListener(this);
    }

    /**
     * For a caller going away mid-run: stops sync replies and drops the callback so nothing is
     * reported to it later.
     */
    void detachListener() {
        unregisterListener();
        listener = null;
    }

}
