/*
 * An immutable pair of a snippet's id and title, Serializable so that ConnectionProperties can
 * carry it as a startup snippet when a Connection is written to a Parcel.
 */
package com.server.auditor.ssh.client.models;

import java.io.Serializable;

/**
 * A snippet as a host's settings name it: its stored id (-1 for none) and its title.
 */
public class SnippetItem implements Serializable {

    private final long id;
    private final String title;

    public SnippetItem(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
