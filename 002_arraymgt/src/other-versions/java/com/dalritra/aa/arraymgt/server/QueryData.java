/*
 * Builds the contents of one folder in a tree of storage arrays from the rules stored for that
 * folder, querying the storage_arrays table and its key/value table storage_arrays_metadata.
 * executePerspectiveQuery runs the nested-wildcard variant. That variant turns the folder's rules
 * into one node list per tree level, and recursion creates one subfolder per value. At the deepest
 * level performQuery attaches the matching devices. When no rule is a wildcard or a repeated key,
 * devices go straight under the folder, and a folder with no rules entry gets every known device.
 * The connection and device map are static fields set at the start of each run and read by every
 * helper.
 */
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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * All members are static, so concurrent runs share the two fields below.
 */
public class QueryData {
	
	/**
	 * Opened at the start of each perspective run and closed in its finally block; the query
	 * helpers read it instead of taking it as a parameter, so they only work during a run.
	 */
	private static Connection con    = null;
	/**
	 * Devices keyed by array id, fetched from StorageDeviceManager at the start of a run;
	 * performQuery maps ids returned by SQL to devices through it and
	 * insertAllArraysIntoPerspective lists all its values.
	 */
	private static Map<String, StorageDevice> arrayData = null;
	

	/**
	 * Synchronized so that concurrent runs do not overwrite the shared static connection and
	 * device map; exceptions from the run are printed here and not passed on to the caller.
	 */
	public static synchronized void executePerspectiveQuery(SimpleConnectionFactory db, String folderId, FolderTreeData root) throws Exception {
		try {
			executePerspectiveQueryNew(db, folderId, root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves every wildcard rule up front to all distinct values of its column or metadata key
	 * across all arrays, regardless of the levels above it, then builds the tree with
	 * appendQueryDataWithNodesOld. It is not synchronized and sets the same static fields as the
	 * other variant.
	 */
	public static void executePerspectiveQueryOld(SimpleConnectionFactory db, String folderId, FolderTreeData root) throws Exception {
		System.out.println();
		System.out.println("Starting new Perspective.  " + root.getName());
		
		try{
			con      = db.getConnection();
			int index = 0, tempIndex = 0;
			final String WILDCARD_ID  = "wildcard";
			final String DUPLICATE_ID = "duplicate";
			final String NORMAL_ID    = "normal";
			StorageDeviceManager mgr = StorageDeviceManager.getInstance();
			
			// Both maps come from the device manager singleton; the rules map is keyed by folder
			// id.
			arrayData = mgr.getArrayData();
			Map<String, List<Rule>> rulesToFolderMap = mgr.getRulesMap();
			// A folder with no entry lists every device, while an entry whose rule list is null
			// adds nothing.
			if(rulesToFolderMap.containsKey(folderId)){
				boolean flatList = true;
				List<Rule> rulesList = rulesToFolderMap.get(folderId);
				if(rulesList != null){
					Iterator <Rule> rulesIterator = rulesList.iterator();
					List <String> keyList = new ArrayList<String>();
					List <String> duplicateKeyList = new ArrayList<String>();
					List <Boolean> metadataList = new ArrayList<Boolean>();
					Map <String, List<String>> duplicateKeyMap = new HashMap<String, List<String>>();
					List <String> wildcardList = new ArrayList<String>();
					List <String> ruleOrderList = new ArrayList<String>();
					// classify each rule as wildcard, duplicate key or normal
					while(rulesIterator.hasNext()){
						// Code 0 means normal, 1 a wildcard (value null or "*"), 2 a concrete
						// value whose key already appeared in an earlier rule. keyList,
						// metadataList and ruleOrderList each get one entry per rule, so rule i
						// sits at position i in all three, and duplicateKeyMap gathers every value
						// of a key in rule order, wildcards included.
						int code = 0;
						Rule r = rulesIterator.next();
						String ruleType = r.getRuleType();
						String ruleKey = r.getKey();
						String ruleValue = r.getValue();
						List <String> tempList = duplicateKeyMap.get(ruleKey);
						if(tempList == null){
							tempList = new ArrayList<String>();
						}
						tempList.add(ruleValue);
						duplicateKeyMap.put(ruleKey, tempList);
						if((ruleValue != null) && (!ruleValue.equals("*"))){
							if(keyList.contains(ruleKey)){
								code = 2;
								if(!duplicateKeyList.contains(ruleKey)) {
									duplicateKeyList.add(ruleKey);
								}
							}
						} else {
							wildcardList.add(ruleKey);
							code = 1;
						}
						keyList.add(ruleKey);
						if(ruleType.equals("metadata")){
							metadataList.add(true);
						} else {
							metadataList.add(false);
						}
						switch(code){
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
					// the first occurrence of a duplicated key is a duplicate as well
					for(int i=0; i<ruleOrderList.size(); i++){
						String s = ruleOrderList.get(i);
						if(s.equals(NORMAL_ID)){
							String keyStr = keyList.get(i);
							if(duplicateKeyList.contains(keyStr)) {
								ruleOrderList.set(i, DUPLICATE_ID);
							}
						}
					}
					// Each node is [key, "1" for metadata or "0", values...] and becomes one tree
					// level. Example: rules vendor=A, vendor=B, model=* are classed duplicate,
					// duplicate, wildcard; the second vendor rule is skipped, giving nodes
					// [vendor,0,A,B] and [model,0,<all distinct models>].
					ArrayList<ArrayList<String>> nodes = new ArrayList<ArrayList<String>>();
					index = 0;
					int ruleIndex = 0;
					for(String tempString : ruleOrderList){
						ArrayList<String> valuesList = new ArrayList<String>();
						String key = keyList.get(ruleIndex);
						boolean metadataRule = metadataList.get(ruleIndex);
						valuesList.add(key);
						valuesList.add(metadataRule ? "1":"0");
						if(tempString.equals(DUPLICATE_ID)){
							// A duplicate key yields one node holding all values from
							// duplicateKeyMap, and a following rule with the same key is skipped.
							// Only the directly preceding node is compared, so a key repeated
							// after a different key gives a second level. index counts nodes added
							// and ruleIndex counts rules; they differ after a skip.
							if(index >0){
								if(nodes.get(index-1) != null){
									if(key.equals(nodes.get(index-1).get(0))){
										//SKIP THIS ENTRY
										ruleIndex++;
										continue;
									}
								}
							}
							valuesList.addAll(duplicateKeyMap.get(key));
						} else if(tempString.equals(WILDCARD_ID)) {
							String queryString = "";
							if(metadataRule){
								queryString = queryString + 
										"SELECT DISTINCT arrayValue " + 
										"FROM storage_arrays_metadata " +
										"WHERE arrayKey = ? " +
										"ORDER BY arrayValue";
							} else {
								// Column names cannot be bound as ? parameters, so the key goes
								// into the SQL text and is first checked against the table's real
								// column names.
								if(!isArrayColumn(arrayColumns(), key)){
									throw new SQLException("Unknown column: " + key);
								}
								queryString = queryString + 
										"SELECT DISTINCT " + key + " " +
										"FROM storage_arrays " +
										"ORDER BY " + key;
							}
							PreparedStatement stm = null;
							ResultSet rs = null;
							try{
								stm = con.prepareStatement(queryString);
								if(metadataRule){
									stm.setString(1, key);
								}
								rs  = stm.executeQuery();
								while(rs.next()){
									// Each of these queries selects one column, so this adds one
									// value per row.
									for(int x=1; x<=rs.getMetaData().getColumnCount(); x++){
										valuesList.add(rs.getString(x));
									}
								} 
							} finally {
								close(rs, stm);
							}
						} else {
							Rule r = rulesList.get(ruleIndex);
							String value = r.getValue();
							valuesList.add(value);
						}
						nodes.add(valuesList);
						index++;
						ruleIndex++;
					}
					// flatList stays true only when every rule is normal, meaning all keys are
					// distinct and no value is a wildcard; the rules are then combined into one
					// query and devices go directly under root.
					if(flatList){
						appendQueryDataWithoutNodes(root, rulesList, metadataList);
					} else {
						Map<String, String> queryMap = new LinkedHashMap<String, String>();
						// levelMetadata reads the flag from each node, because after skipped rules
						// the per-rule metadataList no longer lines up with tree levels.
						appendQueryDataWithNodesOld(root, tempIndex, nodes, queryMap, levelMetadata(nodes));
					}
				}
			} else {
				// No rules for this folder, so every device in arrayData is listed.
				insertAllArraysIntoPerspective(root);
			}
		} finally {
			con.close();
		}
	}
	
	/**
	 * Classifies rules like executePerspectiveQueryOld, but a wildcard level keeps the placeholder
	 * "*". appendQueryDataWithNodesNew later replaces it with only those values found among arrays
	 * that match the choices made at the parent levels.
	 */
	public static void executePerspectiveQueryNew(SimpleConnectionFactory db, String folderId, FolderTreeData root) throws Exception {
		System.out.println();
		System.out.println("Starting new Perspective.  " + root.getName());
		
		// Taken before the try, so the finally only runs once a connection was obtained.
		con      = db.getConnection();
		try{
		int index = 0, tempIndex = 0;
		final String WILDCARD_ID  = "wildcard";
		final String DUPLICATE_ID = "duplicate";
		final String NORMAL_ID    = "normal";
		StorageDeviceManager mgr = StorageDeviceManager.getInstance();
		
		arrayData = mgr.getArrayData();
		Map<String, List<Rule>> rulesToFolderMap = mgr.getRulesMap();
		if(rulesToFolderMap.containsKey(folderId)){
			boolean flatList = true;
			List<Rule> rulesList = rulesToFolderMap.get(folderId);
			if(rulesList != null){
				List <String> keyList = new ArrayList<String>();
				List <String> duplicateKeyList = new ArrayList<String>();
				List <Boolean> metadataList = new ArrayList<Boolean>();
				Map <String, List<String>> duplicateKeyMap = new HashMap<String, List<String>>();
				List <String> wildcardList = new ArrayList<String>();
				List <String> ruleOrderList = new ArrayList<String>();
				// classify each rule as wildcard, duplicate key or normal
				for(Rule r : rulesList ){
					int code = 0;
					String ruleType = r.getRuleType();
					String ruleKey = r.getKey();
					String ruleValue = r.getValue();
					List <String> tempList = duplicateKeyMap.get(ruleKey);
					if(tempList == null){
						tempList = new ArrayList<String>();
					}
					tempList.add(ruleValue);
					duplicateKeyMap.put(ruleKey, tempList);
					if((ruleValue != null) && (!ruleValue.equals("*"))){
						if(keyList.contains(ruleKey)){
							code = 2;
							if(!duplicateKeyList.contains(ruleKey)) {
								duplicateKeyList.add(ruleKey);
							}
						}
					} else {
						wildcardList.add(ruleKey);
						code = 1;
					}
					keyList.add(ruleKey);
					if(ruleType.equals("metadata")){
						metadataList.add(true);
					} else {
						metadataList.add(false);
					}
					switch(code){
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
				// the first occurrence of a duplicated key is a duplicate as well
				for(int i=0; i<ruleOrderList.size(); i++){
					String s = ruleOrderList.get(i);
					if(s.equals(NORMAL_ID)){
						String keyStr = keyList.get(i);
						if(duplicateKeyList.contains(keyStr)) {
							ruleOrderList.set(i, DUPLICATE_ID);
						}
					}
				}
				ArrayList<ArrayList<String>> nodes = new ArrayList<ArrayList<String>>();
				index = 0;
				int ruleIndex = 0;
				for(String tempString : ruleOrderList){
					ArrayList<String> valuesList = new ArrayList<String>();
					String key = keyList.get(ruleIndex);
					boolean metadataRule = metadataList.get(ruleIndex);
					valuesList.add(key);
					valuesList.add(metadataRule ? "1":"0");
					if(tempString.equals(DUPLICATE_ID)){
						if(index >0){
							if(nodes.get(index-1) != null){
								if(key.equals(nodes.get(index-1).get(0))){
									//SKIP THIS ENTRY
									ruleIndex++;
									continue;
								}
							}
						}
						valuesList.addAll(duplicateKeyMap.get(key));
					} else if(tempString.equals(WILDCARD_ID)) {
						// wildcard values are resolved later, per nesting level
						valuesList.add("*");
					} else {
						// Read with ruleIndex, not index, because node and rule positions differ
						// once a duplicate rule is skipped.
						Rule r = rulesList.get(ruleIndex);
						String value = r.getValue();
						valuesList.add(value);
					}
					nodes.add(valuesList);
					index++;
					ruleIndex++;
				}
				if(flatList){
					appendQueryDataWithoutNodes(root, rulesList, metadataList);
				} else {
					Map<String, String> queryMap = new LinkedHashMap<String, String>();
					// tempIndex is 0, so the recursion starts at the first level with an empty
					// query map.
					appendQueryDataWithNodesNew(root, tempIndex, nodes, queryMap, levelMetadata(nodes));
				}
			}
		} else {
			insertAllArraysIntoPerspective(root);
		}
		} finally {
			con.close();
		}
	}
	
	/**
	 * Only reached when all rule keys are distinct, so the LinkedHashMap keeps one entry per rule
	 * in rule order and entry i matches metadataList entry i inside performQuery.
	 */
	private static void appendQueryDataWithoutNodes(FolderTreeData root, List<Rule> rulesList, List<Boolean> metadataList) throws SanModelException, SQLException {
		Map <String, String> queryMap = new LinkedHashMap<String, String>();
		for(Rule r : rulesList ){
			String ruleKey = r.getKey();
			String ruleValue = r.getValue();
			queryMap.put(ruleKey, ruleValue);
		}
		performQuery(root, queryMap, metadataList);

	}

	/**
	 * Returns the distinct values of key among arrays that match every key/value pair in queryMap.
	 * It reads a storage_arrays column, or a metadata key when the current level's flag is set.
	 * The first query intersects one arrayId subquery per pair, and the second selects values
	 * limited by an IN list of those ids. Failures are printed and whatever was gathered is
	 * returned, often an empty list.
	 */
	private static List<String> getNestedWildcardValues(Map<String, String> queryMap, List<Boolean> metadataList, String key){ 
		ArrayList <String> result = new ArrayList<String>();
		StringBuffer queryString = new StringBuffer();
		List<String> params = new ArrayList<String>();
		List<String> columns;
		try{
			columns = arrayColumns();
		} catch (SQLException se){
			System.out.println("Exception caught.  SE: " + se.toString());
			return result;
		}
		PreparedStatement stm = null;
    	ResultSet rs = null;
		int index = 0;
		
		// queryMap holds only the parent levels' choices, so after this loop index equals the
		// current level and selects its metadata flag below.
		Iterator<Map.Entry<String, String>> iterator = queryMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, String> qMapEntry = iterator.next();
            String ruleKey = qMapEntry.getKey();
            String ruleValue = qMapEntry.getValue();
            // Each pair adds one SELECT of array ids; INTERSECT keeps ids present in all of them,
            // i.e. arrays matching every pair.
            if(index > 0){
            	queryString.append("INTERSECT ");
            }
            if(metadataList.get(index)){
            	queryString.append("SELECT arrayId " +
        						"FROM storage_arrays_metadata " +
        						"WHERE arrayKey = ? " +
        						"AND arrayValue = ? ");
            	params.add(ruleKey);
            	params.add(ruleValue);
            } else {
            	if(!isArrayColumn(columns, ruleKey)){
            		System.out.println("Unknown column: " + ruleKey);
            		return result;
            	}
            	queryString.append("SELECT arrayId " +
        						"FROM storage_arrays " +
        						"WHERE " + ruleKey + " = ? ");
            	params.add(ruleValue);
            }
            index++;
        }
        // Builds "(?, ?, ...)" with one placeholder per found id; the ids are bound in arrayIds
        // order in the second query. Example: ids a1 and a7 give "(?, ?)".
        String arrayIdsList = "(";
        List<String> arrayIds = new ArrayList<String>();
        int arrayIdCount = 0;
        // At the top level the map is empty, so no id query runs and the value query covers all
        // arrays.
        if(index > 0){
            try{
            	stm = con.prepareStatement(queryString.toString());
            	for(int p=0; p<params.size(); p++){
            		stm.setString(p+1, params.get(p));
            	}
            	rs  = stm.executeQuery();
            	while(rs.next()){
            		for(int x=1; x<=rs.getMetaData().getColumnCount(); x++){
            			if(arrayIdCount > 0){
            				arrayIdsList = arrayIdsList + ", ";
            			}
           				arrayIdsList = arrayIdsList + "?";
           				arrayIds.add(rs.getString(x));
           				arrayIdCount++;
            		}
            	} 
            	arrayIdsList = arrayIdsList + ")";
            } catch (SQLException se){
        		System.out.println("Exception caught.  SE: " + se.toString());
            } finally {
            	close(rs, stm);
            }
        }
        queryString = new StringBuffer();
        if(metadataList.get(index)){
        	queryString.append("SELECT DISTINCT arrayValue " +
					"FROM storage_arrays_metadata " +
					"WHERE arrayKey = ? ");
        	// The IN clause is added only when at least one id was found.
        	if(arrayIdCount > 0){
        		queryString.append("AND arrayId IN " + arrayIdsList + " ");
        	}
        	queryString.append("ORDER BY arrayValue");
        } else {
        	if(!isArrayColumn(columns, key)){
        		System.out.println("Unknown column: " + key);
        		return result;
        	}
        	queryString.append("SELECT DISTINCT " + key + " " +
					"FROM storage_arrays ");
        	if(arrayIdCount > 0){
        		queryString.append("WHERE arrayId IN " + arrayIdsList + " ");
        	}
        	queryString.append("ORDER BY " + key);
        }
		try{
        	stm = con.prepareStatement(queryString.toString());
        	int p = 1;
        	// Parameters must follow the order of the SQL text: the metadata key first, then the
        	// ids.
        	if(metadataList.get(index)){
        		stm.setString(p++, key);
        	}
        	for(String arrayId : arrayIds){
        		stm.setString(p++, arrayId);
        	}
        	rs  = stm.executeQuery();
        	while(rs.next()){
        		for(int x=1; x<=rs.getMetaData().getColumnCount(); x++){
        			result.add(rs.getString(x));
        		}
        	} 
			
		} catch (SQLException se){
			se.printStackTrace();
    		System.out.println("Exception caught.  SE: " + se.toString());
		} finally {
        	close(rs, stm);
        }
		return result;
	}

	/**
	 * Creates one child folder per value of node index (values start at position 2). Each child is
	 * filled from the next level or, at the last level, by performQuery, and is kept only if it
	 * holds a device. queryMap is shared across the recursion: each level overwrites its own key,
	 * and keys are first inserted in level order, so the map's order matches metadataList. Returns
	 * the device count below root.
	 */
	private static int appendQueryDataWithNodesOld(FolderTreeData root, int index, ArrayList<ArrayList<String>> nodes, Map<String, String> queryMap, List<Boolean> metadataList) throws SanModelException, SQLException {

		int finalArraysAdded = 0;

		DeviceMetaStatus folderStatus = root.getStatus()!=null ? root.getStatus() : DeviceMetaStatus.optimal;
		String nodeName = null;

		if(index < nodes.size()){
			ArrayList<String> childList = nodes.get(index);
			for(int j=2; j<childList.size(); j++) {
				int numberArraysAdded = 0;
				nodeName = childList.get(j);
				queryMap.put(childList.get(0), childList.get(j));
				FolderTreeData child = null;
				child = new FolderTreeData(nodeName, UUID.randomUUID().toString());

				if(index < (nodes.size()-1)){
					numberArraysAdded = numberArraysAdded + appendQueryDataWithNodesOld(child, index+1, nodes, queryMap, metadataList);
				} else {
					numberArraysAdded = numberArraysAdded + performQuery(child, queryMap, metadataList);
				}

				// Empty branches are dropped; only kept children feed the status and the count.
				if(numberArraysAdded > 0){
					root.addChild(child);

					DeviceMetaStatus childStatus = child.getStatus();
					// The folder adopts a child status whose relative severity value is lower than
					// its current one.
					folderStatus = (childStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity()) ? childStatus : folderStatus;
					finalArraysAdded = finalArraysAdded + numberArraysAdded;
				}
			}
		}
		root.setStatus(folderStatus);
		return finalArraysAdded;
	}

	/**
	 * Works like appendQueryDataWithNodesOld, but copies the incoming map and the node, so sibling
	 * branches and the shared nodes list stay unchanged. It resolves a "*" at this level through
	 * getNestedWildcardValues using the parent choices. It also appends the device count to each
	 * kept folder's name.
	 */
	private static int appendQueryDataWithNodesNew(FolderTreeData root, int index, ArrayList<ArrayList<String>> nodes, Map<String, String> queryMap, List<Boolean> metadataList) throws SanModelException, SQLException {

		int finalArraysAdded = 0;

		DeviceMetaStatus folderStatus = root.getStatus()!=null ? root.getStatus() : DeviceMetaStatus.optimal;
		String nodeName = null;
		
		if(index < nodes.size()){
			LinkedHashMap<String, String> localQueryMap = new LinkedHashMap<String, String>();
			Iterator<Map.Entry<String, String>> iterator = queryMap.entrySet().iterator();
	        while(iterator.hasNext()){
	            Map.Entry<String, String> qMapEntry = iterator.next();
	            localQueryMap.put(qMapEntry.getKey(), qMapEntry.getValue());
	        }
			
			
			ArrayList<String> childList = new ArrayList<String>();
			for(String s : nodes.get(index)){
				childList.add(s);
			}
			String keyName = childList.get(0);
			// replace the wildcard placeholder with the values matching the parent levels
			if(childList.get(2).equals("*")){
				List <String> wildcardValues = getNestedWildcardValues(localQueryMap, metadataList, keyName);
				// The first value replaces the placeholder at position 2 and the rest are
				// appended; with no values the placeholder stays. Example: [model,0,*] with values
				// X and Y becomes [model,0,X,Y].
				int wildcardInsertionIndex = 2;
				for(String w : wildcardValues){
					if(wildcardInsertionIndex == 2){
						childList.set(wildcardInsertionIndex, w);
					} else {
						childList.add(w);
					}
					wildcardInsertionIndex++; 
				}
			}
			for(int j=2; j<childList.size(); j++) {
				int numberArraysAdded = 0;
				nodeName = childList.get(j);
				// Each sibling overwrites this level's entry; the key keeps its position in the
				// copied map, so order still matches metadataList.
				localQueryMap.put(keyName, nodeName);
				FolderTreeData child = null;
				if((nodeName != null) && (nodeName.isEmpty())){
				}
				
				child = new FolderTreeData(nodeName, UUID.randomUUID().toString());

				if(index < (nodes.size()-1)){
					numberArraysAdded = numberArraysAdded + appendQueryDataWithNodesNew(child, index+1, nodes, localQueryMap, metadataList);
				} else {
					numberArraysAdded = numberArraysAdded + performQuery(child, localQueryMap, metadataList);
				}

				if(numberArraysAdded > 0){
					// Example: a folder "A" with 3 arrays below it is renamed "A (3)".
					child.setName(child.getName() + " (" + numberArraysAdded + ")");
					root.addChild(child);
					DeviceMetaStatus childStatus = child.getStatus();
					folderStatus = (childStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity()) ? childStatus : folderStatus;
					finalArraysAdded = finalArraysAdded + numberArraysAdded;
				}
			}
		}
		root.setStatus(folderStatus);
		return finalArraysAdded;
	}

	/**
	 * Finds array ids matching every pair in queryMap by intersecting one SELECT per pair, adds a
	 * device node per id under root and returns how many were added. Metadata pairs match key and
	 * value in storage_arrays_metadata; others compare a storage_arrays column. Example:
	 * {vendor=A, site=B} with flags false, true gives two SELECTs joined by INTERSECT and
	 * parameters A, site, B.
	 */
	private static int performQuery(FolderTreeData root, Map<String, String> queryMap, List<Boolean> metadataList) throws SanModelException, SQLException {

		DeviceMetaStatus folderStatus = root.getStatus()!=null ? root.getStatus() : DeviceMetaStatus.optimal;
		int numberArraysAdded = 0;
		int index = 0;
		StringBuffer queryStringBuffer = new StringBuffer();
		List<String> params = new ArrayList<String>();
		// An unknown column key raises SQLException before any query runs.
		List<String> columns = arrayColumns();

		for(Map.Entry<String, String> entry : queryMap.entrySet()){
			if(index > 0){
				queryStringBuffer.append("INTERSECT ");
			}
			String ruleKey = entry.getKey();
			String ruleValue = entry.getValue();
			// The flag for entry i is metadataList entry i, so the map's order must match the
			// list.
			if(metadataList.get(index)){
				queryStringBuffer.append("SELECT arrayId " +
						"FROM storage_arrays_metadata " +
						"WHERE arrayKey = ? " +
						"AND arrayValue = ? ");
				params.add(ruleKey);
				params.add(ruleValue);
			} else {
				if(!isArrayColumn(columns, ruleKey)){
					throw new SQLException("Unknown column: " + ruleKey);
				}
				queryStringBuffer.append("SELECT arrayId " +
						"FROM storage_arrays " +
						"WHERE " + ruleKey + " = ? ");
				params.add(ruleValue);
			}
			index++;
		}
		PreparedStatement stm = null;
		ResultSet rs = null;
		
		try{
			stm = con.prepareStatement(queryStringBuffer.toString());
			for(int p=0; p<params.size(); p++){
				stm.setString(p+1, params.get(p));
			}
			rs  = stm.executeQuery();

			while(rs.next()){
				for(int x=1; x<=rs.getMetaData().getColumnCount(); x++){
					// Each id is looked up in arrayData; the device shows offline unless it
					// reports online and has a hardware management service.
					StorageDevice device = arrayData.get(rs.getString(x));
					HardwareManagementService service = (HardwareManagementService) device.getService(HardwareManagementService.class);
					StorageSystemStatus status = StorageSystemStatus.offline;
					if(device.isOnline() && service != null){
						status = service.getStatus();
					}
					StorageDeviceTreeData dev = new StorageDeviceTreeData(device.getName(), device.getId(), status, device.getInfo());
					root.addChild(dev);

					DeviceMetaStatus devStatus = status.getMetaStatus();
					folderStatus = (devStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity()) ? devStatus : folderStatus;
					numberArraysAdded++;
				}
			}
		} finally {
			close(rs, stm);
		}
		root.setStatus(folderStatus);
		return numberArraysAdded;
	}

	private static void insertAllArraysIntoPerspective(FolderTreeData root) throws SanModelException {

		// Starts from the folder's own status, or optimal when it has none, and adopts any device
		// status with a lower relative severity value.
		DeviceMetaStatus folderStatus = root.getStatus()!=null ? root.getStatus() : DeviceMetaStatus.optimal;

		Collection<StorageDevice> devices = arrayData.values();
		for(StorageDevice device : devices){
			HardwareManagementService service = (HardwareManagementService) device.getService(HardwareManagementService.class);
			StorageSystemStatus status = StorageSystemStatus.offline;
			// Unlike performQuery, the status here depends only on whether the service exists, not
			// on isOnline.
			if(service !=null){
				status = service.getStatus();
			}
			String name = device.getName();
			StorageDeviceTreeData dev = new StorageDeviceTreeData(name, device.getId(), status, device.getInfo());
			root.addChild(dev);

			DeviceMetaStatus devStatus = status.getMetaStatus();
			folderStatus = (devStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity()) ? devStatus : folderStatus;
		}
		root.setStatus(folderStatus);

	}
	
	private static List<String> arrayColumns() throws SQLException {
		List<String> columns = new ArrayList<String>();
		PreparedStatement stm = null;
		ResultSet rs = null;
		try{
			// The query returns no rows, but its metadata lists the table's columns; names are
			// lower-cased with Locale.ROOT so matching ignores case regardless of the default
			// locale.
			stm = con.prepareStatement("SELECT * FROM storage_arrays WHERE 1 = 0");
			rs  = stm.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			for(int i=1; i<=md.getColumnCount(); i++){
				columns.add(md.getColumnName(i).toLowerCase(Locale.ROOT));
			}
		} finally {
			close(rs, stm);
		}
		return columns;
	}

	private static boolean isArrayColumn(List<String> columns, String key){
		// A null key never matches; other keys are compared lower-cased, the same way the column
		// names were stored.
		return key != null && columns.contains(key.toLowerCase(Locale.ROOT));
	}

	/**
	 * One metadata flag per tree level, read from position 1 of each node.
	 */
	private static List<Boolean> levelMetadata(ArrayList<ArrayList<String>> nodes){
		List<Boolean> flags = new ArrayList<Boolean>();
		for(ArrayList<String> node : nodes){
			flags.add("1".equals(node.get(1)));
		}
		return flags;
	}
	
	/**
	 * Closes the result set before its statement and ignores close failures, so it can run in
	 * finally blocks without replacing an exception already thrown; either argument may be null.
	 */
	public static void close(ResultSet rs, PreparedStatement stm){
		if (rs != null) {
			try {
				rs.close();
			}catch (SQLException e) {} 
		}
		if (stm != null) {
			try {
				stm.close();
			}catch (SQLException e) {}
		}
	}
	
	
}
