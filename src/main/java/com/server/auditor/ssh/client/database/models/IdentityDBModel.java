/*
 * Maps one identities row between an Identity, a Cursor and ContentValues. Identities typed into a
 * host's or group's settings are built from the Identity plus the row already stored, so an update
 * keeps that row's key link and sync ids. convertToIdentity turns a row back into the Identity
 * object the rest of the code uses.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.Identity;

/**
 * A row of the identities table: a username with a password or an SSH key.
 */
public class IdentityDBModel extends SyncableModel {

    private final String title;
    private final String username;
    private final String password;
    private Long sshKeyId;
    private final boolean visible;

    /**
     * The identity typed into a host's or a group's settings: not shown among the saved
     * identities. What only the stored row knows is kept.
     */
    public IdentityDBModel(Identity identity, IdentityDBModel stored) {
        title = null;
        username = identity.getUsername();
        password = identity.getPassword();
        // The Identity carries no key, so the key link survives only through the stored row; with
        // no stored row it is NULL.
        sshKeyId = stored != null ? stored.sshKeyId : null;
        visible = false;
        if (stored != null) {
            // Copying the ids makes the new model address the same row and server object; status
            // is not copied and stays 0.
            setIdInDatabase(stored.getIdInDatabase());
            setIdOnServer(stored.getIdOnServer());
            setUpdatedAtTime(stored.getUpdatedAtTime());
            setShared(stored.isShared());
        }
    }

    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        username = getString(cursor, "username");
        password = getString(cursor, "password");
        sshKeyId = getLong(cursor, "ssh_key_id");
        visible = cursor.getInt(cursor.getColumnIndexOrThrow("is_visible")) != 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("username", username);
        values.put("password", password);
        values.put("ssh_key_id", sshKeyId);
        values.put("is_visible", visible);
        return values;
    }

    public Identity convertToIdentity() {
        // Only id, username and password pass into the Identity; title, key link and visibility
        // stay in the row.
        return new Identity(getIdInDatabase(), username, password);
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return visible;
    }
}
