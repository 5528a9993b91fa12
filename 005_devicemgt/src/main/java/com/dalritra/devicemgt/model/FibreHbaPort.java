/*
 * Fibre Channel port model that stores the node and port world wide names as upper-case strings
 * and uses the port name as its address. Numeric constructors convert the names to hex before they
 * are uppercased. The display getters insert a colon after every two characters unless the stored
 * text already has one. Equality and hashing extend the base port rules with both names.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="fcport")
public class FibreHbaPort extends HbaPort {
	
	private String wwnn; // Worldwide Node Name
	private String wwpn; // Worldwide Port Name

	@XmlElement
	public String getWwnn() {
		return wwnn;
	}

	@XmlElement
	public String getWwpn() {
		return wwpn;
	}

	public FibreHbaPort(String id, String wwnn, String wwpn, String label) {
		super(id, label);
		// toUpperCase throws a NullPointerException on a null name, so callers must pass empty
		// strings rather than null.
		this.wwnn = wwnn.toUpperCase();
		this.wwpn = wwpn.toUpperCase();
	}
	
	/***************************************************************************
	 * Method:      FibreHbaPort
	 * Descr:       Builds a port with id "FC:" + wwpn and an empty WWNN.
	 * 
	 * @param wwpn
	 * @param label
	 **************************************************************************/
	public FibreHbaPort(String wwpn, String label){
		this("FC:"+wwpn, "", wwpn, label);
	}

	public FibreHbaPort(String id, String wwnn, String wwpn) {
		super(id);
		this.wwnn = wwnn.toUpperCase();
		this.wwpn = wwpn.toUpperCase();
	}

	public FibreHbaPort(String id, long wwnn, long wwpn, String label) {
		// Long.toHexString drops leading zeros and yields lower case, which the delegated
		// constructor uppercases; e.g. 255 becomes "ff" and is stored as "FF".
		this(id, Long.toHexString(wwnn), Long.toHexString(wwpn), label);
	}

	public FibreHbaPort(String id, long wwnn, long wwpn) {
		this(id, Long.toHexString(wwnn), Long.toHexString(wwpn), "");
	}
	
	/***************************************************************************
	 * Method:      FibreHbaPort
	 * Descr:       Builds a port with id "FC:" + wwpn (decimal) and an empty
	 *              WWNN; the stored WWPN is the hex form.
	 * 
	 * @param wwpn
	 * @param label
	 **************************************************************************/
   public FibreHbaPort(long wwpn, String label){
      this("FC:"+wwpn, "", Long.toHexString(wwpn), label);
   }
	
	protected FibreHbaPort(){
	    super();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((wwnn == null) ? 0 : wwnn.hashCode());
		result = prime * result + ((wwpn == null) ? 0 : wwpn.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain FibreHbaPort.
		if (getClass() != obj.getClass())
			return false;
		FibreHbaPort other = (FibreHbaPort) obj;
		if (wwnn == null)
		{
			if (other.wwnn != null)
				return false;
		}
		else if (!wwnn.equals(other.wwnn))
			return false;
		if (wwpn == null)
		{
			if (other.wwpn != null)
				return false;
		}
		else if (!wwpn.equals(other.wwpn))
			return false;
		return true;
	}
	
	public String toString() {
		return "FC " + super.toString() + 
		"  WWPN: " + getWwpn() + "  WWNN:" + getWwnn();
	}

	@Override
	public String getTypeString() {
		return "Fibre";
	}
	
	@Override
	public String getAddressId(){
		return this.wwpn;
	}
	
	@Override
	@XmlElement
	public String getNiceAddressId(){
		String raw = getAddressId();
		String formatted;
		
		// A value that already contains a colon is taken as formatted and returned unchanged.
		if (raw.contains(":"))
		    formatted = raw;
		else
		    formatted = formatNice(raw);

		return formatted;
	}
	
	public String getNiceWwnn(){
		String raw = getWwnn();
		String formatted;
		
		if (raw.contains(":"))
			formatted = raw;
		else
			formatted = formatNice(raw);

		return formatted;
	}
	
	// Inserts a colon between each pair of characters
	private String formatNice(String raw) {
		StringBuffer strBuf = new StringBuffer();
		// Example: "21000024FF3A" gives "21:00:00:24:FF:3A"; an odd length leaves a single
		// trailing character, so "ABC" gives "AB:C", and an empty string stays empty.
		for (int i = 0; i < raw.length(); i++) {
			if (i != 0 && i % 2 == 0) {
				strBuf.append(":");
			}
			strBuf.append(raw.charAt(i));
		}
		return (strBuf.toString());
	}

	@Override
	public boolean isExternalStorage() {
		// Fibre supports external storage
		return true;
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.Fibre;
	}
	
	@Override
	public String getPortAddressString(){
		// Returns the raw upper-case WWPN, without the colons that getNiceAddressId adds.
		return this.getWwpn();
	}
}
