/*
 * Client-side asynchronous GWT service interface for the array management tree (folders and
 * devices), device metadata and tags, perspectives, event polling and array discovery. Each method
 * returns void and hands its result to the AsyncCallback given as its last parameter, which runs
 * later on the client through onSuccess or onFailure. A Void callback only signals completion.
 * Most changing calls take a sessionId as their first argument, while plain reads such as
 * getAllDevices take none.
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
import com.dalritra.devicemgt.model.TagContainer;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ArrayDataServiceAsync {

	void getChildData(String parent, AsyncCallback<List<TreeData>> callback);

    void getChildFolders(String parent,AsyncCallback<List<TreeData>> callback);
	
	/**
	 * Unlike getChildData, which returns one level as a list, this delivers a single TreeData
	 * root, and the dummy argument plays no visible part in the signature.
	 */
	void getTree(String dummy,AsyncCallback<TreeData> childData);
	
	void getFolderTree(String dummy,AsyncCallback<TreeData> childData);
	
	void addFolder(String sessionId,String folderName, String folderDetail, AsyncCallback<FolderTreeData> callback);
	
	void removeFolder(String sessionId,String folderId, AsyncCallback<Void> callback);
	void removeDevice(String sessionId,String folderId, AsyncCallback<Void> callback);
	
	void addDevice(String sessionId, ArrayMetaData amd, AsyncCallback<StorageDeviceTreeData> callback);
	
	void editFolder(String sessionId,String id,String name, AsyncCallback<Void> callback);
	
	void move(String sessionId,String id, String targetFolderId, AsyncCallback<Void> callback);
	
	void changeDevicePassword(String sessionId,String fileId, String pwKey, AsyncCallback<Void> callback);
	
	void getAllDevices(AsyncCallback<List<StorageDeviceTreeData>> callback);
	void getAllFolders(AsyncCallback<List<FolderTreeData>> callback);
	
	void getNavigationTargets(AsyncCallback<List<NavigationTarget>> callback);
	
	void getAllTags(AsyncCallback<Collection<TagContainer>> callback);
	void getReservedTags(AsyncCallback<List<TagContainer>> callback);
	void modifyDeviceMetadata(String sessionId,String arrayId, Collection<TagContainer> tags, AsyncCallback<Void> callback);
	void updateArrayMetaData(String sessionId,ArrayMetaData amd, AsyncCallback<Void> callback);
	void verifyPassword(String sessionId, String arrayId, AsyncCallback<Boolean> callback);
	/**
	 * One request covers many arrays: the result arrives as an ArrayMgmtDetails array built for
	 * the given list of IDs, rather than one call per id through getArrayDetails.
	 */
	void getAllArrayDetails(List<String> arrayIDS,AsyncCallback<ArrayMgmtDetails[]> callback);
	
	void addPerspective(String sessionId, String perspectiveName, List<Rule> rules, AsyncCallback<Void> callback);
	void getArrayDetails(String id, AsyncCallback<ArrayMgmtDetails> callback);
	
	void editPerspective(String sessionId, String id, String perspectiveName, List<Rule> rules, AsyncCallback<Void> callback);
	void deleteTagKey(String sessionId,String key, AsyncCallback<Void> callback);
	void deleteTagValue(String sessionId,String key, String value, AsyncCallback<Void> callback);
	void renameTagKey(String sessionId, String key, String newKey, AsyncCallback<Void> callback);
	void renameTagValue(String sessionId, String key,String value, String newValue, AsyncCallback<Void> callback);
	void addTagKey(String sessionId,String key, AsyncCallback<Void> callback);
	void addTagValue(String sessionId,String key, String value, AsyncCallback<Void> callback);

	void getPerspectives(AsyncCallback<List<PerspectiveTreeData>> callback);
	void getArrayInfo(String arrayId, AsyncCallback<ArrayInfo> callback);
	/**
	 * The argument maps a device key to a Long, per the map's name a time for that device, and the
	 * result is keyed by String, each key giving its own list of ModelEvent.
	 */
	void getEvents( Map<String, Long> deviceTimeMap, AsyncCallback<Map<String,List<ModelEvent>>> callback );
	void getConfigurationEvents( long fromTime, AsyncCallback<List<SMEvent>> callback );
	
	/**
	 * Discovery runs per session: cancelDiscoverArrays and cancelAutoDiscoverArrays take only the
	 * sessionId, so cancelling needs the same sessionId that started the run.
	 */
	void discoverArrays(String sessionId, String rootFolderName, String begin, AsyncCallback<DiscoverArrayData> callback);
	void autoDiscoverArrays(String sessionId, String rootFolderName, String pwKey, AsyncCallback<DiscoverArrayData> callback);
	void cancelDiscoverArrays(String sessionId, AsyncCallback<Void> callback);
	void cancelAutoDiscoverArrays(String sessionId, AsyncCallback<Void> callback);
	
	/**
	 * Here the client's Date comes before the sessionId, unlike the other session calls, and the
	 * callback receives a list of created tree nodes rather than the single node addDevice
	 * returns.
	 */
	void addDevices(Date clientTime,String sessionId,List<ArrayMetaData> amd, AsyncCallback<List<StorageDeviceTreeData>> callback);
	
	void removePerspective(String sessionId, String id,AsyncCallback<Void> callback);
	
	public void getUnsecuredPortNum(AsyncCallback<Integer> callback);
}
