package com.server.auditor.ssh.client.navigation;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards each preference change to the callback. A null result from the callback makes the check
 * throw IllegalStateException.
 */
final class PreferenceChangeAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Function2 callback;

    PreferenceChangeAdapter(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(sharedPreferences, key), "invoke(...)");
    }
}
