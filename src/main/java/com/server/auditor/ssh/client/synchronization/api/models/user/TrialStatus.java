/*
 * Holds the server's view of a trial: status text, end of validity, creation stamp, detail and an
 * active flag, each with a getter and setter. Gson can fill it through the no-argument
 * constructor. Parcelling writes the flag as a byte followed by three of the strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrialStatus implements Parcelable {

    @Expose
    @SerializedName("status")
    private String mStatus;

    /**
     * This is the only field without Expose, and it is set to null explicitly.
     */
    @SerializedName("valid_until")
    private String mValidUntil = null;

    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;
    @Expose
    @SerializedName("detail")
    private String mDetail;
    @Expose
    @SerializedName("is_active")
    private boolean mIsActive;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getValidUntil() {
        return mValidUntil;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean isActive) {
        mIsActive = isActive;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setValidUntil(String validUntil) {
        mValidUntil = validUntil;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the active byte, then valid-until, created-at and status; mDetail is not
     * among the written values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is encoded as byte 1 for true and 0 for false.
        dest.writeByte(this.mIsActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.mValidUntil);
        dest.writeString(this.mCreatedAt);
        dest.writeString(this.mStatus);
    }

    /**
     * Leaves every field at its default: the strings are null and mIsActive is false until Gson or
     * a setter changes them.
     */
    public TrialStatus() {

    }

}
