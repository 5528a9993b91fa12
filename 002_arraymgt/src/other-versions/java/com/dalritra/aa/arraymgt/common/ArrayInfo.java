/*
 * Holds the state of one storage array as a serializable value object: its metadata, name, status,
 * reachability, password validity and premium features. convert builds one from tree data, copying
 * only the metadata and the converted status.
 */
package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Main Class that contains data about the current status of an array
 *
 */
public class ArrayInfo implements Serializable{

	protected String name;

	/**
	 * Starts as unknown, so a freshly built object reports unknown rather than null until a status
	 * is set.
	 */
	protected StorageSystemStatus status=StorageSystemStatus.unknown;

	protected boolean online;

	/**
	 * Defaults to true, so an array counts as having a valid password until
	 * setPasswordValid(false) is called.
	 */
	protected boolean passwordValid = true;

	protected ArrayMetaData metaData;

	protected List<PremiumFeatureType> premiumFeatures = new ArrayList<PremiumFeatureType>();

	public ArrayInfo(){}


	public ArrayInfo(ArrayMetaData metaData) {
		this.metaData= metaData;
	}


	public ArrayMetaData getMetaData() {
		return metaData;
	}


	public void setMetaData(ArrayMetaData metaData) {
		this.metaData = metaData;
	}


	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isPasswordValid() {
		return passwordValid;
	}

	public void setPasswordValid(boolean valid) {
		this.passwordValid = valid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StorageSystemStatus getStatus() {
		return status;
	}

	public void setStatus(StorageSystemStatus status) {
		this.status = status;
	}

	public void addFeature(PremiumFeatureType x) {
		premiumFeatures.add(x);
	}

	/**
	 * Returns the live list, so a caller's additions or removals change this object.
	 */
	public List<PremiumFeatureType> getPremiumFeatures() {
		return premiumFeatures;
	}


	public String toString(){
		return name+" status-"+status+" online-"+online+" password valid-"+passwordValid;
	}

	/**
	 * Name, online flag and features keep their defaults: the result has a null name and online
	 * false.
	 */
	public static ArrayInfo convert(StorageDeviceTreeData data){
		ArrayInfo info = new ArrayInfo(data.getMetaData());
		info.setStatus(StorageSystemStatus.convertMetaStatus(data.getStatus()));
		return info;
	}

}
