/*
 * Moves three synced settings between SharedPreferences, the server's JSON and Android parcels.
 * The preferences constructor takes a snapshot of the stored values, and apply writes the same
 * three keys back. The JSON names and the preference keys are the same strings. The Parcel
 * constructor and writeToParcel must keep one field order.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * The settings that follow the account from device to device: read from this device's
 * preferences, put on the server, and applied back from the server's copy.
 */
public class SASettings implements Parcelable {

    @SerializedName("use_sync_keys_and_passwords")
    private boolean mSyncKeysAndPasswords;
    @SerializedName("terminal_style_setting")
    private String mTerminalStyle;
    @SerializedName("bell_settings")
    private boolean mBell;

    public SASettings(Context context) {
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        // Defaults when a key was never stored: sync off, no terminal style, bell on.
        mSyncKeysAndPasswords = preferences.getBoolean("use_sync_keys_and_passwords", false);
        mTerminalStyle = preferences.getString("terminal_style_setting", null);
        mBell = preferences.getBoolean("bell_settings", true);
    }

    // Writes the settings into this device's preferences.
    public void apply(Context context) {
        // Editor.apply updates the in-memory preferences at once and writes to disk in the
        // background; putString with null removes the key, so the constructor then reads the style
        // back as null.
        TermiusStorage.getInstance().getPreferences().edit()
                .putBoolean("use_sync_keys_and_passwords", mSyncKeysAndPasswords)
                .putString("terminal_style_setting", mTerminalStyle)
                .putBoolean("bell_settings", mBell)
                .apply();
    }

    public static final Creator<SASettings> CREATOR = new Creator<SASettings>() {
        @Override
        public SASettings createFromParcel(Parcel source) {
            return new SASettings(source);
        }

        @Override
        public SASettings[] newArray(int size) {
            return new SASettings[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds only bytes and strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 or 0, in the order the Parcel constructor reads:
        // sync flag, style, bell.
        dest.writeByte(mSyncKeysAndPasswords ? (byte) 1 : (byte) 0);
        dest.writeString(mTerminalStyle);
        dest.writeByte(mBell ? (byte) 1 : (byte) 0);
    }

    protected SASettings(Parcel in) {
        // Any nonzero byte reads as true.
        mSyncKeysAndPasswords = in.readByte() != 0;
        mTerminalStyle = in.readString();
        mBell = in.readByte() != 0;
    }
}
