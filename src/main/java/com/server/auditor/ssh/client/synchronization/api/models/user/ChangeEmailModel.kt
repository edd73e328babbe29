/*
 * The email-change body, sent as JSON and passed between Android components as a Parcelable.
 * writeToParcel and createFromParcel share one order: email, password, code.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Email change request: the new email, the hex-encoded password and, when the account asks for
 * it, the two-factor code.
 */
data class ChangeEmailModel(
    @SerializedName("email") var email: String,
    @SerializedName("password") val password: String,
    @SerializedName("authy_token") var authyToken: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(authyToken)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChangeEmailModel> {
        /**
         * The !! checks the two non-null fields: a parcel from writeToParcel always has them, but
         * a null in either place throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): ChangeEmailModel =
            ChangeEmailModel(parcel.readString()!!, parcel.readString()!!, parcel.readString())

        override fun newArray(size: Int): Array<ChangeEmailModel?> = arrayOfNulls(size)
    }
}
