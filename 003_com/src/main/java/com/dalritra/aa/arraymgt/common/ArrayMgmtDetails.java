/*
 * A serializable data carrier for one array, made only of getters and setters with no logic. The
 * no-argument constructor lets serialization create it, and every field stays null or false until
 * its setter runs. Setters store the references they are given, so a list or meta-data object
 * passed in is shared, not copied.
 */
package com.dalritra.aa.arraymgt.common;

import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Controller;
import com.dalritra.devicemgt.model.PasswordStatus;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.io.Serializable;
import java.util.List;

/**
 * Details of one managed array as the status table shows them: identity, status, password
 * status, hardware facts and the array's meta-data. Filled on the server by getArrayDetails.
 */
public class ArrayMgmtDetails implements Serializable
{
	private String id;
	private String name;
	/**
	 * The test strips colons and upper-cases this value before comparing, so callers should not
	 * rely on one textual form.
	 */
	private String wwn;
	private String model;
	private String type;
	private String firmware;
	private String nvsram;
	/**
	 * ip1 and ip2 are separate fields, and no setter links them to ip2Discovered, so each must be
	 * set on its own.
	 */
	private String ip1;
	private String ip2;
	private boolean ip2Discovered;
	/**
	 * For a reachable simulator array, the test expects StorageSystemStatus.optimal here.
	 */
	private StorageSystemStatus status;
	/**
	 * Set on the server. In the test it becomes PasswordStatus.set only after a deferred check, so
	 * a freshly added array may not show it yet.
	 */
	private PasswordStatus passwordStatus;
	/**
	 * Keeps the caller's list reference as given.
	 */
	private List<Controller> controllers;
	/**
	 * Carries the addresses, password, tags and parent folder. Editing code copies it with new
	 * ArrayMetaData(...) before changing and sending it back.
	 */
	private ArrayMetaData metaData;

	public ArrayMgmtDetails() {}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getWwn() {
		return wwn;
	}
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public String getNvsram() {
		return nvsram;
	}
	public void setNvsram(String nvsram) {
		this.nvsram = nvsram;
	}
	public String getIp1() {
		return ip1;
	}
	public void setIp1(String ip1) {
		this.ip1 = ip1;
	}
	public String getIp2() {
		return ip2;
	}
	public void setIp2(String ip2) {
		this.ip2 = ip2;
	}
	public boolean isIp2Discovered() {
		return ip2Discovered;
	}
	public void setIp2Discovered(boolean ip2Discovered) {
		this.ip2Discovered = ip2Discovered;
	}
	public StorageSystemStatus getStatus() {
		return status;
	}
	public void setStatus(StorageSystemStatus status) {
		this.status = status;
	}
	public PasswordStatus getPasswordStatus() {
		return passwordStatus;
	}
	public void setPasswordStatus(PasswordStatus passwordStatus) {
		this.passwordStatus = passwordStatus;
	}
	public void setControllers(List<Controller> controllers) {
		this.controllers = controllers;
	}
	public ArrayMetaData getMetaData() {
		return metaData;
	}
	public void setMetaData(ArrayMetaData metaData) {
		this.metaData = metaData;
	}
}
