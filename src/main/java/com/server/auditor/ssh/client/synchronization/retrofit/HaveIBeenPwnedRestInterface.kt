/*
 * Retrofit interface whose answer is plain text. The client RetrofitHelper builds for it has only
 * the scalars converter, so Call<String> gets the raw body.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The breached-password range API: the first 5 hex digits of a password's SHA-1 are sent, the
 * answer lists the rest of each breached hash that starts so, as SUFFIX:COUNT lines.
 */
interface HaveIBeenPwnedRestInterface {

    /**
     * The prefix goes into the path as given, so it must be exactly the five hex digits. Only the
     * prefix leaves the device through this call, never the full hash.
     */
    @GET("range/{prefix}")
    fun requestHashes(@Path("prefix") prefix: String): Call<String>
}
