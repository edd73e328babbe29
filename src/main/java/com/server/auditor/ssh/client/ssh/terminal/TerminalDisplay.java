/*
 * Contract for a terminal view with an adjustable font size that reports changes to a listener via
 * onUpdate.
 */
package com.server.auditor.ssh.client.ssh.terminal;

public interface TerminalDisplay {

    public interface DisplayListener {
        void onUpdate();
    }

    float getFontSize();

    void setFontSize(float fontSize);

    void setListener(DisplayListener displayListener);
}
