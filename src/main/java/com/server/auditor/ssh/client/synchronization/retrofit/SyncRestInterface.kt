/*
 * Retrofit turns each method into a request relative to the base URL that RetrofitHelper reads.
 * The paths have no leading slash, so they keep the base URL's own path. Methods returning Call
 * run only when the caller executes or enqueues them. Suspend methods that return a body directly
 * throw HttpException on a non-2xx status, while a Response return hands the status back.
 * Call<Void> means success carries no body.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameModel
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameResponse
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.SASettings
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel
import com.server.auditor.ssh.client.synchronization.api.models.user.IsTeamMemberResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel
import com.server.auditor.ssh.client.synchronization.api.models.user.RestoreSubscription
import com.server.auditor.ssh.client.synchronization.api.models.user.User
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * The app's REST API. The calls marked authorised need the client that RetrofitHelper builds with
 * an API key; the server answers 401 to them without a valid one.
 */
interface SyncRestInterface {

    /**
     * Needs no key, like every call down to postPasswordReset. Send it through
     * getAuthSyncRestInterface().
     */
    @POST("api/v4/login/")
    fun deviceAuth(@Body auth: UserAuthModel): Call<AuthResponseModel>

    @POST("api/v4/team/is_member/")
    fun isTeamMember(@Body auth: UserAuthModel): Call<IsTeamMemberResponse>

    @POST("api/v4/username/check/")
    fun checkUserName(@Body username: CheckUsernameModel): Call<CheckUsernameResponse>

    @POST("api/v4/users/")
    fun postUser(@Body user: User): Call<Void>

    @POST("api/v4/users/trial/")
    fun postTrialUser(@Body user: UserTrial): Call<Void>

    @POST("api/v4/password/reset/")
    fun postPasswordReset(@Body user: User): Call<Void>

    // Authorised from here on.
    @POST("api/v4/logout/")
    fun logout(): Call<Void>

    @GET("api/v4/account/bulk/")
    fun getBulkAccount(): Call<BulkAccountResponse>

    @GET("api/v4/account/")
    fun getAccountProfile(): Call<AccountResponse>

    @GET("api/v4/settings/")
    fun getMobileSettings(): Call<SASettings>

    @PUT("api/v4/settings/")
    fun putSettings(@Body settings: SASettings): Call<Void>

    @PUT("api/v4/devices/current/")
    fun putDeviceActivationStatus(@Body device: MobileDevice): Call<Void>

    // Every item changed after lastSynced ("yyyy-MM-ddTHH:mm:ss"), or all of them for null.
    @GET("api/v4/bulk/")
    fun fullDataLastSynced(@Query("last_synced") lastSynced: String?): Call<BulkModelFullData>

    // Stores the upload and answers with every item changed after its last_synced.
    @POST("api/v4/bulk/")
    fun postFullBulk(@Body bulk: BulkModel): Call<BulkModelFullData>

    // A device of the earlier API version moves to this one: the answer carries its new key.
    @POST("api/v3/device/register/")
    fun registerDevice(@Body device: MigrationDeviceModel): Call<AuthResponseModel>

    /**
     * The answer is a new ApiKey. Clients already built keep sending the old one, so build new
     * ones from the answer.
     */
    @POST("api/v4/password/change/")
    fun postUserChangePassword(@Body model: ChangePasswordModel): Call<ApiKey>

    @GET("api/v4/crypto/regenerate/")
    fun getCryptoRegenerate(): Call<CryptoSpec>

    @GET("api/v4/history/")
    fun getHistoryPaginated(@Query("limit") limit: Int?, @Query("offset") offset: Int?): Call<HistoryPageResponse>

    @GET("api/v4/email/confirm/")
    fun getEmailConfirmation(): Call<Void>

    @POST("api/v4/email/change/")
    fun postChangeEmail(@Body model: ChangeEmailModel): Call<Void>

    @GET("api/v4/team/key/")
    fun getTeamKey(): Call<EncryptedEncryptionKey>

    /**
     * Each call carries one key, sealed for one named member.
     */
    @POST("api/v4/team/key/")
    fun postTeamKey(@Body key: NewEncryptedEncryptionKey): Call<Void>

    @GET("api/v4/personal/keyset/")
    fun getPersonalKeySet(): Call<EncryptedPersonalKeySet>

    /**
     * Takes the same EncryptedPersonalKeySet shape that getPersonalKeySet returns.
     */
    @POST("api/v4/personal/keyset/")
    fun postPersonalKeySet(@Body keySet: EncryptedPersonalKeySet): Call<Void>

    /**
     * Returns Response, so a refusal doesn't throw. Its errorBody can be read as
     * CreateTeamErrorResponse to find the invites that failed.
     */
    @POST("api/v4/team/trial/")
    suspend fun postCreateTeamForTrial(@Body request: CreateTeamTrialRequest): Response<BulkAccountResponse>

    /**
     * Returns the body directly, so a non-2xx status throws HttpException. Unlike
     * getHistoryPaginated, limit and offset are both required here.
     */
    @GET("api/v4/team/members/")
    suspend fun requestTeamMembersAndInvites(@Query("limit") limit: Int, @Query("offset") offset: Int): TeamMembersResponse

    // Two-factor authentication: set-up answers the QR code's text; a code confirms it or turns it off.
    @POST("api/v4/2fa/enable/")
    fun postTwoFactorEnable(): Call<TwoFactorSetupResponse>

    /**
     * Confirm and disable take the same AuthyToken body; only the path decides which happens.
     */
    @POST("api/v4/2fa/confirm/")
    fun postTwoFactorConfirm(@Body token: AuthyToken): Call<Void>

    @POST("api/v4/2fa/disable/")
    fun postTwoFactorDisable(@Body token: AuthyToken): Call<Void>

    /**
     * Pairs each username with a Base64 public key.
     */
    @GET("api/v4/team/public_keys/")
    fun getTeamMemberPublicKeys(): Call<TeamMemberPublicKeysResponse>

    /**
     * The email goes in the query string, though this is a POST with no body.
     */
    @POST("api/v4/team/instructions/")
    fun requestTeamCreationInstructions(@Query("email") email: String): Call<Void>

    @POST("api/v4/subscription/")
    fun postSubscription(@Body subscription: RestoreSubscription): Call<Void>

    /**
     * Shares its path with postDeactivateTeamTrial: the GET reads the data, and the POST sends a
     * DeactivateTeamRequestBody. Both throw HttpException on a non-2xx status.
     */
    @GET("api/v4/team/trial/deactivate/")
    suspend fun requestUserSharedDataForDeactivate(): BulkModelFullData

    @POST("api/v4/team/trial/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body request: DeactivateTeamRequestBody): BulkAccountResponse
}
