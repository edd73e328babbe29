/*
 * Gson fills the two reason lists from a refused registration's body. The class is Parcelable so
 * the object can travel in a Bundle or an Intent. writeToParcel and CREATOR must keep the same
 * order: usernames first, then passwords.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A refused registration: the reasons by field, for the form.
 */
public class RegistrationBadRequest implements Parcelable {
    @SerializedName("username")
    private List<String> mUsernameErrors;
    @SerializedName("password1")
    private List<String> mPasswordErrors;

    // The first reason, or null when there is none.
    public String getUsernameError() {
        return mUsernameErrors == null || mUsernameErrors.isEmpty() ? null : mUsernameErrors.get(0);
    }

    /**
     * Rebuilds the object by reading the two lists back in the order writeToParcel wrote them.
     * Swapping either side would put password reasons under username.
     */
    public static final Creator<RegistrationBadRequest> CREATOR = new Creator<RegistrationBadRequest>() {
        @Override
        public RegistrationBadRequest createFromParcel(Parcel source) {
            RegistrationBadRequest request = new RegistrationBadRequest();
            request.mUsernameErrors = source.createStringArrayList();
            request.mPasswordErrors = source.createStringArrayList();
            return request;
        }

        @Override
        public RegistrationBadRequest[] newArray(int size) {
            return new RegistrationBadRequest[size];
        }
    };

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as an empty one, so after a round trip neither list is null.
        // getUsernameError still answers null for the empty list.
        dest.writeStringList(mUsernameErrors == null ? new ArrayList<>() : mUsernameErrors);
        dest.writeStringList(mPasswordErrors == null ? new ArrayList<>() : mPasswordErrors);
    }
}
