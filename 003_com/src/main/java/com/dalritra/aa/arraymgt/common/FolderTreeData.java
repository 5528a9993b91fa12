package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.DeviceMetaStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Children are identified by getId, and every lookup calls getId().equals. Each child therefore
 * needs a non-null id.
 */
public class FolderTreeData extends TreeData implements Serializable {
	// rule status
	private DeviceMetaStatus status;
	private String name;
	private String id;
	
	boolean root = false;	// true = only one folder that is the 'root'
	
	List<TreeData> children = new ArrayList<TreeData>();
	
	public FolderTreeData()
	{
		this.status = DeviceMetaStatus.optimal;
		
		// children is already initialized above
	}
	
	public FolderTreeData(DeviceMetaStatus status, String name, String id, String parentId)
	{
		this.status = status;
		this.name = name;
		this.id = id;
		// parentId is inherited from TreeData.
		this.parentId = parentId;
	}
	public FolderTreeData(DeviceMetaStatus status, String name, String id)
	{
		this(status, name, id, null);
	}
	
	public FolderTreeData(String name, String id, String parentId)
	{
		// default status
		this(DeviceMetaStatus.optimal,name, id, parentId);
	}
	public FolderTreeData(String name, String id)
	{
		// default status, null parent
		this(DeviceMetaStatus.optimal,name, id, null);
	}

	@Override
	public String getResourceTag() {
		return "folder";
	}

	/**
	 * @return the root
	 */
	public boolean isRoot() {
		return root;
	}

	/**
	 * @param root the root to set
	 */
	public void setRoot(boolean root) {
		this.root = root;
	}
	
	/**
	 * @return the count of children
	 */
	public int getChildCount() {
		// Also returns 0 when setChildren was given null.
		return children != null ? children.size() : 0;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the status
	 */
	@Override
	public DeviceMetaStatus getStatus() {
		return status;
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(DeviceMetaStatus status) {
		this.status = status;
	}
	
	/**
	 * Add a child if there is not already one present with same id value
	 * @param child
	 */
	public void addChild(TreeData child)
	{
		// A child whose id is already present is ignored, and the first one is kept.
		if (!hasChild(child))
		{
			this.children.add(child);
		}
	}

	/**
	 * Remove a child if one with the same id value is present
	 * @param child
	 */
	public void removeChild(TreeData child)
	{
		if (hasChild(child))
		{
			this.children.remove(child);
		}
	}

	/**
	 * @return the children
	 */
	public List<TreeData> getChildren() {
		return children;
	}

	/**
	 * Replace the children with the given list
	 * @param list
	 */
	public void setChildren(List<TreeData> list)
	{
		this.children = list;
	}
	/**
	 * Remove a child based on id value
	 * @param id
	 */
	public void removeChild(String id)
	{
		// Only the first match is removed. The break leaves the loop right after the removal.
		for (TreeData d : this.children)
		{
			if (d.getId().equals(id))
			{
				this.children.remove(d);
				break;
			}
		}
	}
	
	public boolean hasChild(TreeData child)
	{
		return hasChild(child.getId());
	}
	public boolean hasChild(String id)
	{
		for (TreeData d : this.children)
		{
			if (d.getId().equals(id))
			{
				return true; 
			}
		}
		return false;
	}
	
	/**
	 * Recurses to children and children-children returns array data node if
	 * found by iterating it's children. 
	 * @param arrayId
	 * @return the matching node, or null
	 */
	public StorageDeviceTreeData findStorageDevice(String arrayId)
	{
		// Direct children are checked before any subfolder, so a device at this level wins over a
		// deeper one with the same id. Returns null if none is found.
		StorageDeviceTreeData array = null;
		
		for (int i = 0; array == null && i < this.children.size(); i++)
		{
			TreeData node = this.children.get(i);
			if (node instanceof StorageDeviceTreeData)  // if array data
			{
				if (node.getId().equals(arrayId))
				{
					array = (StorageDeviceTreeData)node;
				}
			}
		}
		for (int i = 0; array == null && i < this.children.size(); i++)
		{
			TreeData node = this.children.get(i);
			if (node instanceof FolderTreeData)  // if folder data, recurse it
			{
				array = ((FolderTreeData)node).findStorageDevice(arrayId);
			}
		}
		return array;
	}
	
	public FolderTreeData findParentFolder(String childId)
	{
		// This folder's own id is never matched. The first subfolder in child order that finds the
		// child wins.
		FolderTreeData folder = null;
		
		for (int i = 0; folder == null && i < this.children.size(); i++)
		{
			TreeData node = this.children.get(i);
			if (node.getId().equals(childId))
			{
				folder = this;
			}
		}
		for (int i = 0; folder == null && i < this.children.size(); i++)
		{
			TreeData node = this.children.get(i);
			if (node instanceof FolderTreeData)  // if folder data, recurse it
			{
				folder = ((FolderTreeData)node).findParentFolder(childId);
			}
		}
		return folder;
	}

	public FolderTreeData findFolder(String folderId)
	{
		FolderTreeData folder = null;
		
		// The search includes this folder itself.
		if (this.getId().equals(folderId))
		{
			folder = this;
		}
		else 
		{
			for (int i = 0; folder == null && i < this.children.size(); i++)
			{
				TreeData node = this.children.get(i);
				if (node instanceof FolderTreeData)  // if folder data, recurse it
				{
					folder = ((FolderTreeData)node).findFolder(folderId);
				}
			}
		}
		return folder;
	}
	
	public List<StorageDeviceTreeData> getStorageDevices()
	{
		return this.getStorageDevices(new ArrayList<StorageDeviceTreeData>());
	}
	
	/**
	 * Fills the given list with this folder's devices first, then each subfolder's in child order.
	 * For example, children A, F{B}, C give A, C, B.
	 */
	protected List<StorageDeviceTreeData> getStorageDevices(List<StorageDeviceTreeData> list)
	{
		for (TreeData node : this.children)
		{
			if (node instanceof StorageDeviceTreeData)  // if array data
			{
				list.add( (StorageDeviceTreeData)node );
			}
		}
		for (TreeData node : this.children)
		{
			if (node instanceof FolderTreeData)  // if folder data
			{
				((FolderTreeData)node).getStorageDevices(list);
			}
		}
		return list;
	}

	/**
	 * Tally the arrays under this node
	 * @return the number of arrays
	 */
	public int getStorageDeviceCount()
	{
		// Counts devices in all nested folders, not only direct children.
		int count = 0;
		for (TreeData node : this.children)
		{
			if (node instanceof StorageDeviceTreeData)  // if array data
			{
				count++;
			}
			else if (node instanceof FolderTreeData)  // if folder data
			{
				count += ( (FolderTreeData)node ).getStorageDeviceCount();
			}
		}
		return count;
	}
	
	/**
	 * Does this folder contain an array ?
	 * @return true if an array is found under this folder
	 */
	public boolean hasStorageDevice()
	{
		boolean has = false;
		// Stops at the first device found at any depth.
		for (int i=0; !has && i < children.size(); i++) {
			if (children.get(i) instanceof StorageDeviceTreeData)
			{
				has = true;
			}
			else if (children.get(i) instanceof FolderTreeData)
			{
				has = ((FolderTreeData)children.get(i)).hasStorageDevice();
			}
		}
		return has;
	}
	
	public String toString()
	{
		return "FolderName:"+ this.getName() + "  Root:" + (this.isRoot() ? "Yes" : "No") + "  Children:"+this.getChildCount()+"  Status:"+this.getStatus()+"  Parent:"+getParentId()+"  Id:" + getId();
	}
	
	
}
