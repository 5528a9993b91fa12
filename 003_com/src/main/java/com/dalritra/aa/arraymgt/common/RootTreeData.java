package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.DeviceMetaStatus;

/**
 * RootTreeData object is the 'main' root object. It represents
 * our view of the environment and is ultimately the primary tree
 * root object that all other nodes form children under.
 */
public class RootTreeData extends FolderTreeData {
	/**
	 * PerspectiveTreeData uses this id as its parent id, so changing it re-parents every
	 * perspective.
	 */
	static final public String FOLDER_MAGIC_ID = "__root__";
	public static final String NAME = "Storage Configuration";
	
	public RootTreeData()
	{
		super(DeviceMetaStatus.optimal, NAME, FOLDER_MAGIC_ID);
	}
	
	public RootTreeData(String name)
	{
		super(DeviceMetaStatus.optimal, name, FOLDER_MAGIC_ID);
	}
	
	public RootTreeData(DeviceMetaStatus status) {
		
		super(status, NAME, FOLDER_MAGIC_ID);
		
		// The root flag stays false in every constructor here. EmptyTreeData, not this class, is
		// the node marked as root.
		this.setRoot(false);
	}
	public RootTreeData(DeviceMetaStatus status, String name) {
		
		super(status, name, FOLDER_MAGIC_ID);
		
		this.setRoot(false);
	}
	
	@Override
	public String getResourceTag() {
		// "root" separates this node from plain folders, which return "folder".
		return "root";
	}
	
	public String toString()
	{
		return "Root";
	}
	
}
