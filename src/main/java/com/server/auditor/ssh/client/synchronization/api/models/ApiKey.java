/*
 * Gson fills it from the server's JSON by the serialized names, and as a Parcelable it travels
 * inside intents, as SyncServiceHelper adds it to each one. Only the username and the two salts
 * have setters. The key and the key set come only from parsing or unparcelling.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;

/**
 * The account's credentials as the server issues them: the API key that authorises each call, the
 * salts the password keys are derived with and the personal key set.
 */
public class ApiKey implements Parcelable {

    @Expose
    @SerializedName("username")
    private String mUsername;
    @Expose
    @SerializedName("key")
    private String mKey;
    /**
     * Base64 text, kept exactly as received; both salts are decoded only where keys are derived.
     */
    @Expose
    @SerializedName("salt")
    private String mBase64Salt;
    @Expose
    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;
    @Expose
    @SerializedName("personal_keyset")
    private EncryptedPersonalKeySet mPersonalKeySet;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    // The Authorization header's value; null without a key.
    public String getAuthorization() {
        // Example: username "user" and key "abc" give "ApiKey user:abc".
        return mKey == null ? null : "ApiKey " + mUsername + ":" + mKey;
    }

    public String getBase64Salt() {
        return mBase64Salt;
    }

    public void setBase64Salt(String base64Salt) {
        mBase64Salt = base64Salt;
    }

    public String getBase64HMacSalt() {
        return mBase64HMacSalt;
    }

    public void setBase64HmacSalt(String base64HMacSalt) {
        mBase64HMacSalt = base64HMacSalt;
    }

    public EncryptedPersonalKeySet getPersonalKeySet() {
        return mPersonalKeySet;
    }

    public static final Creator<ApiKey> CREATOR = new Creator<ApiKey>() {
        @Override
        public ApiKey createFromParcel(Parcel source) {
            // Fields are set directly and read in the exact order writeToParcel writes them.
            ApiKey key = new ApiKey();
            key.mUsername = source.readString();
            key.mKey = source.readString();
            key.mBase64Salt = source.readString();
            key.mBase64HMacSalt = source.readString();
            // A null array written reads back as null and leaves the key set null; a present one
            // holds the private, personal and public keys in that order.
            String[] keySet = source.createStringArray();
            if (keySet != null) {
                key.mPersonalKeySet = new EncryptedPersonalKeySet(keySet[0], keySet[1], keySet[2]);
            }
            return key;
        }

        @Override
        public ApiKey[] newArray(int size) {
            return new ApiKey[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel; the key set goes as one array or null.
        dest.writeString(mUsername);
        dest.writeString(mKey);
        dest.writeString(mBase64Salt);
        dest.writeString(mBase64HMacSalt);
        // Indices 0, 1 and 2 match the constructor arguments read in createFromParcel.
        dest.writeStringArray(mPersonalKeySet == null ? null : new String[]{
                mPersonalKeySet.getEncryptedPrivateKey(), mPersonalKeySet.getEncryptedPersonalKey(),
                mPersonalKeySet.getPublicKey()});
    }
}
