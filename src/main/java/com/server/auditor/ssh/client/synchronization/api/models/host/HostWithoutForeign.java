/*
 * Base host fields shared by the bulk, full-data and change-password models: address, label, OS
 * name, icon, interaction date, backspace mode and sharing flag. The filling constructor
 * normalizes the icon through IconUtils and turns the Boolean backspace flag into one of two
 * strings. The no-arg constructor leaves the fields for Gson to populate.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.utils.IconUtils;

public abstract class HostWithoutForeign implements Shareable{

    public static final String LEGACY_BACKSPACE = "legacy";
    private static final String DEFAULT_BACKSPACE = "default";

    @CryptField
    @Expose
    @SerializedName("address")
    public String mAddress;

    @Expose
    @SerializedName("os_name")
    public String mOsName;

    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    /**
     * Has no Expose annotation, unlike its neighbours, so a Gson instance built to require Expose
     * skips this field.
     */
    @SerializedName("icon")
    public String mIcon;

    @Expose
    @SerializedName("interaction_date")
    private String mInteractionDate;

    @Expose
    @SerializedName("backspace")
    private String mBackspaceType;

    @Expose
    @SerializedName(value = "is_shared")
    private Boolean isShared;

    public HostWithoutForeign() {
    }

    public HostWithoutForeign(String address, String label, String osName, String icon, String interactionTime, Boolean backspaceType, boolean shared) {
        mAddress = address;
        mOsName = osName;
        mLabel = label;
        mIcon = IconUtils.normalize(icon);
        mInteractionDate = interactionTime;
        isShared = shared;

        // backspaceType is unboxed here, so it must not be null or a NullPointerException is
        // thrown; true gives "legacy" and false gives "default".
        if (backspaceType) {
            mBackspaceType = LEGACY_BACKSPACE;
        } else {
            mBackspaceType = DEFAULT_BACKSPACE;
        }
    }

    /**
     * Accepts null, unlike the constructor, which always stores a boxed true or false.
     */
    public void setShared(Boolean aBoolean) {
        isShared = aBoolean;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getBackspaceType() {
        return mBackspaceType;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getInteractionDate() {
        return mInteractionDate;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getOsName() {
        return mOsName;
    }
}
