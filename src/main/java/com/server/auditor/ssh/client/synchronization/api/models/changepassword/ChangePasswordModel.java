/*
 * Carries a password change request as a Gson-named body: the new and old passwords, the objects
 * re-encrypted under the new password, base64 salts, and an optional authy token and personal key
 * set. The five-argument constructor leaves the token and key set null. The seven-argument one
 * sets the other five fields first and then adds those two. Unlike the chain host models, none of
 * these fields is marked @Expose.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest;

import java.util.List;

public class ChangePasswordModel {

    @SerializedName("new_password")
    private String mNewPassword;
    @SerializedName("old_password")
    private String mOldPassword;
    @SerializedName("objects")
    private List<Object> mListReEncryptionObject;
    @SerializedName("salt")
    private String mBase64Salt;
    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;
    @SerializedName("authy_token")
    private String mAuthyToken;
    @SerializedName("personal_keyset")
    private EncryptedPersonalKeySetRequest mPersonalKeySet;

    /**
     * Lets the token be set after construction, for example on a request built with the
     * five-argument constructor.
     */
    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }

    /**
     * Leaves every field null.
     */
    public ChangePasswordModel() {
    }

    public ChangePasswordModel(String newPassword, String oldPassword,
                               List<Object> list, String salt, String hmacSalt, String authyToken,
                               EncryptedPersonalKeySetRequest personalKeySet) {
        this(newPassword, oldPassword, list, salt, hmacSalt);
        this.mAuthyToken = authyToken;
        this.mPersonalKeySet = personalKeySet;
    }
    public ChangePasswordModel(String newPassword, String oldPassword,
                               List<Object> list, String salt, String hmacSalt) {
        mNewPassword = newPassword;
        mOldPassword = oldPassword;
        mBase64Salt = salt;
        mBase64HMacSalt = hmacSalt;
        mListReEncryptionObject = list;
    }
}
