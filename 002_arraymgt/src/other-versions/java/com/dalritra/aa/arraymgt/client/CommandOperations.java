/*
 * Static helpers that turn UI requests on folders, devices and perspectives into asynchronous
 * calls on the shared ArrayDataService proxy. Every call passes the client UUID taken from the
 * ArrayMgtUIMediator singleton, so the mediator must be available when the class is first loaded.
 * Results and errors go only to the caller's AsyncCallback; nothing here waits or keeps state
 * between calls.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CommandOperations {
	/**
	 * One proxy is created at class load and shared by every helper through getService.
	 */
	static ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);
	static ArrayMgtUIMediator uim = ArrayMgtUIMediator.getInstance();
	
	public static void performMove(String movingId, String targetFolderId, AsyncCallback<Void> callback) {
		getService().move(uim.getClientUuid(), movingId, targetFolderId, callback);
	}

	public static void removeFolder(String folderId, AsyncCallback<Void> callback) {
		getService().removeFolder(uim.getClientUuid(), folderId, callback);
	}
	
	public static void removeDevice(String deviceId, AsyncCallback<Void> callback) {
		getService().removeDevice(uim.getClientUuid(), deviceId, callback);
	}

	public static void addFolder(TreeData parentToUse, String folderName, AsyncCallback<FolderTreeData> callback) {
		getService().addFolder(uim.getClientUuid(), parentToUse.getId(), folderName, callback);
	}
	
	public static void editFolder(String folderId, String newFolderName, AsyncCallback<Void> callback) {
		getService().editFolder(uim.getClientUuid(), folderId, newFolderName, callback);
	}

	public static void changeDevicePassword(String deviceId, String password, AsyncCallback<Void> callback) {
		getService().changeDevicePassword(uim.getClientUuid(), deviceId, password, callback);
	}

	public static ArrayDataServiceAsync getService() {
		return service;
	}

	/**
	 * Convenience form with no parent, which places the device under the default folder chosen
	 * below.
	 */
	public static void doAddDevice(String ip1, String ip2, String password,
			Collection<TagContainer> metaDataSettings,
			AsyncCallback<StorageDeviceTreeData> callback) {
		doAddDevice(null, ip1, ip2, password, metaDataSettings, callback);
	}

	public static void doAddDevice(TreeData parentToUse, String ip1, String ip2, String password,
			Collection<TagContainer> metaDataSettings,
			AsyncCallback<StorageDeviceTreeData> callback) {
		// Create device in backend
		ArrayMetaData data = new ArrayMetaData();
		// Without a parent folder, the device goes to a fixed folder id.
		data.setParentFolderId(parentToUse != null ? parentToUse.getId() : "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd");
		data.addUrl(ip1);
		// The second address is optional; null or empty leaves the device with one URL.
		if (ip2 != null && !ip2.isEmpty()) {
			data.addUrl(ip2);
		}
		data.setPasswd(password);
		data.setTags(metaDataSettings);
		// Asks the service to check the addresses while adding.
		data.setValidateUrlsOnAdd(true);
		getService().addDevice(uim.getClientUuid(), data, callback);
	}

	public static void doAddDiscoveredDevices(List<ArrayMetaData> metaDataSettings,
			AsyncCallback<List<StorageDeviceTreeData>> callback) {
		// The current client time is sent along with the batch.
		getService().addDevices(new Date(), uim.getClientUuid(), metaDataSettings, callback);
	}

	public static void addPerspective(String name, List<Rule> rules, 
			AsyncCallback<Void> callback) {
		getService().addPerspective(uim.getClientUuid(), name, rules, callback);
	}

	public static void removePerspective(String perspectiveId, 
			AsyncCallback<Void> callback) {
		getService().removePerspective(uim.getClientUuid(), perspectiveId, callback);
	}

	public static void editPerspective(String perspectiveId, String name,
			List<Rule> rules, AsyncCallback<Void> callback) {
		getService().editPerspective(uim.getClientUuid(), perspectiveId, name, rules, callback);
	}

	public static void saveDeviceEdits(ArrayMetaData currentArrayMetaData,
			String newPassword,
			String newIpAddr1,
			String newIpAddr2,
			Collection<TagContainer> tagSettings, 
			AsyncCallback<Void> callback) {
		// Edits go to a new ArrayMetaData built from the current one, and that new object is what
		// is sent.
		ArrayMetaData info = new ArrayMetaData(currentArrayMetaData);
		info.setTags(tagSettings);
		info.setPasswd(newPassword);
		List<String> urls = info.getUrls();
		// A null address means keep the existing one; the first address replaces index 0, or is
		// appended when there are no URLs.
		if (newIpAddr1 != null) {
			if (urls.size() < 1) {
				// then add
				urls.add(newIpAddr1);
			} else {
				urls.set(0, newIpAddr1);
			}
		}
		// The second address is appended when fewer than two URLs exist, else it replaces index 1;
		// for example, with an empty list, newIpAddr1 null and newIpAddr2 "y", the list becomes
		// ["y"], which puts the second address first.
		if (newIpAddr2 != null) {
			if (urls.size() < 2) {
				urls.add(newIpAddr2);
			} else if (urls.size() > 1) {
				urls.set(1, newIpAddr2);
			} else {
				urls.set(0, newIpAddr2);
			}
		}
		getService().updateArrayMetaData(uim.getClientUuid(), info, callback);
	}

}
