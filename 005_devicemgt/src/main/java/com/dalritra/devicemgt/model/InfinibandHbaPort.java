/*
 * Specialises HbaPort for InfiniBand: the port id serves both as its address and as its displayed
 * address string.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An InfiniBand host port. Its address is the port id.
 */
@XmlRootElement
public class InfinibandHbaPort extends HbaPort {

	private static final long serialVersionUID = 1L;

	public InfinibandHbaPort() {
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
		return "IB";
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.Infiniband;
	}

	@Override
	public String getPortAddressString() {
		// Goes through getAddressId rather than getPortId, so an override of getAddressId also
		// changes this string.
		return getAddressId();
	}
}
