/*
 * A perspective folder for all storage arrays that always uses the fixed FOLDER_MAGIC_ID. hasChild
 * compares ids, so any two instances count as the same child.
 */
package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.DeviceMetaStatus;

public class AllArrayTreeData extends PerspectiveTreeData {
	static final public String FOLDER_MAGIC_ID = "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd";
	public static final String NAME = "All Storage Arrays";
	
	public AllArrayTreeData()
	{
		super(DeviceMetaStatus.optimal, NAME, FOLDER_MAGIC_ID);
	}
	public AllArrayTreeData(String name)
	{
		super(DeviceMetaStatus.optimal, name, FOLDER_MAGIC_ID);
	}
	/**
	 * The status-taking constructors clear the root flag again, though the perspective initializer
	 * has already set it false.
	 */
	public AllArrayTreeData(DeviceMetaStatus status) {
		super(status, NAME, FOLDER_MAGIC_ID);
		this.setRoot(false);
	}
	public AllArrayTreeData(DeviceMetaStatus status, String name) {
		super(status, name, FOLDER_MAGIC_ID);
		this.setRoot(false);
	}
	
	public String toString()
	{
		return "AllArrays";
	}
	
}
