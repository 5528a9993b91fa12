/*
 * Holds a tree of TreeData nodes under a FolderTreeData root, together with a HashMap from node id
 * to node, so any node can be found by id. setTreeData replaces the root and rebuilds the map from
 * the whole tree. addChild and removeChild change a folder's children and keep the map in step.
 * Nodes enter the map only through addToMap, which walks folders recursively.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.EmptyTreeData;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;

import java.util.HashMap;

public class MainTreeModel {

	private FolderTreeData rootNode;
	/**
	 * Holds each node registered by setTreeData or addChild; a repeated id overwrites the earlier
	 * entry.
	 */
	HashMap<String, TreeData> idToTreeDataMap;
	public static abstract class ModelLoadListener {
        public abstract void loadSuccessful(TreeData root);
        public abstract void loadFailed(Throwable t);
  	  }
	
	private static final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	
	/**
	 * The placeholder root is not put in the map, so getTreeData finds nothing until setTreeData
	 * is called.
	 */
	public MainTreeModel() {
		rootNode = new EmptyTreeData(resource.EmptyTreeData_1());
		idToTreeDataMap = initMap();
	}

	public MainTreeModel(FolderTreeData rootNode) {
		setTreeData(rootNode);
	}

	/**
	 * A value that is not TreeData is never a leaf. A folder is a leaf only while it has no
	 * children, and any other TreeData always is.
	 */
	public boolean isLeaf(Object value) {
		boolean ret = false;
		if (value instanceof TreeData) {
			if (value instanceof FolderTreeData) {
				FolderTreeData folder = (FolderTreeData) value;
				ret = folder.getChildCount() == 0;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	public FolderTreeData getRootNode() {
		return rootNode;
	}
	
	public void setTreeData(FolderTreeData treeRoot) {
		this.rootNode = treeRoot;
		idToTreeDataMap = initMap();
		addToMap(treeRoot);
		
	}
	
	public TreeData getTreeData(String id) {
		return idToTreeDataMap.get(id);
	}
	
	/**
	 * Does nothing if parentId is unknown or names a node that is not a folder; otherwise the
	 * child and its whole subtree are registered.
	 */
	public void addChild(String parentId, TreeData child) {
		TreeData parent = idToTreeDataMap.get(parentId);
		if (parent != null && parent instanceof FolderTreeData) {
			((FolderTreeData)parent).addChild(child);
			addToMap(child);
		}
	}
	
	public void removeChild(String parentId, String childId) {
		removeChild(parentId, childId, true);
	}
	
	/**
	 * Descendants are dropped only from the map (removeChildFromFolder is false for them), while
	 * the top child is also detached from its parent's list. If childId is not in the map, a
	 * message is printed, but the removal from the parent and from the map still runs.
	 */
	private void removeChild(String parentId, String childId, boolean removeChildFromFolder) {
		TreeData parent = idToTreeDataMap.get(parentId);
		if (parent != null && parent instanceof FolderTreeData) {
			TreeData child = idToTreeDataMap.get(childId);
			if (child != null) {
				if (child instanceof FolderTreeData) {
					FolderTreeData folder = (FolderTreeData)child;
					
					for(TreeData subChild:folder.getChildren()) {
						removeChild(child.getId(), subChild.getId(), false);
					}
				}
				
			} else {
				System.out.println("Child didn't exist");
			}
			
			if(removeChildFromFolder)
				((FolderTreeData)parent).removeChild(childId);
			
			idToTreeDataMap.remove(childId);
		} 
	}
	
	private void addToMap(TreeData data) {
		idToTreeDataMap.put(data.getId(), data);
		if (data instanceof FolderTreeData) {
			for(TreeData child:((FolderTreeData)data).getChildren()) {
				addToMap(child);
			}
		}
	}
	
	private HashMap<String, TreeData> initMap() {
		return new HashMap<String, TreeData>();
	}
}
