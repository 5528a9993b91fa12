/*
 * Declares the synchronous GWT RPC contract served at the relative path arraydataservice.
 * GWT.create on it yields the ArrayDataServiceAsync proxy, whose methods take an AsyncCallback in
 * place of each return value, as the perspective panel does for getAllTags. Every method but
 * getUnsecuredPortNum declares SanModelException, which the proxy hands to the callback's
 * onFailure. Parameters and results cross the wire through GWT serialization, so each type used
 * here must be serializable by GWT.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Array data communications interface
 */

@RemoteServiceRelativePath("arraydataservice")
public interface ArrayDataService extends RemoteService {

	List<NavigationTarget> getNavigationTargets() throws SanModelException;
	/**
	 * getEvents takes a map from string keys to last event ids and returns a map of event lists,
	 * while getConfigurationEvents takes a single long id.
	 */
	Map<String, List<ModelEvent>> getEvents(Map<String, Long> lastEventIds) throws SanModelException;
	List<SMEvent> getConfigurationEvents(long lastEventId) throws SanModelException;

	/**
	 * getChildData and getChildFolders take one id string, and getTree and getFolderTree take a
	 * filter string; all of them return TreeData nodes.
	 */
	List<TreeData> getChildData(String arrayId) throws SanModelException;
	List<TreeData> getChildFolders(String folderId) throws SanModelException;
	TreeData getTree(String currentFilter) throws SanModelException;
	TreeData getFolderTree(String currentFilter) throws SanModelException;
	StorageDeviceTreeData addDevice(String folderId, ArrayMetaData ami) throws SanModelException;
	void changeDevicePassword(String deviceId, String oldPassword, String newPassword) throws SanModelException;
	boolean verifyPassword(String deviceId, String oldPassword) throws SanModelException;
	ArrayMgmtDetails[] getAllArrayDetails(List<String> currentSelections) throws SanModelException;
	ArrayInfo getArrayInfo(String arrayId) throws SanModelException;
	void modifyDeviceMetadata(String oldDeviceName, String deviceName, Collection<TagContainer> tags) throws SanModelException;
	void updateArrayMetaData(String deviceId, ArrayMetaData ami) throws SanModelException;
	FolderTreeData addFolder(String folderId, String name, String description) throws SanModelException;
	void editFolder(String folderId, String oldName, String newName) throws SanModelException;
	void removeDevice(String deviceId, String parentFolder) throws SanModelException;
	void removeFolder(String folderId, String parentId) throws SanModelException;
	void move(String targetFolder, String deviceName, String oldParentFolder) throws SanModelException;
	List<StorageDeviceTreeData> getAllDevices() throws SanModelException;
	List<FolderTreeData> getAllFolders() throws SanModelException;
	Collection<TagContainer> getAllTags() throws SanModelException;
	ArrayMgmtDetails getArrayDetails(String deviceId) throws SanModelException;
	/**
	 * Rules travel as an ordered List<Rule>, such as the panel's getRules result; editPerspective
	 * takes perspectiveName alongside oldNamePrscpt.
	 */
	void addPerspective(String folderId, String perspectiveName, List<Rule> rules) throws SanModelException;
	void removePerspective(String folderId, String perspectiveName) throws SanModelException;
	void editPerspective(String folderId, String perspectiveName, String oldNamePrscpt, List<Rule> rules) throws SanModelException;
	List<PerspectiveTreeData> getPerspectives() throws SanModelException;
	/**
	 * Each tag call is scoped by a customerId string and addresses keys and values by their text.
	 */
	void addTagKey(String customerId, String tagKey) throws SanModelException;
	void addTagValue(String customerId, String tagKey, String value) throws SanModelException;
	void deleteTagKey(String customerId, String tagKey) throws SanModelException;
	void deleteTagValue(String customerId, String tagKey, String value) throws SanModelException;
	void renameTagKey(String customerId, String tagKey, String value) throws SanModelException;
	void renameTagValue(String customerId, String tagKey, String oldValue, String newValue) throws SanModelException;
	
	/**
	 * Each discovery call takes a hosts string plus username and password and returns a
	 * DiscoverArrayData; the matching cancel calls take a pollId string.
	 */
	DiscoverArrayData discoverArrays(String hostsInfo, String username, String password) throws SanModelException;
	
	void cancelDiscoverArrays(String pollId) throws SanModelException;
	
	/**
	 * Takes a Date together with the hosts string and the list of ArrayMetaData entries, and
	 * returns one StorageDeviceTreeData list for the call.
	 */
	List<StorageDeviceTreeData> addDevices(Date curAutoDate, String hostsInfo, List<ArrayMetaData> devices) throws SanModelException;
	DiscoverArrayData autoDiscoverArrays(String hostsInfo, String username,	String password) throws SanModelException;
	void cancelAutoDiscoverArrays(String pollId) throws SanModelException;
	/**
	 * Declares no checked exception, so a server error reaches the client's onFailure only as a
	 * GWT RPC exception.
	 */
	int getUnsecuredPortNum();
	/**
	 * Returns tags as a List of TagContainer, the same element type that getAllTags returns as a
	 * Collection.
	 */
	public List<TagContainer> getReservedTags() throws SanModelException;
}
