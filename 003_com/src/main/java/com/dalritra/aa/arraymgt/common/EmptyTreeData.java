package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.DeviceMetaStatus;

/**
 * EmptyTreeData object is a 'dummy' root object with no underlying data. It represents
 * the root of an empty tree.
 */
public class EmptyTreeData extends FolderTreeData {
	/**
	 * A fixed id, so addChild treats every empty tree as the same node.
	 */
	static final public String FOLDER_MAGIC_ID = "__empty__";
	public static final String NAME = "Empty";
	
	public EmptyTreeData()
	{
		super(DeviceMetaStatus.optimal, NAME, FOLDER_MAGIC_ID);
		this.setRoot(true);
		// The empty tree always holds exactly one RootTreeData child. A second one would share its
		// id and be skipped by addChild.
		this.addChild(new RootTreeData()); // add only one child always
	}
	
	public EmptyTreeData(String name)
	{
		super(DeviceMetaStatus.optimal, name, FOLDER_MAGIC_ID);
		this.setRoot(true);
		this.addChild(new RootTreeData()); // add only one child always
	}
	
	@Override
	public String getResourceTag()
	{
		// null, unlike the "folder" tag of other folders.
		return null;
	}
	
	public String toString()
	{
		return "EmptyNode -- "+super.toString();
	}
	
}
