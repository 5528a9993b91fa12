/*
 * Holds one node of the folder tree: its id, display name and the id of its parent, so folders are
 * linked by id rather than by reference. The id has no setter and is fixed once constructed, while
 * name and parent can change, so renaming or moving a folder keeps its id.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A folder of the array tree. A folder whose parent is the root ("__root__") is a perspective.
 */
public class Folder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String folderId;
	private String name;
	private String parentFolderId;

	public Folder() {
	}

	public Folder(String folderId, String name, String parentFolderId) {
		this.folderId = folderId;
		this.name = name;
		this.parentFolderId = parentFolderId;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}
}
