/*
 * Abstract base for tree entries: subclasses supply the tag, name, status and id, while the parent
 * id is kept here and is read or replaced through getParentId and setParentTreeNode. dumpTree
 * joins entries into text for debug output.
 */
package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.DeviceMetaStatus;

import java.io.Serializable;
import java.util.List;

public abstract class TreeData implements Serializable {

	/**
	 * Package-private, so subclasses in this package can assign it in their constructors.
	 */
	String parentId;
	
	public abstract String getResourceTag();

	public abstract String getName();
	
	public abstract DeviceMetaStatus getStatus();
	
	public abstract String getId();
	
	public String getParentId() {
		return parentId;
    }
	
	public void setParentTreeNode(String parentNode) {
		this.parentId = parentNode;
	}
	
	// Debug method - a prettyPrint for the TreeData list
	public static String dumpTree(List<TreeData> tdList) {
		// An empty list returns an empty string, and each entry's toString is followed by a
		// newline, so two entries give two lines.
		String dump = "";
		for (TreeData td : tdList) {
			dump += td.toString() + "\n";
		}
		return dump;
	}
	
}
