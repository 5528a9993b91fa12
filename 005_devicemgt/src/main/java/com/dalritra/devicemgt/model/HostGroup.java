/*
 * Host group model with a name, a default-group marker and four capability flags. The deprecated
 * mapping accessors share their fields with isLunMapped and isMappedToAccessVolumeOnly, so both
 * APIs always see the same values.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class HostGroup extends ManagedObject implements HasName
{
    @EventCompare
    private String  name;

    boolean         defaultGroup = false;

    @EventCompare
    private boolean hasLunMapping = false;

    @EventCompare
    private boolean hasAccessVolOnly = false;

    private boolean isProtectionInformationCapable = false; 
    
    private boolean hasDaEnabledVolumes = false;
    
    @Override
    public String getName()
    {
        return name;
    }

    public boolean isDefaultGroup()
    {
        return defaultGroup;
    }

    public void setDefaultGroup(boolean defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HostGroup(String id, String name) {
        super(id);
        this.name = name;
    }
    
	@Deprecated
	public boolean hasLunMapping() {
		return hasLunMapping;
	}

	@Deprecated
	public void setHasLunMapping(boolean lunMapping) {
		this.hasLunMapping = lunMapping;
	}
	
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
	 * Sets no name and passes no id to ManagedObject, unlike the two-argument constructor.
	 */
	public HostGroup(){
	}

    @Override
    public String toString()
    {
        // Example: group g with id 3 gives "Name:g  Group ID:3".
        return  "Name:" + getName() + 
        	"  Group ID:" + getId();
    }

	public boolean isProtectionInformationCapable() {
		return isProtectionInformationCapable;
	}

	public void setProtectionInformationCapable(
			boolean isProtectionInformationCapable) {
		this.isProtectionInformationCapable = isProtectionInformationCapable;
	}

	public boolean hasDaEnabledVolumes() {
		return hasDaEnabledVolumes;
	}

	public void setHasDaEnabledVolumes(boolean hasDaEnabledVolumes) {
		this.hasDaEnabledVolumes = hasDaEnabledVolumes;
	}
}
