package com.dalritra.aa.arraymgt.server;

import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.devicemgt.HardwareManagementService;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.StorageDeviceManager;
import com.dalritra.devicemgt.db.SimpleConnectionFactory;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Builds a folder's tree of arrays from its rules, and every rule must match. A wildcard rule
 * (value "*" or null) or a key used more than once adds one level of nodes per rule.
 */
public class QueryData {
	/**
	 * Database connection
	 */
	private static Connection con = null;
	
	/**
	 * Map of the arrays (Key = arrayId, Value = StorageDevice)
	 */
	private static Map<String, StorageDevice> arrayData = null;

	/**
	 * This method queries for data from database to populate a folder 
	 * with arrays from the StorageDeviceManager.
	 * 
	 * @param db the connection factory for the database
	 * @param folderId the folder to display in the perspective
	 * @param root the FolderTreeData root that will be appended
	 * @throws Exception 
	 */
	public static synchronized void executePerspectiveQuery(SimpleConnectionFactory db, 
												String folderId, 
												FolderTreeData root) throws Exception{
		// Kept in a static field because performQuery and the wildcard lookup below both use it.
		// It is closed at the end of this method.
		con = db.getConnection();
		try {
		
		final String WILDCARD_ID = "wildcard";
		final String DUPLICATE_ID = "duplicate";
		final String NORMAL_ID = "normal";
		
		StorageDeviceManager mgr = StorageDeviceManager.getInstance();
		arrayData = mgr.getArrayData();
		Map<String, List<Rule>> rulesToFolderMap = mgr.getRulesMap();

		// A folder with no entry in the rules map shows every known array. An entry whose list is
		// null adds nothing.
		if (rulesToFolderMap.containsKey(folderId)){
			// Stays true only if no rule is a wildcard or a repeated key. A single intersecting
			// query then fills the folder with no nodes in between.
			boolean flatList = true;
			
			List<Rule> rulesList = rulesToFolderMap.get(folderId);
			if (rulesList != null){
				List<String> keyList = new ArrayList<String>();
				List<String> duplicateKeyList = new ArrayList<String>();
				Map<String, List<String>> duplicateKeyMap = new HashMap<String, List<String>>();
				List<String> wildcardList = new ArrayList<String>();
				List<String> ruleOrderList = new ArrayList<String>();
				
				// Get the rules in the folder and put them into a list
				Iterator<Rule> iter = rulesList.iterator();
				while(iter.hasNext()){
					// 0 means normal, 1 wildcard, 2 repeated key. The first occurrence of a
					// repeated key is marked afterwards.
					int code = 0;
				
					Rule rule = iter.next();
					String ruleType = rule.getRuleType();
					String ruleKey = rule.getKey();
					String ruleValue = rule.getValue();
					
					// Add key and value to the duplicate map
					List<String> tempList = duplicateKeyMap.get(ruleKey);
					// Collects every value of a key in rule order, including the values of
					// wildcard rules.
					if (tempList == null){
						tempList = new ArrayList<String>();
					}
					tempList.add(ruleValue);
					duplicateKeyMap.put(ruleKey, tempList);					
					
					if (ruleValue != null && !ruleValue.equals("*")){
						// Only later fixed-value rules of a key count here. A key first seen as a
						// wildcard still makes a later fixed value a duplicate.
						if (keyList.contains(ruleKey)){
							code = 2;
							if(!duplicateKeyList.contains(ruleKey)){
								duplicateKeyList.add(ruleKey);
							}
						}
					}else{
						wildcardList.add(ruleKey);
						code = 1;		
					}
					// keyList, ruleOrderList and rulesList stay index-aligned, with one entry per
					// rule.
					keyList.add(ruleKey);
					
					switch (code){
					case 1:
						ruleOrderList.add(WILDCARD_ID);
						flatList = false;
						break;
					case 2:
						ruleOrderList.add(DUPLICATE_ID);
						flatList = false;
						break;
					default:
						ruleOrderList.add(NORMAL_ID);
					}
				}
				
				/*
				 * Fix ruleOrderMap to accommodate for when wildcards is located before duplicates
				 * (Make the previous key elements with duplications duplicates as well)
				 */
				for (int index=0; index<ruleOrderList.size(); index++){
					// Example: rules A=1 then A=2 give NORMAL, DUPLICATE in the first pass. This
					// loop marks the first A as DUPLICATE too.
					if (ruleOrderList.get(index).equals(NORMAL_ID)){
						if (duplicateKeyList.contains(keyList.get(index))){
							ruleOrderList.set(index, DUPLICATE_ID);
						}
					}
				}
				
				/*
				 * Create list of nodes (and loop through the tree elements)
				 */
				ArrayList<ArrayList<String>> nodes = new ArrayList<ArrayList<String>>();
				// nodeLevelIndex counts the nodes added, while ruleIndex follows rule positions.
				// The two differ once a duplicate rule is skipped.
				int nodeLevelIndex = 0;
				int ruleIndex = 0;
				Iterator<String> itr = ruleOrderList.iterator();
				while (itr.hasNext()){
					String tempString = itr.next();
					
					ArrayList<String> valuesList = new ArrayList<String>();
					String key = keyList.get(ruleIndex);
					valuesList.add(key);	// Index zero contains the key
					
					if (tempString.equals(DUPLICATE_ID)){	// For duplicates
						// All values of a repeated key form one node. Later rules of the same key
						// that directly follow it are skipped; non-adjacent ones make another
						// node.
						if (nodeLevelIndex > 0){
							if (nodes.get(nodeLevelIndex-1) != null){
								if (key.equals(nodes.get(nodeLevelIndex-1).get(0))){
									ruleIndex++;
									continue;
								}
							}
						}
						valuesList.addAll(duplicateKeyMap.get(key));
					}else if (tempString.equals(WILDCARD_ID)){	// For wildcards
						// A wildcard gets one child per distinct value stored for the key, sorted
						// by value.
						String queryString =	"SELECT DISTINCT arrayValue FROM storage_arrays_metadata " + 
												"WHERE arrayKey = ? " + 
												"ORDER BY arrayValue";
						PreparedStatement stm = con.prepareStatement(queryString); 
						stm.setString(1, key);
						ResultSet rs = stm.executeQuery();
						while (rs.next()){
							// The query selects a single column, so each row adds one value.
							for (int index=1; index<=rs.getMetaData().getColumnCount(); index++){
								valuesList.add(rs.getString(index));
							}
						}
						rs.close();
						stm.close();
					}else{
						// A normal rule gives a node with a single child: its own value.
						Rule rule = rulesList.get(ruleIndex);
						String value = rule.getValue();
						valuesList.add(value);	// Index one contains the value
					}
					
					// Each node holds the key at index 0 and the values to branch on from index 1.
					nodes.add(valuesList);
					nodeLevelIndex++;
					ruleIndex++;		
				}
				
				/**
				 * No nodes, so query from the node and add elements
				 */
				if (flatList){	
					// Only rules of type "metadata" take part in the flat query.
					appendQueryDataWithoutNodes(root, rulesList);
				}else{	// Query that handles nodes and diverge ot either wildcards or duplications
					Map<String,String> queryMap = new HashMap<String, String>();
					// Filled level by level during recursion. Each level overwrites its own key as
					// it moves on to the next value.
					appendQueryDataWithNodes(root, 0, nodes, queryMap);
				}
			}
		}else{
			/**
			 * Rules don't exist for this folder, so insert all arrays in
			 */
			insertAllArraysIntoPerspective(root);
		}
		
		} finally {
			con.close();
		}
	}
	
