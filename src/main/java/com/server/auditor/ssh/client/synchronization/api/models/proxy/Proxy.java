/*
 * Abstract base for proxy sync payloads holding type, hostname, port and a shared flag, exposed to
 * Gson, with only the hostname marked CryptField. It is built either from raw values or from a
 * ProxyDBModel, and subclasses add identity links, ids and timestamps.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public abstract class Proxy implements Shareable {

    @CryptField
    @Expose
    @SerializedName("hostname")
    public String mHostname;

    /**
     * Boxed so the port can be absent in parsed data; getPort unboxes it and therefore needs a
     * value to be set.
     */
    @Expose
    @SerializedName("port")
    public Integer mPort;

    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    @Expose
    @SerializedName("type")
    public String mType;

    public Proxy() {
    }

    public String getHostname() {
        return mHostname;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getType() {
        return mType;
    }

    public void setHostname(String hostname) {
        mHostname = hostname;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setShared(Boolean shared) {
        isShared = shared;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Lowercases the type, so "SSH" is stored as "ssh"; type must not be null here.
     */
    public Proxy(String type, String host, int port, Boolean isShared) {
        mType = type.toLowerCase();
        mHostname = host;
        mPort = port;
        this.isShared = isShared;
    }

    /**
     * Copies the stored type as it is, without lowercasing it.
     */
    public Proxy(ProxyDBModel syncModel) {
        mType = syncModel.getType();
        mHostname = syncModel.getHost();
        mPort = syncModel.getPort();
        this.isShared = syncModel.isShared();
    }

}
