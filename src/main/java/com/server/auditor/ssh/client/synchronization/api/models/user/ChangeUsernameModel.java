/*
 * Request body for a username change that maps the new username and an optional Authy token to
 * JSON. It can be built with or without the token, and the token can also be set later. Parcelling
 * writes and reads both strings in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChangeUsernameModel implements Parcelable {

    @SerializedName("username")
    private String mUsername;

    /**
     * Stays null after the one-argument constructor until setAuthyToken is called.
     */
    @SerializedName("authy_token")
    private String mAuthyToken;

    public ChangeUsernameModel(String username) {
        mUsername = username;
    }

    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public ChangeUsernameModel(String username, String authyToken) {
        mUsername = username;
        mAuthyToken = authyToken;
    }


    public static final Creator<ChangeUsernameModel> CREATOR = new Creator<ChangeUsernameModel>() {
        @Override
        public ChangeUsernameModel createFromParcel(Parcel source) {
            return new ChangeUsernameModel(source);
        }

        @Override
        public ChangeUsernameModel[] newArray(int size) {
            return new ChangeUsernameModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The username goes first and the token second; the Parcel constructor reads them in this
        // order, and swapping the lines would swap the values.
        dest.writeString(this.mUsername);
        dest.writeString(this.mAuthyToken);
    }

    /**
     * Protected, so outside code reaches it through CREATOR.
     */
    protected ChangeUsernameModel(Parcel in) {
        this.mUsername = in.readString();
        this.mAuthyToken = in.readString();
    }
}
