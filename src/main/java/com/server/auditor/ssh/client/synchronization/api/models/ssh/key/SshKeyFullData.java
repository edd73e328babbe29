/*
 * Gson target for a full SSH key record, adding a server id, created and updated timestamps and a
 * local id to the inherited key fields. toContentValues turns it into a row for the local
 * database, and getId satisfies CryptoErrorInterface.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class SshKeyFullData extends SshKey implements CryptoErrorInterface {
    @Expose @SerializedName("id") private int mId;
    @Expose @SerializedName("created_at") private String mCreatedAt;
    @Expose @SerializedName("updated_at") private String mUpdatedAt;
    @Expose @SerializedName("local_id") private Long mLocalId;

    public String getCreatedTime() {
        return mCreatedAt;
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * The keys here are local column names, not JSON names: the label goes under "title" and the
     * server id under "id_on_server". The updated_at string is stored as received, and created_at
     * and local_id are not written.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", mLabel);
        contentValues.put("privateKey", mPrivateKey);
        contentValues.put("passPhrase", mPassphrase);
        contentValues.put("publicKey", mPublicKey);
        contentValues.put("datetime", getUpdatedAt());
        contentValues.put("id_on_server", mId);
        return contentValues;
    }
}
