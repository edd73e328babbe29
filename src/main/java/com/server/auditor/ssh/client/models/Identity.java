/*
 * Holds the username and password plus the stored id, and is Serializable so it can travel with
 * host settings. The copy constructor copies all three fields, giving a separate object that
 * shares the same immutable strings.
 */
package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The username and password a host's or a group's settings log in with; the id is the stored
 * identity's, null while it isn't stored.
 */
public class Identity implements Serializable {

    private Long id;
    private String username;
    private String password;

    public Identity() {
    }

    public Identity(Long id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public Identity(Identity identity) {
        // The id is kept, so the copy still refers to the same stored identity.
        this(identity.id, identity.username, identity.password);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEmpty() {
        // Both must be null or empty; for example, username "root" with no password is not empty.
        return TextUtils.isEmpty(username) && TextUtils.isEmpty(password);
    }
}
