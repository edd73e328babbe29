/*
 * Carries a login response. Gson fills the credentials as an ApiKey and the user as a
 * UserPlanModel, while the username is set in code. Parcelling keeps only the username, so an
 * instance rebuilt from a Parcel returns null from getApiKey and getUserPlanModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

public class AuthResponseModel implements Parcelable {

    @Expose
    @SerializedName("credentials")
    private ApiKey mApiKey;
    @Expose
    @SerializedName("user")
    private UserPlanModel mUserPlanModel;

    /**
     * Has no Gson annotations, unlike the two fields above; it is set only through the constructor
     * or setUsername.
     */
    private String mUsername;

    public AuthResponseModel(String username) {
        mUsername = username;
    }

    public ApiKey getApiKey() {
        return mApiKey;
    }

    public UserPlanModel getUserPlanModel() {
        return mUserPlanModel;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public static final Creator<AuthResponseModel> CREATOR = new Creator<AuthResponseModel>() {
        @Override
        public AuthResponseModel createFromParcel(Parcel source) {
            return new AuthResponseModel(source);
        }

        @Override
        public AuthResponseModel[] newArray(int size) {
            return new AuthResponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a single string; the Parcel constructor reads exactly one string back, so the two
        // must change together.
        dest.writeString(mUsername);
    }


    public AuthResponseModel(Parcel in) {
        this.mUsername = in.readString();
    }
}
