package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.ArrayMetaData;

import java.io.Serializable;

/**
 * Arrays list returned from initial network discovery.
 * 
 * List contains those already in the configuration and those 'new' ones
 */
public class DiscoverArrayData implements Serializable {
	/**
	 * Both arrays are null until set. The getters return the arrays that were set.
	 */
	ArrayMetaData[] knownArrays;
	ArrayMetaData[] discoveredArrays;
	
	public ArrayMetaData[] getKnownArrays() {
		return knownArrays;
	}
	public void setKnownArrays(ArrayMetaData[] knownArrays) {
		this.knownArrays = knownArrays;
	}
	public ArrayMetaData[] getDiscoveredArrays() {
		return discoveredArrays;
	}
	public void setDiscoveredArrays(ArrayMetaData[] discoveredArrays) {
		this.discoveredArrays = discoveredArrays;
	}
	
	
}
