/*
 * The log-in body, serialized by Gson and passed between components as a Parcelable. The
 * constructor takes only the name and password; the push token and two-factor code are set
 * afterwards through setters and stay null until then. The parcel keeps the four strings in one
 * fixed order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Log-in request: the account's name and password, this device's push token and, when the
 * account asks for it, the two-factor code.
 */
public class UserAuthModel implements Parcelable {

    @SerializedName("username")
    private String mUsername;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("push_token")
    private String mPushToken;
    @SerializedName("authy_token")
    private String mAuthyToken;

    public UserAuthModel(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public String getPushToken() {
        return mPushToken;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public String getAuthyToken() {
        return mAuthyToken;
    }

    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }

    public static final Creator<UserAuthModel> CREATOR = new Creator<UserAuthModel>() {
        @Override
        public UserAuthModel createFromParcel(Parcel source) {
            // The name and password are read through the constructor, then the two other fields
            // are set directly, in writeToParcel's order; the Creator can reach the private fields
            // because it is nested in the class.
            UserAuthModel model = new UserAuthModel(source.readString(), source.readString());
            model.mPushToken = source.readString();
            model.mAuthyToken = source.readString();
            return model;
        }

        @Override
        public UserAuthModel[] newArray(int size) {
            return new UserAuthModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        // Parcel.writeString accepts null and readString returns it as null, so an unset token or
        // code survives the round trip.
        dest.writeString(mPushToken);
        dest.writeString(mAuthyToken);
    }
}
