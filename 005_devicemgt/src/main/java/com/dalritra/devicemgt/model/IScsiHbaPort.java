/*
 * iSCSI port model whose iqn string serves as both the address id and the port address string, and
 * which adds iqn to the base port equality and hash.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="iscsiport")
public class IScsiHbaPort extends HbaPort {
	String iqn;

	@XmlElement
	public String getIqn() {
		return iqn;
	}

	public IScsiHbaPort(String id,  String iqn, String label) {
		super(id, label);
		// Stored as given, without the upper-casing that FibreHbaPort applies, so iqn comparison
		// is case-sensitive.
		this.iqn = iqn;
	}

	public IScsiHbaPort(String id, String iqn) {
		super(id);
		this.iqn = iqn;
	}

	/**
	 * Leaves iqn null, which equals and hashCode handle as an ordinary value.
	 */
	protected IScsiHbaPort() {
	}

	@Override
	public String toString() {
		return "iSCSI " + super.toString() + "  IQN: " + getIqn();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((iqn == null) ? 0 : iqn.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain IScsiHbaPort.
		if (getClass() != obj.getClass())
			return false;
		IScsiHbaPort other = (IScsiHbaPort) obj;
		if (iqn == null)
		{
			if (other.iqn != null)
				return false;
		}
		else if (!iqn.equals(other.iqn))
			return false;
		return true;
	}
	

	@Override
	public String getTypeString() {
		return "iSCSI";
	}
	
	@Override
	public String getAddressId(){
		return this.iqn;
	}

	@Override
	public boolean isExternalStorage() {
		return true;
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.IScsi;
	}

	@Override
	public String getPortAddressString() {
		return this.getIqn();
	}
	
	
}
