/*
 * Host model that carries a name, a type, a group id, an optional list of HBA ports and three
 * access flags. The deprecated accessors and their replacements read and write the same two
 * fields, so hasLunMapping and isLunMapped always agree, as do hasAccessVolOnly and
 * isMappedToAccessVolumeOnly. toString prints the identity line, then one tab-indented line per
 * port.
 */
package com.dalritra.devicemgt.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Host extends ManagedObject
		implements HasName {

	@EventCompare
	private String hostName;
	@EventCompare
	private String hostType;

	@EventCompare
	private List<HbaPort> ports;
	@EventCompare
	private String groupId;

	@EventCompare
	private boolean hasLunMapping = false;

	@EventCompare
	private boolean hasAccessVolOnly = false;
	
	private boolean protectionInformationCapableAccessMethod = false; 
	

	public Host(String hostId, String name, String hostType, String groupId){
		super(hostId);
		this.hostName = name;
		this.hostType = hostType;
		this.groupId = groupId;
	}

	public Host(String hostId, String name, String hostType, String groupId, List<HbaPort> ports){
		this(hostId, name, hostType, groupId);
		// Stores the caller's list reference, so later changes to that list show through getPorts.
		this.ports = ports;
	}

	@Override
	public String getName() {
		return hostName;
	}

	public void setName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostType() {
		return hostType;
	}

	public void setHostType(String hostType) {
		this.hostType = hostType;
	}

	public List<HbaPort> getPorts() {
		return ports;
	}

	public void setPorts(List<HbaPort> ports) {
		this.ports = ports;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		// Example: a host named h1 with id 7, no group and type T prints "Name:h1  HostID:7
		// GroupID:null Type:T".
		buf.append("Name:" + getName() +
			"  HostID:" + getId() +
                        "  GroupID:" + getGroupId() +
			" Type:" + getHostType());
		// The four-argument and no-argument constructors leave ports null, in which case no
		// ports are listed.
		if(getPorts() != null){
			for(HbaPort port : getPorts()){
				buf.append("\n\t" + port.toString());
			}
		}
		return buf.toString();
	}

	@Deprecated
	public boolean hasLunMapping() {
		return hasLunMapping;
	}

	@Deprecated
	public void setHasLunMapping(boolean lunMapping) {
		this.hasLunMapping = lunMapping;
	}
	
	
	/**
	 * Reads the same field as the deprecated hasLunMapping, so either accessor pair may be used to
	 * set it.
	 */
	public boolean isLunMapped() {
		return hasLunMapping;
	}

	public void setLunMapped(boolean mapped) {
		this.hasLunMapping = mapped;
	}

	@Deprecated
	public boolean hasAccessVolOnly() {
		return hasAccessVolOnly;
	}

	@Deprecated
	public void setHasAccessVolOnly(boolean accessVolumeOnly) {
		this.hasAccessVolOnly = accessVolumeOnly;
	}
	
	public boolean isMappedToAccessVolumeOnly() {
		return hasAccessVolOnly;
	}

	public void setMappedToAccessVolumeOnly(boolean accessVolumeOnly) {
		this.hasAccessVolOnly = accessVolumeOnly;
	}
	
	/**
	 * Leaves every field at its default, so ports is null and the name, type and group are null.
	 */
	public Host(){
	}

    public boolean isProtectionInformationCapableAccessMethod()
    {
        return protectionInformationCapableAccessMethod;
    }

    public void setProtectionInformationCapableAccessMethod(boolean protectionInformationCapableAccessMethod)
    {
        this.protectionInformationCapableAccessMethod = protectionInformationCapableAccessMethod;
    }
}
