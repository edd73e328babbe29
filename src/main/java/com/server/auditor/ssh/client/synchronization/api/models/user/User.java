/*
 * The registration body, serialized by Gson and passed between components as a Parcelable. Only
 * the username and the two passwords have getters; the platform, purchase, promo and package
 * fields leave the class only through JSON or a parcel. The constructor and the parcel both use
 * one fixed order of eight strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A new account as the registration form sends it, with the store purchase it starts from. A
 * password reset sends the email alone.
 */
public class User implements Parcelable {

    @SerializedName("username")
    private String mUsername;
    @SerializedName("password1")
    private String mPassword1;
    @SerializedName("password2")
    private String mPassword2;
    @SerializedName("platform")
    private String mPlatform;
    @SerializedName("purchase_token")
    private String mPurchaseToken;
    @SerializedName("subscription_id")
    private String mSubscriptionId;
    @SerializedName("promo_code")
    private String mPromoCode;
    @SerializedName("package_name")
    private String mPackageName;

    /**
     * Stores every argument as given, with no check that the passwords match or that any value is
     * non-null.
     */
    public User(String username, String password1, String password2, String platform,
                String purchaseToken, String subscriptionId, String promoCode, String packageName) {
        mUsername = username;
        mPassword1 = password1;
        mPassword2 = password2;
        mPlatform = platform;
        mPurchaseToken = purchaseToken;
        mSubscriptionId = subscriptionId;
        mPromoCode = promoCode;
        mPackageName = packageName;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword1() {
        return mPassword1;
    }

    public String getPassword2() {
        return mPassword2;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the eight readString calls fill the
            // constructor's parameters in the order writeToParcel wrote them; swapping either side
            // mixes up fields without any error.
            return new User(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds only strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the constructor's order, which createFromParcel reads back.
        dest.writeString(mUsername);
        dest.writeString(mPassword1);
        dest.writeString(mPassword2);
        dest.writeString(mPlatform);
        dest.writeString(mPurchaseToken);
        dest.writeString(mSubscriptionId);
        dest.writeString(mPromoCode);
        dest.writeString(mPackageName);
    }
}
