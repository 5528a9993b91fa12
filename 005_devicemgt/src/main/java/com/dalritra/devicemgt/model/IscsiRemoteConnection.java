/*
 * Adds the remote end of an iSCSI link, its IP address and iSCSI port, to the local connection
 * data it inherits from ScsiRemoteConnection, as plain mutable fields.
 */
package com.dalritra.devicemgt.model;

public class IscsiRemoteConnection extends ScsiRemoteConnection {
    private String remoteIp;
    private int remoteIscsiPort;

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public int getRemoteIscsiPort() {
        return remoteIscsiPort;
    }

    public void setRemoteIscsiPort(int remoteIscsiPort) {
        this.remoteIscsiPort = remoteIscsiPort;
    }
}
