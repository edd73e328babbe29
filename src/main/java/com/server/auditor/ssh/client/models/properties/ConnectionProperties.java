/*
 * Shared base of the SSH, Telnet and local settings, with every field nullable so a value can be
 * left unset. Each subclass's copy constructor calls the protected copy constructor first, then
 * copies its own fields.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.io.Serializable;

/**
 * What every kind of connection sets for its terminal: colour scheme, font size, charset and the
 * snippet run at the start.
 */
public abstract class ConnectionProperties implements Serializable {

    private String colorScheme;
    /**
     * Integer rather than int, so it can be null.
     */
    private Integer fontSize;
    private String charset;
    private SnippetItem startupSnippet;

    protected ConnectionProperties() {
    }

    /**
     * Copies field by field, and properties must not be null. The SnippetItem is shared by
     * reference, and its fields are final.
     */
    protected ConnectionProperties(ConnectionProperties properties) {
        colorScheme = properties.colorScheme;
        fontSize = properties.fontSize;
        charset = properties.charset;
        startupSnippet = properties.startupSnippet;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public SnippetItem getStartupSnippet() {
        return startupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        this.startupSnippet = startupSnippet;
    }
}
