/*
 * Tells whether the PIN or pattern lock is off by reading two key-value entries and matching each
 * against a fixed byte array or the encoded marker LogoutHelper.clearStoredSecrets writes.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.HexEncoder;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import java.util.Arrays;

import kotlin.text.Charsets;

public final class ScreenLockChecker {
    public static boolean isScreenLockDisabled(Context context) {
        // True when either lock is off, not only when both are.
        return isPinCodeDisabled(context) || isPatternLockDisabled(context);
    }

    public static boolean isPinCodeDisabled(Context context) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] disabledCode = {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
        byte[] hexEncodedDisabledCode = HexEncoder.hexEncodeSecret("disabled_pin_code").getBytes(Charsets.UTF_8);
        // The same fixed array is passed as read's default, and a result equal to it counts as
        // disabled.
        byte[] screenCode = storage.read("70696E5F73637265656E5F696E74656E745F636F6465", disabledCode);
        // Also true when the stored value is the encoded "disabled" marker.
        return Arrays.equals(screenCode, hexEncodedDisabledCode) || Arrays.equals(screenCode, disabledCode);
    }

    public static boolean isPatternLockDisabled(Context context) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] disabledCode = {(byte)0xFE, (byte)0xFE, (byte)0xFE, (byte)0xFE, (byte)0xFD};
        // Built with hexEncode, not hexEncodeSecret, matching how LogoutHelper writes this marker.
        byte[] hexEncodedDisabledCode = HexEncoder.hexEncode("disabled_lock_pattern").getBytes(Charsets.UTF_8);
        byte[] lockCode = storage.read("70696E5F73637265656E5F6C6F636B5F636F6465", disabledCode);

        return Arrays.equals(lockCode, hexEncodedDisabledCode) || Arrays.equals(lockCode, disabledCode);
    }
}
