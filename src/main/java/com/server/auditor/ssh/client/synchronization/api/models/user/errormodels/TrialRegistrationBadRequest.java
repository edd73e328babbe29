/*
 * Same shape as RegistrationBadRequest, filled by Gson from a refused trial sign-up. As Parcelable
 * it can be passed in a Bundle. The write and the read in CREATOR must stay in the same order,
 * usernames then passwords, or the reasons swap fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A refused trial registration: the reasons by field, for the form.
 */
public class TrialRegistrationBadRequest implements Parcelable {
    @SerializedName("username")
    private List<String> mUsernameErrors;
    @SerializedName("password1")
    private List<String> mPasswordErrors;

    // The first reason, or null when there is none.
    public String getUsernameError() {
        return mUsernameErrors == null || mUsernameErrors.isEmpty() ? null : mUsernameErrors.get(0);
    }

    /**
     * Reads the two lists back exactly as writeToParcel wrote them. Lists that were null before
     * parcelling come back empty, not null.
     */
    public static final Creator<TrialRegistrationBadRequest> CREATOR = new Creator<TrialRegistrationBadRequest>() {
        @Override
        public TrialRegistrationBadRequest createFromParcel(Parcel source) {
            TrialRegistrationBadRequest request = new TrialRegistrationBadRequest();
            request.mUsernameErrors = source.createStringArrayList();
            request.mPasswordErrors = source.createStringArrayList();
            return request;
        }

        @Override
        public TrialRegistrationBadRequest[] newArray(int size) {
            return new TrialRegistrationBadRequest[size];
        }
    };

    /**
     * No file descriptors are written, hence 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null becomes an empty list here. getUsernameError gives null for both a null list and an
        // empty one, so callers see no difference.
        dest.writeStringList(mUsernameErrors == null ? new ArrayList<>() : mUsernameErrors);
        dest.writeStringList(mPasswordErrors == null ? new ArrayList<>() : mPasswordErrors);
    }
}
