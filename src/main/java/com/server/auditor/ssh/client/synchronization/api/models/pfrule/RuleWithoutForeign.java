/*
 * Holds the five fields that the rule payloads in this package share: type, bound address, local
 * port, remote port and host. It keeps no link to a host record, and subclasses add the host
 * reference, ids and label. The fields are set by a constructor, either from explicit values or
 * copied from a RuleDBModel. The setters can change them afterwards.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public abstract class RuleWithoutForeign {
    /**
     * Serialized under "hostname" even though the Java name is mHost; the key, not the field name,
     * decides the JSON.
     */
    @SerializedName("hostname")
    @Expose
    @CryptField
    public String mHost;
    /**
     * The rule type travels under "pf_type".
     */
    @SerializedName("pf_type")
    @Expose
    public String mType;
    @SerializedName("bound_address")
    @Expose
    private String mBoundAddress;
    /**
     * Integer rather than int, so a missing port stays null instead of 0; the same holds for
     * mRemotePort.
     */
    @SerializedName("local_port")
    @Expose
    private Integer mLocalPort;
    @SerializedName("remote_port")
    @Expose
    private Integer mRemotePort;

    /**
     * Leaves every field null for deserialization or for subclasses to fill.
     */
    public RuleWithoutForeign() {
    }

    public RuleWithoutForeign(String type,
                              String boundAddress,
                              Integer localPort,
                              Integer remotePort,
                              String host) {
        mType = type;
        mBoundAddress = boundAddress;
        mLocalPort = localPort;
        mRemotePort = remotePort;
        mHost = host;
    }

    /**
     * Copies the five values from the row, which must not be null.
     */
    public RuleWithoutForeign(RuleDBModel ruleDBModel) {
        mType = ruleDBModel.getType();
        mBoundAddress = ruleDBModel.getBoundAddress();
        mLocalPort = ruleDBModel.getLocalPort();
        mRemotePort = ruleDBModel.getRemotePort();
        mHost = ruleDBModel.getHost();
    }

    public String getBoundAddress() {
        return mBoundAddress;
    }

    public String getHost() {
        return mHost;
    }

    public Integer getLocalPort() {
        return mLocalPort;
    }

    public Integer getRemotePort() {
        return mRemotePort;
    }

    public String getType() {
        return mType;
    }

    public void setBoundAddress(String boundAddress) {
        mBoundAddress = boundAddress;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setLocalPort(Integer localPort) {
        mLocalPort = localPort;
    }

    public void setRemotePort(Integer remotePort) {
        mRemotePort = remotePort;
    }

    public void setType(String type) {
        mType = type;
    }
}
