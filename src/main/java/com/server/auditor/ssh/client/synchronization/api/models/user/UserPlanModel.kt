/*
 * Carries a plan type and an optional user id, read by Gson and passed between Android components
 * as a Parcelable. writeToParcel and CREATOR must use the same field order: the plan type first,
 * then the optional id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserPlanModel (@SerializedName("plan_type") val planType: String = "Free",
                          @SerializedName("user_id") val userId: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(planType)
        // presence flag, followed by the value only when present
        parcel.writeInt(if (userId != null) 1 else 0)
        userId?.let { parcel.writeInt(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserPlanModel> {
        override fun createFromParcel(parcel: Parcel): UserPlanModel {
            // Reads in write order. For userId 42 the parcel holds planType, 1, 42, and for null
            // it holds planType, 0. The !! holds because writeToParcel never writes a null
            // planType.
            return UserPlanModel(
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<UserPlanModel?> {
            return arrayOfNulls(size)
        }
    }
}
