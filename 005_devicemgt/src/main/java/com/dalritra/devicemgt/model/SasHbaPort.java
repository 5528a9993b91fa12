/*
 * Models a SAS port of an HBA, bound to XML under the root name "sasport". The port address is
 * upper-cased in both public constructors, and equals and hashCode add it to whatever HbaPort
 * already compares. getAddressId and getPortAddressString both return the same stored address, and
 * isExternalStorage always answers true.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sasport")
public class SasHbaPort extends HbaPort {

    String portAddress;

    @XmlElement
    public String getPortAddress() {
        return portAddress;
    }

    /**
     * A null portAddress throws NullPointerException from toUpperCase. Upper-casing makes
     * "5000abc1" and "5000ABC1" give equal ports.
     */
    public SasHbaPort(String controllerId, String portAddress, String id) {
        super(controllerId, id);
        this.portAddress = portAddress.toUpperCase();
    }

    public SasHbaPort(String controllerId, String portAddress) {
        super(controllerId);
        this.portAddress = portAddress.toUpperCase();
    }

    /**
     * Leaves portAddress null; hashCode and equals treat null as a value of its own.
     */
    @SuppressWarnings("unused")
    protected SasHbaPort() {

    }

    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((portAddress == null) ? 0 : portAddress.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // SasHbaPort.
        if (getClass() != obj.getClass())
            return false;
        SasHbaPort other = (SasHbaPort) obj;
        if (portAddress == null) {
            if (other.portAddress != null)
                return false;
        } else if (!portAddress.equals(other.portAddress))
            return false;
        return true;
    }

    public String toString() {
        return "SAS " + super.toString() + "  Address: " + getPortAddress();
    }

    @Override
    public String getTypeString() {
        return "SAS";
    }

    @Override
    public String getAddressId() {
        return portAddress;
    }

    @Override
    public boolean isExternalStorage() {
        return true;
    }

    @Override
    public HbaInterfaceType getInterfaceType() {
        return HbaInterfaceType.Sas;
    }

    @Override
    public String getPortAddressString() {
        return portAddress;
    }

    /**
     * Drops the last character, so "5000ABC1" gives "5000ABC". An empty address throws
     * StringIndexOutOfBoundsException.
     */
    public String getBasePortAddress() {
        return portAddress != null ? portAddress.substring(0, portAddress.length() - 1) : null;
    }

    /**
     * Trims the last character in the same way from any given string, without upper-casing it.
     */
    public static String getBasePortAddress(String basePortAddress) {
        return basePortAddress != null ? basePortAddress.substring(0, basePortAddress.length() - 1) : null;
    }
}
