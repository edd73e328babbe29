/*
 * Request data for restoring a store subscription: platform, the user's id in the shop,
 * subscription id and package name, each a string under its JSON key. Only the first three fields
 * carry Expose; the package name has only SerializedName. All four fields have getters and
 * setters. Parcelling writes and reads them in a fixed order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RestoreSubscription implements Parcelable {
    @Expose
    @SerializedName("platform")
    private String mPlatform;
    @Expose
    @SerializedName("user_id_in_shop")
    private String mUserIdInShop;
    @Expose
    @SerializedName("subscription_id")
    private String mSubscriptionId;

    /**
     * Without Expose, this field is skipped by a Gson built with
     * excludeFieldsWithoutExposeAnnotation and written by a default Gson.
     */
    @SerializedName("package_name")
    private String mPackageName;

    /**
     * Stores each argument as given, with no checks, so any field can be null.
     */
    public RestoreSubscription(String platform, String userIdInShop, String subscriptionId, String packageName) {
        this.mPlatform = platform;
        this.mUserIdInShop = userIdInShop;
        this.mSubscriptionId = subscriptionId;
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getSubscriptionId() {
        return mSubscriptionId;
    }

    public String getUserIdInShop() {
        return mUserIdInShop;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setSubscriptionId(String subscriptionId) {
        mSubscriptionId = subscriptionId;
    }

    public void setUserIdInShop(String userIdInShop) {
        mUserIdInShop = userIdInShop;
    }

    public static final Creator<RestoreSubscription> CREATOR = new Creator<RestoreSubscription>() {
        @Override
        public RestoreSubscription createFromParcel(Parcel source) {
            return new RestoreSubscription(source);
        }

        @Override
        public RestoreSubscription[] newArray(int size) {
            return new RestoreSubscription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is platform, shop user id, subscription id, package name. Because all four are
        // strings, swapping two lines here without matching the reader would silently swap the
        // values rather than fail.
        dest.writeString(this.mPlatform);
        dest.writeString(this.mUserIdInShop);
        dest.writeString(this.mSubscriptionId);
        dest.writeString(this.mPackageName);
    }

    /**
     * Reads back in the order writeToParcel wrote; null strings written there come back as null.
     */
    public RestoreSubscription(Parcel in) {
        this.mPlatform = in.readString();
        this.mUserIdInShop = in.readString();
        this.mSubscriptionId = in.readString();
        this.mPackageName = in.readString();
    }
}