	/**
	 * Nodes are not needed (flat list).  Query without nodes and add all of the arrays to the folder.
	 * @param root
	 * @param rulesList
	 * @throws SanModelException 
	 * @throws SQLException 
	 */
	private static void appendQueryDataWithoutNodes(FolderTreeData root, List<Rule> rulesList) throws SanModelException, SQLException{
		Map<String,String> queryMap = new HashMap<String, String>();
		
		Iterator<Rule> iter = rulesList.iterator();
		while(iter.hasNext()){	// Get rules in folder
			Rule rule = iter.next();
			String ruleType = rule.getRuleType();
			String ruleKey = rule.getKey();
			String ruleValue = rule.getValue();
			
			if (ruleType.equals("metadata")){
				queryMap.put(ruleKey, ruleValue);
			}
		}

		/**
		 * Perform query with no nodes in between
		 */
		performQuery(root, queryMap);
	}

	/**
	 * Append arrays to the perspective recursively.  The method inserts nodes between 
	 * wildcards.
	 * 
	 * @param root
	 * @param index
	 * @param nodes
	 * @param queryMap
	 * 
	 * @return
	 * @throws SanModelException 
	 * @throws SQLException 
	 */
	private static int appendQueryDataWithNodes(FolderTreeData root, int index, 
			ArrayList<ArrayList<String>> nodes, Map<String,String> queryMap) throws SanModelException, SQLException{
		// Returns the number of arrays under root. Children with no arrays are never attached, so
		// empty branches drop out.
		int finalArraysAdded = 0;
		
		DeviceMetaStatus folderStatus = root.getStatus() != null ? root.getStatus() : DeviceMetaStatus.optimal;
		
		String nodeName = null;
		if (index < nodes.size()){
			
			ArrayList<String> childList = nodes.get(index);
			
			/**
			 * Add node to the tree. The tree hierarchy also gets assigned here.
			 */
			for (int j=1; j<childList.size(); j++){
				int numberArraysAdded = 0;
				
				nodeName = childList.get(j);
				// Sets this level's key and value. Deeper levels add their own keys before the
				// leaf query runs.
				queryMap.put(childList.get(0), childList.get(j));
				
				FolderTreeData child = null;
				child = new FolderTreeData(nodeName, UUID.randomUUID().toString());
				// Only the last level runs the query; every shallower level recurses.
				if (index < nodes.size()-1){
					numberArraysAdded += appendQueryDataWithNodes(child, index+1, nodes, queryMap);
				}else{
					numberArraysAdded += performQuery(child, queryMap);
				}
				
				if (numberArraysAdded > 0){
					root.addChild(child);
					
					DeviceMetaStatus childStatus = child.getStatus();
					// The folder keeps the lower relative severity value among its own status
					// (optimal if unset) and its non-empty children.
					folderStatus = childStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity() ? 
									childStatus : folderStatus;
					
					finalArraysAdded += numberArraysAdded;
				}
			}
		}
		root.setStatus(folderStatus);
		
		return finalArraysAdded;
	}

