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

import java.util.List;
import java.util.Map;

/**
 * The path must match the server servlet mapping, because GWT resolves it against the module base
 * URL. Every method here needs a counterpart in ArrayDataServiceAsync with the same name and
 * parameter types, plus a trailing AsyncCallback of the return type. All parameter and return
 * types, SanModelException included, must be GWT-serializable.
 */
@RemoteServiceRelativePath("arraydataservice")
public interface ArrayDataService extends RemoteService {

	/**
	 * List of navigation targets.
	 * @throws SanModelException
	 */
	List<NavigationTarget> getNavigationTargets() throws SanModelException;
	
	/**
	 * Batch call that covers several ids in one round trip. Values are boxed Long, so an entry can
	 * carry null, unlike the primitive long of getConfigurationEvents. Results come back as lists
	 * of ModelEvent grouped under String keys.
	 */
	Map<String, List<ModelEvent>> getEvents(Map<String, Long> ids) throws SanModelException;
	/**
	 * The id is a primitive long, so it can never be null, unlike the String ids used elsewhere.
	 * This call returns SMEvent rather than ModelEvent.
	 */
	List<SMEvent> getConfigurationEvents(long id) throws SanModelException;

	/**
	 * Get all children of a parent, whether that is array or a folder. 
	 * @param parentId
	 * @throws SanModelException
	 */
	List<TreeData> getChildData(String parentId) throws SanModelException;

	/**
	 * Return child folders of a folder id. 
	 * @param folderId
	 * @throws SanModelException
	 */
	List<TreeData> getChildFolders(String folderId) throws SanModelException;

	/**
	 * Get the tree under the given root node.
	 * @param rootId
	 * @throws SanModelException
	 */
	TreeData getTree(String rootId) throws SanModelException;

	TreeData getFolderTree(String folderId) throws SanModelException;

	/**
	 * Add a device to a folder and return its state.
	 * @param folderId
	 * @param metaData
	 * @throws SanModelException
	 */
	StorageDeviceTreeData addDevice(String folderId, ArrayMetaData metaData) throws SanModelException;

	/**
	 * Change array password.
	 * @param arrayId id of the array.
	 * @param oldPassword old password
	 * @param newPassword new password
	 * @throws SanModelException
	 */
	void changeDevicePassword(String arrayId, String oldPassword, String newPassword) throws SanModelException;

	/**
	 * verify password of a given array.
	 * 
	 * @param arrayId
	 * @param password
	 * @return true or false
	 */
	boolean verifyPassword(String arrayId, String password)  throws SanModelException;

	/**
	 * Get all array details in an array.
	 * @param arrayIds Array ids to get details for
	 * @throws SanModelException
	 */
	ArrayMgmtDetails[] getAllArrayDetails(List<String> arrayIds) throws SanModelException;

	/**
	 * Get array info details
	 * @param arrayId
	 * @throws SanModelException
	 */
	ArrayInfo getArrayInfo(String arrayId) throws SanModelException;

	/**
	 * Modify metadata of a device.
	 * @param folderId
	 * @param arrayId
	 * @param metadata
	 * @throws SanModelException
	 */
	void modifyDeviceMetadata(String folderId, String arrayId, Map<String, String> metadata) throws SanModelException;
	
	/**
	 * Update metadata in the given array
	 * @param arrayId
	 * @param metadata
	 * @throws SanModelException
	 */
	void updateArrayMetaData(String arrayId, ArrayMetaData metadata) throws SanModelException;

	/**
	 * Add folder under parent id.
	 * @param parentId parent id of folder
	 * @param name Name of the new folder.
	 * @param description Description of the folder.
	 * @throws SanModelException
	 */
	FolderTreeData addFolder(String parentId, String name, String description) throws SanModelException;

	/**
	 * Edit existing folder.
	 * @param folderId Folder id to edit.
	 * @param name Folder name.
	 * @param description description.
	 * @throws SanModelException
	 */
	void editFolder(String folderId, String name, String description) throws SanModelException;

