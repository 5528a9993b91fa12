/*
 * A folder that holds a list of rules and sits under the root. Every constructor except the
 * no-argument one fixes its parent id to RootTreeData's id.
 */
package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.Rule;

import java.util.ArrayList;
import java.util.List;

public class PerspectiveTreeData extends FolderTreeData {
	
	List<Rule> rules;
	
	{
		// Runs after the superclass constructor and before each constructor body, so rules starts
		// non-null unless a caller passes null, and the root flag is cleared.
		this.rules = new ArrayList<Rule>();
		this.setRoot(false);
	}
	public PerspectiveTreeData()
	{
		super();
	}
	
	public PerspectiveTreeData(String name, String id)
	{
		super(name, id, RootTreeData.FOLDER_MAGIC_ID);
	}
	
	public PerspectiveTreeData(String name, String id, List<Rule> rules)
	{
		super(name, id, RootTreeData.FOLDER_MAGIC_ID);
		this.rules = rules;
	}
	
	public PerspectiveTreeData(DeviceMetaStatus status, String name, String id)
	{
		super(status, name, id, RootTreeData.FOLDER_MAGIC_ID);
	}
	
	public PerspectiveTreeData(DeviceMetaStatus status, String name, String id, List<Rule> rules)
	{
		super(status, name, id, RootTreeData.FOLDER_MAGIC_ID);
		this.rules = rules;
	}
	
	/**
	 * @return the rules
	 */
	public List<Rule> getRules() {
		return rules;
	}
	
	public String toString()
	{
		return "Perspective "+this.getName();
	}
	
}
