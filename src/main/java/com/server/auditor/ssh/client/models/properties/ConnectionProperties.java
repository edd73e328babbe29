package com.server.auditor.ssh.client.models.properties;

/**
 * What every kind of connection sets for its terminal: colour scheme, font size and charset.
 */
public abstract class ConnectionProperties {

    private String colorScheme;
    private Integer fontSize;
    private String charset;

    protected ConnectionProperties() {
    }

    protected ConnectionProperties(ConnectionProperties properties) {
        colorScheme = properties.colorScheme;
        fontSize = properties.fontSize;
        charset = properties.charset;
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
}
