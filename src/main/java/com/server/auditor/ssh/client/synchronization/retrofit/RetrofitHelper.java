/*
 * Every getter builds a new Retrofit and a new OkHttpClient, reading the base URL setting at that
 * moment. A changed server address therefore applies only to clients built afterwards. The sync
 * clients try the scalars converter first, then Gson. The authorised clients differ only in the
 * ApiKey their interceptor captures, and in whether Gson writes nulls.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;
import com.server.auditor.ssh.client.utils.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the REST clients. The base URLs are settings ("sync_server_url", "hibp_server_url")
 * with the string resources as defaults. Each request names the app's version, which the server
 * answers with 490 when it is too old. The authorised clients send the API key and, when the
 * server refuses it (401), raise "unauthorized_request" and post an UnauthorizedApiResponseEvent.
 */
public final class RetrofitHelper {

    private RetrofitHelper() {
    }

    /**
     * Unauthorised client: its interceptor adds only X-App-Version and never raises the 401 flag.
     * serializeNulls makes Gson write null fields as JSON null.
     */
    public static Retrofit getRetrofit() {
        return build(syncUrl(), null, new GsonBuilder().serializeNulls().create());
    }

    public static SyncRestInterface getRegularSyncRestInterface() {
        return getRetrofit().create(SyncRestInterface.class);
    }

    // For the log-in, which has no API key yet.
    public static SyncRestInterface getAuthSyncRestInterface() {
        // Same client as getRegularSyncRestInterface, so no Authorization header is sent.
        return getRegularSyncRestInterface();
    }

    public static SyncRestInterface getAuthSyncRestInterface(ApiKey apiKey) {
        // The interceptor captures this key. A replaced key, such as the one
        // postUserChangePassword returns, needs a newly built interface.
        return build(syncUrl(), apiKey, new GsonBuilder().serializeNulls().create())
                .create(SyncRestInterface.class);
    }

    // For the earlier API version's calls (the device migration), with the key it issued.
    public static SyncRestInterface getOldAuthSyncRestInterface(ApiKey apiKey) {
        return getAuthSyncRestInterface(apiKey);
    }

    // Fields left null are not sent.
    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(ApiKey apiKey) {
        // Plain Gson leaves null fields out of request bodies, unlike the serializeNulls clients.
        return build(syncUrl(), apiKey, new Gson()).create(SyncRestInterface.class);
    }

    public static HaveIBeenPwnedRestInterface getHaveIBeenPwnedRestInterface() {
        // Only the scalars converter is added, as the range answer is plain text. There is no key,
        // so no 401 handling.
        return new Retrofit.Builder()
                .baseUrl(setting("hibp_server_url", R.string.hibp_server_url))
                .client(client(null))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(HaveIBeenPwnedRestInterface.class);
    }

    private static String syncUrl() {
        return setting("sync_server_url", R.string.sync_server_url);
    }

    /**
     * The stored setting wins when present. Otherwise the string resource is read through the
     * application context.
     */
    private static String setting(String key, int defaultId) {
        return TermiusStorage.getInstance().getPreferences()
                .getString(key, TermiusApplication.getTermiusAppContext().getString(defaultId));
    }

    /**
     * Scalars comes before Gson so String and primitive bodies go out as plain text. Retrofit asks
     * converters in order, and Gson would accept any type. Retrofit rejects a base URL with a path
     * that doesn't end in "/".
     */
    private static Retrofit build(String baseUrl, ApiKey apiKey, Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client(apiKey))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static OkHttpClient client(ApiKey apiKey) {
        // Read once, when the client is built, then sent with each of its requests.
        String version = new MobileDeviceHelper().getAppVersion();
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder().header("X-App-Version", version);
            // A key whose authorization is null sends no header, but still gets the 401 handling
            // below.
            if (apiKey != null && apiKey.getAuthorization() != null) {
                request.header("Authorization", apiKey.getAuthorization());
            }
            // The response goes back to Retrofit unchanged in every case, so the caller still sees
            // the 401 itself.
            Response response = chain.proceed(request.build());
            // Only clients built with a key raise the flag, so a refused call without a key never
            // does. apply writes the flag asynchronously. The event is posted on whichever thread
            // ran the request.
            if (apiKey != null && response.code() == 401) {
                SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
                preferences.edit().putBoolean("unauthorized_request", true).apply();
                EventBus.getInstance().post(new UnauthorizedApiResponseEvent());
            }
            return response;
        }).build();
    }
}
