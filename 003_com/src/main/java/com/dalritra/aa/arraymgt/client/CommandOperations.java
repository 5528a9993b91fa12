/*
 * Static entry points for every command the client sends to the array data service. Each call
 * forwards its arguments together with the mediator's client id and hands the caller's callback
 * straight to the asynchronous service. Results and errors therefore arrive only through that
 * callback. Two helpers build the payload first: doAddDevice creates new array metadata, and
 * saveDeviceEdits edits metadata built from the current one.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Rule;

import java.util.List;
import java.util.Map;

/**
 * This class has static functions that will perform the operations required.
 * The caller can perform specific actions and provide asynchronous callbacks.
 * 
 *
 */
public class CommandOperations {
	
	/**
	 * One service proxy shared by all commands and returned by getService.
	 */
	static ArrayDataServiceAsync service = 
			(ArrayDataServiceAsync) GWT
			.create(ArrayDataService.class);

	/**
	 * Read once, when the class is first used, so ArrayMgtUIMediator.init must have run before
	 * then; otherwise every command fails on a null mediator.
	 */
	static ArrayMgtUIMediator uim = ArrayMgtUIMediator.getInstance();

	

	/**
	 * Perform a move operation
	 * @param movingId
	 * @param targetFolderId
	 * @param callback
	 */
	public static void performMove(String movingId,
			String targetFolderId, AsyncCallback<Void> callback) {

		getService().move(uim.getClientUuid(), movingId, targetFolderId, callback);
	}
	
	/**
	 * Remove a folder.
	 * 
	 * @param folderId
	 * @param callback
	 */
	public static void removeFolder(String folderId, AsyncCallback<Void> callback) {
		getService().removeFolder(uim.getClientUuid(), folderId, callback);
	}
	
	/**
	 * Remove the specified storage device.
	 * 
	 * @param deviceId
	 * @param callback
	 */
	public static void removeDevice(String deviceId, AsyncCallback<Void> callback) {
		getService().removeDevice(uim.getClientUuid(), deviceId, callback);
	}
	
	/**
	 * Add the specified folder under the given parent using the passed name.
	 * 
	 * @param parentToUse
	 * @param folderName
	 * @param callback
	 */
	public static void addFolder(TreeData parentToUse, String folderName,
			AsyncCallback<FolderTreeData> callback) {
		// Only the parent's id is sent, not the parent object.
		getService().addFolder(uim.getClientUuid(), parentToUse.getId(), folderName, callback);
	}

	/**
	 * Edit the specified folder, changing it's name
	 * 
	 * @param folderId
	 * @param newFolderName
	 * @param callback
	 */
	public static void editFolder(String folderId, String newFolderName, AsyncCallback<Void> callback) {
		getService().editFolder(uim.getClientUuid(), folderId, newFolderName, callback);
	}

	/**
	 * Change the password for a managed array.
	 * 
	 * @param deviceId
	 * @param password
	 * @param callback
	 */
	public static void changeDevicePassword(String deviceId, String password,
			AsyncCallback<Void> callback) {

		getService().changeDevicePassword(uim.getClientUuid(), deviceId, password, callback);
	}

	/**
	 * Return the ArrayDataService used to issue commands for managing the server. 
	 * @return the service
	 */
	public static ArrayDataServiceAsync getService() {
		return service;
	}

	public static void doAddDevice(TreeData parentToUse, String ip1,
			String ip2, String password,
			Map<String, String> metaDataSettings,
			AsyncCallback<StorageDeviceTreeData> callback) {
		ArrayMetaData data = new ArrayMetaData();
		data.setParentFolderId(parentToUse.getId());
		// ip1 is always added first; ip2 becomes the second URL only when it is neither null nor
		// empty.
		data.addUrl(ip1);
		if(null != ip2 && !ip2.isEmpty()) {
			data.addUrl(ip2);
		}
		data.setPasswd(password);
		data.setTags(metaDataSettings);

		getService().addDevice(uim.getClientUuid(), data, callback);
		
	}

	public static void doAddDiscoveredDevices(List<ArrayMetaData> metaDataSettings, 
			AsyncCallback<List<StorageDeviceTreeData>> callback) {

		getService().addDevices(uim.getClientUuid(), metaDataSettings, callback);
	}

	public static void addPerspective(String name, List<Rule> rules,
			AsyncCallback<Void> callback) {
		getService().addPerspective(uim.getClientUuid(), name, rules, callback);
	}

	public static void removePerspective(
			String perspectiveId, AsyncCallback<Void> callback) {
		getService().removePerspective(uim.getClientUuid(), perspectiveId, callback);
	}

	public static void editPerspective(String perspectiveId,
			String name, List<Rule> rules, AsyncCallback<Void> callback) {
		getService().editPerspective(uim.getClientUuid(), perspectiveId, name, rules, callback);
		
	}

	public static void saveDeviceEdits(ArrayMetaData currentArrayMetaData, String newPassword,
			String newIpAddr1, String newIpAddr2,
			Map<String, String> tagSettings, AsyncCallback<Void> callback) {

		// Built from the current metadata. The tags are set from tagSettings, and the password is
		// always set from newPassword, even when it is null.
		ArrayMetaData info = new ArrayMetaData(currentArrayMetaData);

		info.setAllTags(tagSettings);
		info.setPasswd(newPassword);
		List<String> urls = info.getUrls();
		// Index 0 holds the first address. A null value leaves it alone, an empty list gets it
		// appended, and otherwise it is replaced.
		if(null!=newIpAddr1) {
			if(urls.size()<1) {
				urls.add(newIpAddr1);
			}
			else {
				urls.set(0, newIpAddr1);
			}
		}
		// The edit panel gives "" for an empty second address: like in doAddDevice and the details
		// panel's save, that adds no URL and leaves an existing second URL unchanged.
		if(null!=newIpAddr2 && !newIpAddr2.isEmpty()) {
			// Index 1 holds the second address. For example, urls [a] with "b" appends to give [a,
			// b], and urls [a, c] with "b" replaces to give [a, b].
			if(urls.size()<2) {
				urls.add(newIpAddr2);
			}
			else {
				if(urls.size()>1) {
					urls.set(1, newIpAddr2);
				}
				else {
					urls.set(0, newIpAddr2);
				}
			}
		}
		// The edited metadata is sent whole; the callback receives only success or failure.
		getService().updateArrayMetaData(uim.getClientUuid(), info, callback);
	}
}
