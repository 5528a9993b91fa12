/*
 * Declares the browser-side asynchronous counterpart of ArrayDataService, which GWT RPC uses to
 * call the server. Each method mirrors a method of the synchronous interface with the same name
 * and argument order, adds a trailing AsyncCallback and returns void. The callback's type argument
 * is the synchronous return type, with Void for void methods and a boxed type for primitives.
 * Results arrive later through onSuccess, and a SanModelException thrown on the server is
 * delivered to onFailure.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.arraymgt.common.ArrayMgmtDetails;
import com.dalritra.aa.arraymgt.common.DiscoverArrayData;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.PerspectiveTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.gwt.common.ui.NavigationTarget;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Rule;

import java.util.List;
import java.util.Map;

public interface ArrayDataServiceAsync {

	void getChildData(String parentId, AsyncCallback<List<TreeData>> callback);

	void getChildFolders(String parentId, AsyncCallback<List<TreeData>> callback);
	
	void getTree(String rootId, AsyncCallback<TreeData> callback);
	
	void getFolderTree(String rootId, AsyncCallback<TreeData> callback);

	void addFolder(String parentId, String name, String description, AsyncCallback<FolderTreeData> callback);

	/**
	 * Arguments are matched to the synchronous removeFolder by position, so the first string
	 * reaches that method's folderId and the second its id, whatever the names here.
	 */
	void removeFolder(String parentId, String folderId, AsyncCallback<Void> callback);

	/**
	 * The same positional mapping as removeFolder applies: these two values reach the synchronous
	 * removeDevice's folderId and id.
	 */
	void removeDevice(String parentId, String folderId, AsyncCallback<Void> callback);

	void addDevice(String folderId, ArrayMetaData metaData, AsyncCallback<StorageDeviceTreeData> callback);

	void editFolder(String folderId, String name, String description,
			AsyncCallback<Void> callback);
	
	void move(String arrayId, String currentFolder, String targetFolder, AsyncCallback<Void> callback);

	void changeDevicePassword(String arrayId,
			String oldPassword, String newPassword, AsyncCallback<Void> callback);

	void getAllDevices(AsyncCallback<List<StorageDeviceTreeData>> callback);

	void getAllFolders(AsyncCallback<List<FolderTreeData>> callback);

	void getNavigationTargets(AsyncCallback<List<NavigationTarget>> callback);

	void getAllTags(AsyncCallback<Map<String, List<String>>> callback);

	void modifyDeviceMetadata(String folderId, String arrayId,
			Map<String, String> metadata, AsyncCallback<Void> callback);

	void updateArrayMetaData(String arrayId,
			ArrayMetaData metadata, AsyncCallback<Void> callback);

	/**
	 * The boolean result of the synchronous verifyPassword arrives boxed as a Boolean, because
	 * AsyncCallback needs an object type.
	 */
	void verifyPassword(String arrayId, String password,
			AsyncCallback<Boolean> callback);

	void getAllArrayDetails(List<String> arrayIds,
			AsyncCallback<ArrayMgmtDetails[]> callback);

	void addPerspective(String folderId, String name, List<Rule> rules,
			AsyncCallback<Void> callback);

	void getArrayDetails(String arrayId,
			AsyncCallback<ArrayMgmtDetails> callback);

	void editPerspective(String folderId, String oldName, String newName,
			List<Rule> rules, AsyncCallback<Void> callback);

	void deleteTagKey(
			String folderId, String key, AsyncCallback<Void> callback);

	void deleteTagValue(String folderId, String key, String value, AsyncCallback<Void> callback);

	void renameTagKey(String folderId, String oldKey, String newKey, AsyncCallback<Void> callback);

	void renameTagValue(String folderId, String key, String oldValue, String newValue,
			AsyncCallback<Void> callback);

	void addTagKey(String folderId, String key, AsyncCallback<Void> callback);

	void addTagValue(String folderId, String key, String value, AsyncCallback<Void> callback);

	void getPerspectives(AsyncCallback<List<PerspectiveTreeData>> callback);

	void getArrayInfo(String arrayId, AsyncCallback<ArrayInfo> callback);

	void getEvents(Map<String, Long> ids,
			AsyncCallback<Map<String, List<ModelEvent>>> callback);

	/**
	 * The primitive long is passed through unchanged; only return types need boxing for the
	 * callback.
	 */
	void getConfigurationEvents(long id, AsyncCallback<List<SMEvent>> callback);

	void discoverArrays(String subnetAddress, String subnetMask, String username,
			AsyncCallback<DiscoverArrayData> callback);

	void cancelDiscoverArrays(String discoveryId, AsyncCallback<Void> callback);

	/**
	 * Sends the whole list in one request for the same folder; the callback receives the list of
	 * StorageDeviceTreeData returned by the synchronous addDevices.
	 */
	void addDevices(String folderId, List<ArrayMetaData> dataset,
			AsyncCallback<List<StorageDeviceTreeData>> callback);

	void removePerspective(String folderId, String name,
			AsyncCallback<Void> callback);


}
