/*
 * Lets a table report single and double clicks on a row, identified by its id.
 */
package com.dalritra.aa.arraymgt.client;

/**
 * This is the callback interface for notification of table
 * selection events.
 */
public interface ArrayStatusTableCallback {
	
	public void onTableSingleClick(String id);

	public void onTableDoubleClick(String id);
	
}
