/*
 * Serializable summary of one storage array: name, status, online and password flags, metadata and
 * premium features. It is built empty and filled through setters, or converted from a tree node.
 */
package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArrayInfo implements Serializable
{
	protected String name;
	protected StorageSystemStatus status;
	protected boolean online;
	/**
	 * Password counts as valid until a caller says otherwise, while online starts false.
	 */
	protected boolean passwordValid = true;
	protected ArrayMetaData metaData;
	/**
	 * Created eagerly so addFeature never meets a null list; getPremiumFeatures hands out this
	 * same list, so changes made through it show here.
	 */
	protected List<PremiumFeatureType> premiumFeatures = new ArrayList<PremiumFeatureType>();
	
	public ArrayInfo() {}
	
	public ArrayInfo(ArrayMetaData metaData)
	{
		this.metaData = metaData;
	}
	
	public ArrayMetaData getMetaData()
	{
		return metaData;
	}
	
	public void setMetaData(ArrayMetaData metaData)
	{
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
	public void setPasswordValid(boolean valid)
	{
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
	
	
	public void addFeature(PremiumFeatureType x)
	{
		this.premiumFeatures.add(x);
	}
	
	public List<PremiumFeatureType> getPremiumFeatures()
	{
		return premiumFeatures;
	}
	
	public String toString()
	{
		// Name and status print as null when they have not been set.
		return this.name + " status-" + status + " online-" + online + " password valid-" + passwordValid;
	}

	/**
	 * Copies only the metadata and status from the node, mapping the tree status through
	 * convertMetaStatus; name, online flag and features stay at their defaults.
	 */
	public static ArrayInfo convert(StorageDeviceTreeData storageDeviceTreeData)
	{
		ArrayInfo arrayInfo = new ArrayInfo(storageDeviceTreeData.getMetaData());
		arrayInfo.setStatus( StorageSystemStatus.convertMetaStatus(storageDeviceTreeData.getStatus()) );
		return arrayInfo;
	}
}
