/*
 * Maps one local-config row between LocalProperties, a Cursor and ContentValues. The properties
 * constructor and convertToLocalConfig move the same four values in opposite directions. A save
 * and reload therefore returns the shell path, color scheme, font size and charset unchanged.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

/**
 * A row of the local configs table: a local terminal's shell and look. It stays on this device;
 * the sync doesn't send it.
 */
public class LocalConfigDBModel extends SyncableModel {

    private final String localPath;
    private final String colorScheme;
    private final Integer fontSize;
    private final String charset;

    public LocalConfigDBModel(LocalProperties properties) {
        localPath = properties.getLocalPath();
        colorScheme = properties.getColorScheme();
        fontSize = properties.getFontSize();
        // Only these four values are taken; the sync fields keep SyncableModel's defaults, so the
        // row's local id is 0 here.
        charset = properties.getCharset();
    }

    public LocalConfigDBModel(Cursor cursor) {
        super(cursor);
        localPath = getString(cursor, "local_path");
        colorScheme = getString(cursor, "color_scheme");
        // NULL in font_size loads as null, not 0.
        fontSize = getInt(cursor, "font_size");
        charset = getString(cursor, "charset");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("local_path", localPath);
        values.put("color_scheme", colorScheme);
        values.put("font_size", fontSize);
        values.put("charset", charset);
        return values;
    }

    public LocalProperties convertToLocalConfig() {
        // The row id is not put into the properties; a caller that needs it reads getIdInDatabase.
        LocalProperties properties = new LocalProperties();
        properties.setLocalPath(localPath);
        properties.setColorScheme(colorScheme);
        properties.setFontSize(fontSize);
        properties.setCharset(charset);
        return properties;
    }
}
