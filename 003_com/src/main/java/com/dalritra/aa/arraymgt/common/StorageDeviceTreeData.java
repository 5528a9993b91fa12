/*
 * Holds one storage array's entry in a tree: its name, id, status and array metadata, with the
 * parent link inherited from TreeData. The five-argument constructor writes parentId directly. The
 * four-argument one delegates with a null parent, for an entry that has none. Status is stored as
 * a StorageSystemStatus but exposed as its DeviceMetaStatus, and toArrayInfo turns the entry into
 * an ArrayInfo.
 */
package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.io.Serializable;

public class StorageDeviceTreeData extends TreeData implements Serializable {
	
	private String name;
	private String id;
	private StorageSystemStatus status;
	private ArrayMetaData metaData;
	
	public StorageDeviceTreeData() {
		super();
	}
	
	public StorageDeviceTreeData(String name, String id, StorageSystemStatus status,
			ArrayMetaData info, String parentId) {
		this.name = name;
		this.id = id;
		this.status = status;
		metaData = info;
		this.parentId = parentId;
	}
	
	public StorageDeviceTreeData(String name, String id, StorageSystemStatus status,
			ArrayMetaData info) {
		this(name, id, status, info, null);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getResourceTag() {
	  return "array";
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public DeviceMetaStatus getStatus() {
		// Dereferences status, so a null status throws NullPointerException here and in toString
		// and toArrayInfo, which both call this method.
		return status.getMetaStatus();
	}
	
	@Override
	public String getId() {
		return id;
	}

	public void setMetaData (ArrayMetaData data) {
		this.metaData = data;
	}
	
	public ArrayMetaData getMetaData() {
		return metaData;
	}

	public String toString() {
		return "DeviceName:" + this.getName() + "  Status:" + this.getStatus() 
			+ "  ID:" + this.getId() + "  Parent:" + this.getParentId();
	}

	public ArrayInfo toArrayInfo() {
		ArrayInfo ai = new ArrayInfo(getMetaData());
		ai.setName(getName());
		// Status goes out through getStatus and back through convertMetaStatus, so ArrayInfo gets
		// the converted meta-status rather than the stored status object.
		ai.setStatus(StorageSystemStatus.convertMetaStatus(getStatus()));
		return ai;
	}


}