	/**
	 * Query the database for the arrays matching all entries of the query map
	 * and add them to the folder
	 * @param root 
	 * @param queryMap 
	 * @return the number of arrays added
	 * @throws SanModelException 
	 * @throws SQLException 
	 */
	private static int performQuery(FolderTreeData root, Map<String,String> queryMap) throws SanModelException, SQLException{
		// One SELECT per key/value pair, joined with INTERSECT, so an array must match all pairs.
		// Example: two pairs give two SELECTs and four parameters.
		DeviceMetaStatus folderStatus = root.getStatus() != null ? root.getStatus() : DeviceMetaStatus.optimal;
		
		int numberArraysAdded = 0;
		int index = 0;
		String queryString = "";
		List<String> params = new ArrayList<String>();
		
		Iterator<Entry<String, String>> iter = queryMap.entrySet().iterator();
		while (iter.hasNext()){
			
			if (index > 0){
				queryString += "INTERSECT ";
			}
			index++;
			
			Entry<String, String> entry = iter.next();
			String ruleKey = entry.getKey();
			String ruleValue = entry.getValue();

			queryString += 	"SELECT arrayId FROM storage_arrays_metadata " +
							"WHERE arrayKey = ? " +
							"AND arrayValue = ? ";
			params.add(ruleKey);
			params.add(ruleValue);
		}
		
		if (index == 0){
			root.setStatus(folderStatus);
			return 0;
		}
		
		PreparedStatement stm = con.prepareStatement(queryString); 
		// Parameters are bound in the same key, value order in which the SELECTs were appended.
		for (int p=0; p<params.size(); p++){
			stm.setString(p+1, params.get(p));
		}
		ResultSet rs = stm.executeQuery();
		while (rs.next()){
			for (int x=1; x<=rs.getMetaData().getColumnCount(); x++){
				/**
				 * This query will insert the arrays to the folder
				 */
				
				StorageDevice device = arrayData.get(rs.getString(x));
				
				HardwareManagementService service =
						device.getService(HardwareManagementService.class);
				// Arrays without a hardware management service are shown as offline.
				StorageSystemStatus status = StorageSystemStatus.offline;
				if (service != null) {
					status = service.getStatus();
				}
				
				StorageDeviceTreeData dev = new StorageDeviceTreeData(device.getName(), device.getId(), status, device.getInfo());
				root.addChild(dev);
				
				DeviceMetaStatus devStatus = status.getMetaStatus();
				folderStatus = devStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity() ? 
								devStatus : folderStatus;
				
				numberArraysAdded++;
			}
		}
		rs.close();
		stm.close();
		
		root.setStatus(folderStatus);
		
		return numberArraysAdded;
	}
	
	/**
	 * Insert all of the arrays into the perspective and update the status
	 * @param root
	 * @throws SanModelException 
	 */
	private static void insertAllArraysIntoPerspective(FolderTreeData root) throws SanModelException{
		// Starts from the folder's own status, or optimal, and keeps whichever has the lower
		// relative severity value.
		DeviceMetaStatus folderStatus = root.getStatus() != null ? root.getStatus() : DeviceMetaStatus.optimal;
		
		Iterator<StorageDevice> iter = arrayData.values().iterator();
		while (iter.hasNext()){
			StorageDevice device = iter.next();
			
			HardwareManagementService service = device.getService(HardwareManagementService.class);
			StorageSystemStatus status = StorageSystemStatus.offline;
			if (service != null) {
				status = service.getStatus();
			}
			
			String name = device.getName();
			
			StorageDeviceTreeData dev = new StorageDeviceTreeData(
					name, device.getId(), status, device.getInfo());
			root.addChild(dev);
			
			DeviceMetaStatus devStatus = status.getMetaStatus();
			folderStatus = devStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity() ? 
							devStatus : folderStatus;
		}
		root.setStatus(folderStatus);
	}
}