	/**
	 * Remove a device from the system.
	 * @param folderId
	 * @param id
	 * @throws SanModelException
	 */
	void removeDevice(String folderId, String id) throws SanModelException;

	/**
	 * Remove a folder.
	 * @param folderId
	 * @param id
	 * @throws SanModelException
	 */
	void removeFolder(String folderId, String id) throws SanModelException;
	
	/**
	 * Move an array to another folder.
	 * @param arrayId
	 * @param currentFolder
	 * @param targetFolder
	 */
	void move(String arrayId, String currentFolder, String targetFolder) throws SanModelException;
	
	/**
	 * All devices in the system.
	 */
	List<StorageDeviceTreeData> getAllDevices() throws SanModelException;

	/**
	 * All folders.
	 */
	List<FolderTreeData> getAllFolders() throws SanModelException;

	/**
	 * Get all tags.
	 * @throws SanModelException
	 */
	Map<String, List<String>> getAllTags() throws SanModelException;

	/**
	 * Get details of the array. 
	 * @param arrayId
	 * @throws SanModelException
	 */
	ArrayMgmtDetails getArrayDetails(String arrayId) throws SanModelException;

	/**
	 * Add perspective with rules under given folder.
	 * @param folderId Folder of the perspective
	 * @param name Perspective name
	 * @param rules
	 * @throws SanModelException
	 */
	void addPerspective(String folderId, String name, List<Rule> rules) throws SanModelException;

	/**
	 * Remove a perspective.
	 * @param folderId
	 * @param name name 
	 * @throws SanModelException
	 */
	void removePerspective(String folderId, String name) throws SanModelException;

	/**
	 * Edit a named perspective.
	 * @param folderId
	 * @param oldName
	 * @param newName
	 * @param rules
	 * @throws SanModelException
	 */
	void editPerspective(String folderId, String oldName, String newName, List<Rule> rules) throws SanModelException;

	/**
	 * Get all perspectives. 
	 * @throws SanModelException
	 */
	List<PerspectiveTreeData> getPerspectives() throws SanModelException;

	/**
	 * Add new tag key
	 * @param folderId
	 * @param key
	 * @throws SanModelException
	 */
	void addTagKey(String folderId, String key) throws SanModelException;
	
	/**
	 * Add new tag value
	 * @param folderId
	 * @param key
	 * @param value
	 * @throws SanModelException
	 */
	void addTagValue(String folderId, String key, String value) throws SanModelException;

	/**
	 * Delete a tag key from a folder.
	 * @param folderId
	 * @param key
	 * @throws SanModelException
	 */
	void deleteTagKey(String folderId, String key) throws SanModelException;

	/**
	 * Delete a tag value from a folder.
	 * @param folderId
	 * @param key
	 * @param value
	 * @throws SanModelException
	 */
	void deleteTagValue(String folderId, String key, String value) throws SanModelException;

	/**
	 * Rename a tag key. 
	 * @param folderId
	 * @param oldKey
	 * @param newKey
	 * @throws SanModelException
	 */
	void renameTagKey(String folderId, String oldKey, String newKey) throws SanModelException;

	/**
	 * Rename a tag value.
	 * @param folderId
	 * @param key
	 * @param oldValue
	 * @param newValue
	 * @throws SanModelException
	 */
	void renameTagValue(String folderId, String key, String oldValue, String newValue) throws SanModelException;

	/**
	 * Discover arrays in a subnet.
	 * @param subnetAddress network address, not the host address.
	 * @param subnetMask in network bits
	 * @param username
	 * @throws SanModelException
	 */
	DiscoverArrayData discoverArrays(String subnetAddress, String subnetMask, String username) throws SanModelException;

	/**
	 * cancel discover
	 * @param discoveryId
	 */
	void cancelDiscoverArrays(String discoveryId) throws SanModelException;

	/**
	 * Add discovered or any other arrays.
	 * @param folderId
	 * @param dataset
	 * @throws SanModelException
	 */
	List<StorageDeviceTreeData> addDevices(String folderId, List<ArrayMetaData> dataset) throws SanModelException;
}
