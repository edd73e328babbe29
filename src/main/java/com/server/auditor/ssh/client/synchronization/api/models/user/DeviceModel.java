/*
 * Describes the current device to the server with eight string fields, each under its own JSON
 * key: name, sub-name, token, push token, mobile type, OS version, app version and an active flag.
 * The push token is the only field with a getter. Parcelling packs all eight fields into one
 * string array, and the Parcel constructor reads them back by position. The two lists must
 * therefore keep the same order and length.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceModel implements Parcelable {

    public static final String BUNDLE_KEY="com.server.auditor.ssh.client.synchronization.api.models.user.DeviceModel";

    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("sub_name")
    private String mSubName;
    @Expose
    @SerializedName("token")
    private String mToken;
    @Expose
    @SerializedName("push_token")
    private String mPushToken;
    @Expose
    @SerializedName("mobile_type")
    private String mMobileType;
    @Expose
    @SerializedName("os_version")
    private String mOsVersion;
    @Expose
    @SerializedName("app_version")
    private String mAppVersion;
    /**
     * Stored as a string rather than a boolean; MigrationDeviceModel passes "true".
     */
    @Expose
    @SerializedName("is_active")
    private String mIsActive;

    /**
     * Assigns each argument to the field of the same name without checks, so null values pass
     * through unchanged.
     */
    public DeviceModel(String mName, String mSubName, String mToken, String mPushToken, String mMobileType, String mOsVersion, String mAppVersion, String mIsActive) {
        this.mName = mName;
        this.mSubName = mSubName;
        this.mToken = mToken;
        this.mPushToken=mPushToken;
        this.mMobileType = mMobileType;
        this.mOsVersion = mOsVersion;
        this.mAppVersion = mAppVersion;
        this.mIsActive = mIsActive;
    }

    public String getPushToken(){
        return mPushToken;
    }

    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel source) {
            return new DeviceModel(source);
        }

        @Override
        public DeviceModel[] newArray(int size) {
            return new DeviceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Index order: 0 name, 1 sub-name, 2 token, 3 push token, 4 mobile type, 5 OS version, 6
        // app version, 7 active flag.
        dest.writeStringArray(new String[]{mName, mSubName, mToken, mPushToken,
                mMobileType, mOsVersion, mAppVersion, mIsActive});
    }


    public DeviceModel(Parcel in) {
        // The array must be sized 8 to match the writer, because Android's readStringArray throws
        // when the stored length differs from the array passed in.
        String[] fields = new String [8];
        in.readStringArray(fields);
        this.mName = fields[0];
        this.mSubName = fields[1];
        this.mToken = fields[2];
        this.mPushToken = fields[3];
        this.mMobileType = fields[4];
        this.mOsVersion = fields[5];
        this.mAppVersion = fields[6];
        this.mIsActive = fields[7];
    }
}
