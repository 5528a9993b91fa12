package com.dalritra.aa.gwt.common.ui;

/**
 * For widgets that hand out consecutive tab indexes to their parts.
 */
public interface HasTabOrder {
	
	/*Get next tab index and then set it*/
	public int setTabOrder(); 
	
	/*Get start tab index and return next number after the index*/
	public int setTabOrder(int startIndex);
	
}
