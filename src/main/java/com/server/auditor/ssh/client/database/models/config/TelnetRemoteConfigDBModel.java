/*
 * Holds one stored Telnet config row and moves it between three forms: a database Cursor (read
 * constructor), ContentValues for writing (toContentValues, which adds these columns to the
 * superclass's), and the TelnetProperties the editors work with. Saving from an editor passes the
 * properties plus the previously stored row into the first constructor. That constructor carries
 * over the row's ids and sync state. Loading goes Cursor to model to convertToTelnetConfig. Only
 * identityId can change after construction.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A row of the Telnet configs table, used by a host or as a group's defaults.
 */
public class TelnetRemoteConfigDBModel extends SyncableModel {

    private final String colorScheme;
    private final Integer port;
    private final Integer fontSize;
    private final String charset;
    private final Boolean isCursorBlink;
    /**
     * Not final, unlike the other columns, so setIdentityId can repoint the row after it is built.
     */
    private Long identityId;

    /**
     * The values the properties carry, with the id their identity is stored under; the rest are
     * kept from the stored row, if there is one.
     */
    public TelnetRemoteConfigDBModel(TelnetProperties properties, TelnetRemoteConfigDBModel stored) {
        colorScheme = properties.getColorScheme();
        port = properties.getPort();
        fontSize = properties.getFontSize();
        charset = properties.getCharset();
        // The properties are never asked for a cursor-blink value, so it comes from the stored
        // row; with no stored row it is null.
        isCursorBlink = stored != null ? stored.isCursorBlink : null;
        // An identity that is missing or reports isEmpty() leaves identity_id null.
        identityId = properties.getIdentity() != null && !properties.getIdentity().isEmpty()
                ? properties.getIdentity().getId() : null;
        // Carries over the stored row's database id, server id, update time and shared flag, so
        // the rebuilt model refers to the same row; without one these keep the superclass
        // defaults.
        if (stored != null) {
            setIdInDatabase(stored.getIdInDatabase());
            setIdOnServer(stored.getIdOnServer());
            setUpdatedAtTime(stored.getUpdatedAtTime());
            setShared(stored.isShared());
        }
    }

    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        colorScheme = getString(cursor, "color_scheme");
        port = getInt(cursor, "port");
        fontSize = getInt(cursor, "font_size");
        charset = getString(cursor, "charset");
        isCursorBlink = getBoolean(cursor, "is_cursor_blink");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("color_scheme", colorScheme);
        values.put("port", port);
        values.put("font_size", fontSize);
        values.put("charset", charset);
        values.put("is_cursor_blink", isCursorBlink);
        values.put("identity_id", identityId);
        return values;
    }

    public TelnetProperties convertToTelnetConfig() {
        TelnetProperties properties = new TelnetProperties();
        properties.setPort(port);
        properties.setColorScheme(colorScheme);
        properties.setFontSize(fontSize);
        properties.setCharset(charset);
        // Cursor blink is not copied into the properties, so it survives an edit only through the
        // stored row given to the first constructor.
        properties.setIdentity(SshRemoteConfigDBModel.loadIdentity(identityId));
        return properties;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public String getCharset() {
        return charset;
    }

    public Boolean isIsCursorBlink() {
        return isCursorBlink;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
