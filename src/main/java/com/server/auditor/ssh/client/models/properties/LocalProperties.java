/*
 * Adds the shell path to the shared terminal settings. The copy constructor copies the shared
 * fields through the base, then copies the path.
 */
package com.server.auditor.ssh.client.models.properties;

/**
 * A local terminal's settings: the shell's path and the terminal's look.
 */
public class LocalProperties extends ConnectionProperties {

    private String localPath;

    public LocalProperties() {
    }

    public LocalProperties(LocalProperties properties) {
        super(properties);
        localPath = properties.localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
