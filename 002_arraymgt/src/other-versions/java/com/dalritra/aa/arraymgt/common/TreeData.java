package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.DeviceMetaStatus;

import java.io.Serializable;
import java.util.List;

/**
 *
 * The base abstract class for data objects in the tree. used for sending data to client.
 * 
 *
 */
public abstract class TreeData implements Serializable{

	/**
	 * Holds the parent's id. It is set through setParentTreeNode.
	 */
	String parentId;
	
	/**
	 * Gets the name
	 */
	public abstract String getName();
	/**
	 * Gets the status
	 */
	public abstract DeviceMetaStatus getStatus();
	/**
	 * Sets the status
	 * @param value
	 */
	public abstract void setStatus(DeviceMetaStatus value);
	/**
	 * Gets the id of the node
	 * @return an id
	 */
	public abstract String getId();
	/**
	 * Gets the type of resource, i.e. what type of object this is
	 * @return a Type Tag
	 */
	public abstract String getResourceTag();
	
	public String getParentId() {
		return parentId;
	}
	/**
	 * Despite the name, this stores an id string, which getParentId returns.
	 */
	public void setParentTreeNode(String treeNode) {
		this.parentId = treeNode;
	}
	
	/**
	 * converts a list of TreeData into a string representation of the tree
	 * @return String describing the tree
	 */
	public static String dumpTree(List<TreeData> list){
		// One line per element, from its toString. An empty list gives "", and a null element
		// throws NullPointerException.
		StringBuffer strBuffer = new StringBuffer();
		for(TreeData data :list){
			strBuffer.append(data.toString()+"\n");
		}
		return strBuffer.toString();
	}

}
