/*
 * Wraps a DeviceModel under "device" that describes this device. The sub-name is Build.BOARD, the
 * stored device name comes from settings, other values come from MobileDeviceHelper, and the
 * active flag is "true". The DeviceModel is rebuilt from scratch whenever the push token changes,
 * because DeviceModel has no setter for it. Only the push token is parcelled. The Parcel
 * constructor restores it and then rebuilds the DeviceModel from the current device state, so
 * device fields are read again rather than carried over.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SettingsStorage;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

public class MigrationDeviceModel implements Parcelable {
    public static final String BUNDLE_KEY="com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel";

    @Expose
    @SerializedName("device")
    private DeviceModel mDeviceModel;
    /**
     * Kept beside the copy inside mDeviceModel so that getPushToken and writeToParcel can read it
     * directly.
     */
    private String mPushToken;

    public MigrationDeviceModel() {
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();

        // The push token is read at construction, while mPushToken is still null. A later
        // setPushToken rebuilds mDeviceModel with the new token.
        mDeviceModel = new DeviceModel(SettingsStorage.getInstance().getDeviceName(), Build.BOARD, mobileDeviceHelper.getToken(),
                getPushToken(), mobileDeviceHelper.getType(), mobileDeviceHelper.getOsVersion(),
                mobileDeviceHelper.getAppVersion(), "true");
    }

    public String getPushToken(){
        return mPushToken;
    }

    /**
     * The field is set first because the rebuild below reads the token back through getPushToken.
     */
    public void setPushToken(String pushToken){
        mPushToken = pushToken;
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();
        // Each rebuild creates a new MobileDeviceHelper and reads the device name again, so any
        // setting changed since construction appears in the new DeviceModel.
        mDeviceModel = new DeviceModel(SettingsStorage.getInstance().getDeviceName(), Build.BOARD, mobileDeviceHelper.getToken(),
                getPushToken(), mobileDeviceHelper.getType(), mobileDeviceHelper.getOsVersion(),
                mobileDeviceHelper.getAppVersion(), "true");
    }

    public static final Creator<MigrationDeviceModel> CREATOR = new Creator<MigrationDeviceModel>() {
        @Override
        public MigrationDeviceModel createFromParcel(Parcel source) {
            return  new MigrationDeviceModel(source);
        }

        @Override
        public MigrationDeviceModel[] newArray(int size) {
            return new MigrationDeviceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the push token; none of the DeviceModel fields go into the Parcel.
        dest.writeString(mPushToken);
    }

    protected MigrationDeviceModel(Parcel in) {
        // This must be read before the rebuild below, which takes the token from getPushToken.
        mPushToken = in.readString();
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();

        mDeviceModel = new DeviceModel(SettingsStorage.getInstance().getDeviceName(), Build.BOARD, mobileDeviceHelper.getToken(),
                getPushToken(), mobileDeviceHelper.getType(), mobileDeviceHelper.getOsVersion(),
                mobileDeviceHelper.getAppVersion(), "true");
    }
}
