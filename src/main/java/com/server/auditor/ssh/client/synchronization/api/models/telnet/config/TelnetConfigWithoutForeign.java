/*
 * Holds the telnet terminal settings shared by the upload and download models: color scheme, port,
 * font size, charset, cursor blink and the shared flag. The no-argument constructor leaves every
 * field null for Gson to fill. The full constructor normalizes two of the values. getShared and
 * setShared implement Shareable.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public abstract class TelnetConfigWithoutForeign implements Shareable {

    @Expose
    @SerializedName("color_scheme")
    private String mColorScheme;
    @Expose
    @SerializedName("port")
    private Integer mPort;
    @Expose
    @SerializedName("font_size")
    private Integer mFontSize;
    @Expose
    @SerializedName("charset")
    private String mCharset;
    @Expose
    @SerializedName("cursor_blink")
    private Boolean mCursorBlink;
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    public TelnetConfigWithoutForeign() {

    }

    public String getCharset() {
        return mCharset;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public Integer getPort() {
        return mPort;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public Boolean isCursorBlink() {
        return mCursorBlink;
    }

    public void setShared(Boolean isShared) {
        this.isShared = isShared;
    }

    /**
     * This constructor normalizes its input, unlike values that Gson fills through the empty
     * constructor.
     */
    public TelnetConfigWithoutForeign(final String colorScheme, final Integer port,
                                   final Integer fontSize, final String charset, final Boolean cursorBlink, boolean isShared) {
        mColorScheme = colorScheme;
        // TextUtils.isEmpty is true for both null and "", so only a non-empty name is lowercased,
        // for example "Monokai" becomes "monokai".
        if (!TextUtils.isEmpty(mColorScheme))
            mColorScheme = mColorScheme.toLowerCase();

        mPort = port;
        mFontSize = fontSize;

        // A null charset is stored as "", so getCharset never returns null for objects built with
        // this constructor.
        if (charset == null)
            mCharset = "";
        else
            mCharset = charset;

        mCursorBlink = cursorBlink;
        // The primitive argument is boxed, so the flag is never null here, whereas a Gson-built
        // object can leave it null.
        this.isShared = isShared;
    }
}
