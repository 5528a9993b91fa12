/*
 * Parallel SCSI variant of HbaPort. It fixes the type label, the interface type and the
 * external-storage flag, and returns the port id wherever an address is asked for.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A parallel SCSI host port. Its address is the port id.
 */
@XmlRootElement
public class ScsiHbaPort extends HbaPort {

	private static final long serialVersionUID = 1L;

	public ScsiHbaPort() {
	}

	@Override
	public String getAddressId() {
		return getPortId();
	}

	@Override
	public boolean isExternalStorage() {
		return true;
	}

	@Override
	public String getTypeString() {
		return "SCSI";
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.Scsi;
	}

	/**
	 * Delegates to getAddressId, so the displayed address and the address id always match.
	 */
	@Override
	public String getPortAddressString() {
		return getAddressId();
	}
}
