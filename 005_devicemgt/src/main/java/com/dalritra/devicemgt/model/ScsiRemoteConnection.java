/*
 * Serializable holder for the local side of a SCSI connection: controller id, initiator port id,
 * controller slot, the port object and an interface type stored as an int. Its fields are
 * package-visible and mutable. IscsiRemoteConnection extends it with the remote address.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

public class ScsiRemoteConnection implements Serializable {

    String localControllerId;

    /**
     * The id of the FC/SAS port connection
     */
    String localIntiatorPortId;

    int controllerSlot;
    /**
     * Kept alongside localIntiatorPortId; nothing here keeps the port object and the id in step.
     */
    HbaPort localPort;

    /**
     * This is represent the InterfaceType enum in HbaPort
     */
    private int interfaceType;

    public String getLocalControllerId() {
        return localControllerId;
    }

    public void setLocalControllerId(String localControllerId) {
        this.localControllerId = localControllerId;
    }

    public String getLocalIntiatorPortId() {
        return localIntiatorPortId;
    }

    public void setLocalIntiatorPortId(String localIntiatorPort) {
        this.localIntiatorPortId = localIntiatorPort;
    }

    public int getInterfaceType() {
        return interfaceType;
    }

    /**
     * Takes any int; no check ties it to a value of the enum.
     */
    public void setInterfaceType(int interfaceType) {
        this.interfaceType = interfaceType;
    }

    public int getControllerSlot() {
        return controllerSlot;
    }

    public void setControllerSlot(int controllerSlot) {
        this.controllerSlot = controllerSlot;
    }

    public HbaPort getLocalPort() {
        return localPort;
    }

    public void setLocalPort(HbaPort localPort) {
        this.localPort = localPort;
    }
}
