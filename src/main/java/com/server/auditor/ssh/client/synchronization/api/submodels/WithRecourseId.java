/*
 * Gson fills mId from "id". When the key is absent the int stays 0, which getId returns as is.
 */
package com.server.auditor.ssh.client.synchronization.api.submodels;

import com.google.gson.annotations.SerializedName;

/**
 * A link to another item in the server's bulk answer: {"id": server id}.
 */
public class WithRecourseId {
    @SerializedName("id")
    private int mId;

    public int getId() {
        return mId;
    }
}
