/*
 * Base identity fields shared by the bulk, full-data and change-password models: username, label,
 * password and the sharing flag. The constructor copies the values as given, with no normalizing,
 * and the no-arg constructor leaves them for Gson to fill.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public abstract class IdentityWithoutForeign implements Shareable{

    @Expose
    @SerializedName("username")
    @CryptField
    public String mUsername;

    @Expose
    @SerializedName("label")
    @CryptField
    public String mLabel;

    @Expose
    @SerializedName("password")
    @CryptField
    public String mPassword;

    /**
     * A boxed Boolean, so both the constructor and setShared can store null, and getShared then
     * returns null.
     */
    @Expose
    @SerializedName(value = "is_shared")
    private Boolean isShared;

    public IdentityWithoutForeign() {
    }

    public IdentityWithoutForeign(String username, String label, String password, Boolean isShared) {
        mUsername = username;
        mLabel = label;
        mPassword = password;
        this.isShared = isShared;
    }

    public void setShared(Boolean aBoolean) {
        isShared = aBoolean;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUsername() {
        return mUsername;
    }
}
