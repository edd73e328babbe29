/*
 * Sends the key-management requests synchronously through a Retrofit interface built from the
 * current apiKey, and turns each reply into an ApiResponse through answer(). The team key and
 * personal key set calls hand the response back for the caller to inspect. The bulk account and
 * team member key calls unwrap the body themselves and throw IOException otherwise. Each request
 * reads apiKey when it is made, so setApiKey affects only later calls.
 */
package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeysResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The key calls of the REST API, made on the calling thread with the API key set here. A 401
 * throws UnauthorizedException; a failed connection throws IOException.
 */
public class EncryptionApiHelper {

    private ApiKey apiKey;

    public ApiKey getApiKey() {
        return apiKey;
    }

    public void setApiKey(ApiKey apiKey) {
        this.apiKey = apiKey;
    }

    public ApiResponse<EncryptedEncryptionKey> getTeamKey() throws IOException {
        return answer(rest().getTeamKey());
    }

    public ApiResponse<Void> postTeamKey(NewEncryptedEncryptionKey key) throws IOException {
        return answer(rest().postTeamKey(key));
    }

    public ApiResponse<EncryptedPersonalKeySet> getPersonalKeySet() throws IOException {
        return answer(rest().getPersonalKeySet());
    }

    public ApiResponse<Void> postPersonalKeySet(EncryptedPersonalKeySet keySet) throws IOException {
        return answer(rest().postPersonalKeySet(keySet));
    }

    // Throws IOException on any answer but 2xx with a body.
    public BulkAccountResponse getBulkAccount() throws IOException {
        ApiResponse<BulkAccountResponse> response = answer(rest().getBulkAccount());
        // A 204 with no body and a 500 both reach the throw, e.g. with the message "Bulk account
        // response code 500".
        if (response instanceof SuccessResponse && ((SuccessResponse<BulkAccountResponse>) response).getData() != null) {
            return ((SuccessResponse<BulkAccountResponse>) response).getData();
        }
        throw new IOException("Bulk account response code " + response.getCode());
    }

    // Throws IOException on any answer but 2xx with a body.
    public TeamMemberPublicKeysResponse getTeamMemberPublicKeys() throws IOException {
        ApiResponse<TeamMemberPublicKeysResponse> response = answer(rest().getTeamMemberPublicKeys());
        if (response instanceof SuccessResponse && ((SuccessResponse<TeamMemberPublicKeysResponse>) response).getData() != null) {
            return ((SuccessResponse<TeamMemberPublicKeysResponse>) response).getData();
        }
        throw new IOException("Team public keys response code " + response.getCode());
    }

    private SyncRestInterface rest() {
        // Called once per request, so the key used is the one held at that moment.
        return RetrofitHelper.getAuthSyncRestInterface(apiKey);
    }

    private static <T> ApiResponse<T> answer(Call<T> call) throws IOException {
        // execute() blocks the calling thread and throws IOException when no reply arrives; a
        // reply with any status returns normally.
        Response<T> response = call.execute();
        // Checked before success, so a 401 never becomes an ErrorResponse; UnauthorizedException
        // is unchecked and outside the throws clause, so callers catching only IOException let it
        // through.
        if (response.code() == 401) {
            throw new UnauthorizedException();
        }
        // isSuccessful covers 200 to 299: 200 gives a SuccessResponse with the body, 204 gives one
        // with a null body, and 403 gives ErrorResponse(403).
        return response.isSuccessful()
                ? new SuccessResponse<>(response.code(), response.body())
                : new ErrorResponse<>(response.code());
    }
}
