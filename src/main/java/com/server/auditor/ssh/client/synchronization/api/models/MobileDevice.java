/*
 * Gson model of this device's registration, filled only through setters and never read back in
 * Java, so the only way out is serialization. Any field left unset keeps the Java default: null
 * for the strings, false for the flag.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * This device as the server lists it, with whether it is active.
 */
public class MobileDevice {
    @SerializedName("name")
    private String mName;
    @SerializedName("sub_name")
    private String mSubName;
    @SerializedName("token")
    private String mToken;
    @SerializedName("push_token")
    private String mPushToken;
    @SerializedName("mobile_type")
    private String mMobileType;
    @SerializedName("os_version")
    private String mOsVersion;
    /**
     * A primitive, so Gson always writes it, and a device built without setActive goes out as
     * inactive.
     */
    @SerializedName("is_active")
    private boolean mActive;

    public void setName(String name) {
        mName = name;
    }

    public void setSubName(String subName) {
        mSubName = subName;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public void setMobileType(String mobileType) {
        mMobileType = mobileType;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setActive(boolean active) {
        mActive = active;
    }
}
