/*
 * Reads one SSH key row from a Cursor and writes it back as ContentValues; every field is fixed
 * once loaded.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the SSH keys table; its columns are the ones SshKeyFullData writes.
 */
public class SshKeyDBModel extends SyncableModel {

    private final String label;
    private final String privateKey;
    private final String passphrase;
    private final String publicKey;

    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        // The label lives in the title column, and the other three columns use mixed-case names,
        // unlike the snake_case columns of the other tables. The spellings here and in
        // toContentValues must match the table exactly, or getColumnIndexOrThrow fails on load.
        label = getString(cursor, "title");
        privateKey = getString(cursor, "privateKey");
        passphrase = getString(cursor, "passPhrase");
        publicKey = getString(cursor, "publicKey");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", label);
        values.put("privateKey", privateKey);
        values.put("passPhrase", passphrase);
        values.put("publicKey", publicKey);
        return values;
    }

    public String getLabel() {
        return label;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
