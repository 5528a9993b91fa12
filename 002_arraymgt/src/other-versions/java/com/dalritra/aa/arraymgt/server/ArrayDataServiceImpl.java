/*
 * Serves the array management RPC calls of a GWT client. It reads and edits a tree of folders,
 * perspectives and storage arrays held by the StorageDeviceManager singleton, manages tags, runs
 * array discovery and reports model and configuration events. Nearly every call first runs
 * doValidUserCheck or doAdminCheck, which also sets the per-thread locale in localePerCall that
 * later message formatting and bundle lookups read, so that check has to come first. Mutating
 * calls share one pattern: make the change, queue an SM event through EventManager, and always
 * write a user log entry in finally with the outcome. Discovery requests are parked in
 * discoveryMap by client id so a later cancel call can reach them, and addDevices merges repeated
 * submissions through a map of Holder objects.
 */
package com.dalritra.aa.arraymgt.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.dalritra.aa.arraymgt.client.ArrayDataService;
import com.dalritra.aa.arraymgt.client.UserInfo;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMsgTag;
import com.dalritra.aa.arraymgt.common.AllArrayTreeData;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.arraymgt.common.ArrayMgmtDetails;
import com.dalritra.aa.arraymgt.common.DiscoverArrayData;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.PerspectiveTreeData;
import com.dalritra.aa.arraymgt.common.RootTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.arraymgt.events.SMDeviceAddedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceChangedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceMoveEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMFolderAddedEvent;
import com.dalritra.aa.arraymgt.events.SMFolderChangedEvent;
import com.dalritra.aa.arraymgt.events.SMFolderDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMFolderMoveEvent;
import com.dalritra.aa.arraymgt.events.SMPerspectiveAddedEvent;
import com.dalritra.aa.arraymgt.events.SMPerspectiveChangedEvent;
import com.dalritra.aa.arraymgt.events.SMPerspectiveDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMTagAddedEvent;
import com.dalritra.aa.arraymgt.events.SMTagChangedEvent;
import com.dalritra.aa.arraymgt.events.SMTagDeletedEvent;
import com.dalritra.aa.gwt.common.server.UCTabDataProvider;
import com.dalritra.aa.gwt.common.ui.NavigationTarget;
import com.dalritra.devicemgt.DeviceMgmtResourceBundle;
import com.dalritra.devicemgt.DiscoverDevicesWorker;
import com.dalritra.devicemgt.HardwareManagementService;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.StorageDeviceManager;
import com.dalritra.devicemgt.SystemTagChangeEventListener;
import com.dalritra.devicemgt.db.SimpleConnectionFactory;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.TagChangesEvent;
import com.dalritra.devicemgt.exceptions.CodeType;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnknownSanObjectException;
import com.dalritra.devicemgt.metadata.TagChanges;
import com.dalritra.devicemgt.metadata.TagManager;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Controller;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.DiscoveryData;
import com.dalritra.devicemgt.model.Folder;
import com.dalritra.devicemgt.model.HbaPort;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.dalritra.devicemgt.model.TagContainer;
import com.dalritra.discovery.DiscoveryPortScanner;
import com.dalritra.discovery.InetV4AddrRangeIterator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The server side implementation of the RPC service.
 */
@SuppressWarnings("serial")
public class ArrayDataServiceImpl extends RemoteServiceServlet implements ArrayDataService {
   /**
    * Shared by every instance because they are static; filled by loadPortInfo during init and left
    * at 0 when the Jetty files are absent or no matching line is found.
    */
   private static int httpPort;
   private static int sslPort;
   /**
    * Marker searched for in jetty.xml; the port is then read from the first line at or after it
    * that contains jettyXmlField.
    */
   final private String jettyXmlLineKey = "jetty.port";
   final private String jettyXmlField = "default=";
   /**
    * Marker searched for in jetty-ssl.xml; the SSL port is the text between the next '>' and the
    * following '<' on the same line.
    */
   final private String jettySslXmlLineKey = "name=\"Port\"";
   
   /**
    * Stays null if the database could not be opened in init; it is passed to QueryData when
    * dynamic perspectives are expanded in getTreeData.
    */
   private SimpleConnectionFactory db = null;
   private EventManager eventManager;
   /**
    * Keyed by the client id of a running discovery so cancelDiscoverArrays and
    * cancelAutoDiscoverArrays can find its scanner and worker; entries are removed in the
    * discovery calls' finally blocks, and a second discovery from the same client id replaces the
    * first entry.
    */
   private Map<String,DiscoverArraysReq> discoveryMap = new HashMap<String,DiscoverArraysReq>();
   private LogBundle logs;
   /**
    * Loaded once with the default locale and used for the user log entries, while strings sent to
    * the client come from a bundle fetched for localePerCall.
    */
   private final ResourceBundle resource = ArrayMgmtResourceBundle.getBundle();
    /**
     * Holds the locale of the RPC call running on the current thread; setCallLocale sets it at the
     * start of every checked call, and a thread on which nothing was set yet gets Locale.US.
     */
    private transient ThreadLocal<Locale> localePerCall = new ThreadLocal<Locale>() {
        protected Locale initialValue() {
           return Locale.US;
        }
     };

	/**
	 * Initialize the servlet, the storage device manager and the port information.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so the servlet context is available to loadPortInfo at the end
		// of this method.
		super.init(config);
		logs = LogBundleManager.getLogBundle();
		
		// Initialize the Storage Device Manager
		try {
			Properties props = new Properties();
			StorageDeviceManager instance=null;
			// The first attempt initializes the manager and, only if both init and getInstance
			// succeed, opens the database; any throwable in this block drops to the retry below
			// with instance left null.
			try {
				StorageDeviceManager.init(props, logs.getDebugLog());
				instance = StorageDeviceManager.getInstance();
				System.out.println("** Device Lib already inited");
				try {
					// A database failure is only logged, so db stays null and the servlet still
					// starts; dynamic perspectives then get a null factory.
					db = new SimpleConnectionFactory(logs.getDebugLog());
					logs.makeSystemLogEntry(Level.INFO, "Database successfully created");
				} catch (Throwable t) {
					t.printStackTrace();
					logs.makeDebugLogEntry(Level.SEVERE, "Unable to open database", t);
				}
			} catch (Throwable t) {
				instance = null;
			}
			// Retry path, reached only when the first attempt threw; a failure here is caught by
			// the outer handler and logged, leaving getMgr() returning null for later calls.
			if (null == instance) {
				logs.makeDebugLogEntry(Level.INFO, "***** Array GUI Init Storage Dev Mgr Start");
				StorageDeviceManager.init(props, logs.getDebugLog());
				logs.makeDebugLogEntry(Level.INFO, "**** Array GUI Init Storage Dev Mgr End");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logs.makeDebugLogEntry(Level.INFO, "Unable to Init Storage Device Mgr", ex);
		}

		eventManager = EventManager.getInstance();
		// The tag listener is registered only when a manager instance exists.
		if (StorageDeviceManager.getInstance() != null) {
            // This request is captured once here and reused for every tag event the listener
            // forwards, rather than the request of whatever call caused the tag change.
            HttpServletRequest request = getThreadLocalRequest();
            
			StorageDeviceManager.getInstance().addTagEventListener(
				new SystemTagChangeEventListener() {
					@Override
					public void handleSystemTagChangeEvent(TagChangesEvent tagChangeEvent) {
						// Each system tag change is queued as a plain SMTagChangedEvent with an
						// empty client id and no tag key.
						eventManager.addEvent(request, "", new SMTagChangedEvent());
					}
			});
		}
		
		// Runs last because it reads the servlet context's real path to locate the Jetty
		// configuration.
		loadPortInfo();
		
	}

    /**
     * Reads the UserInfo stored under the vcenteruser session attribute: a session without that
     * attribute counts as admin, otherwise the user's own isAdmin flag decides. It also sets the
     * call locale, which the exception built by doAdminCheck is later formatted with.
     */
    public boolean isAdmin() {
        HttpServletRequest req = getThreadLocalRequest();
        setCallLocale(req);
       
        // getSession() creates a session when none exists, and such a new session has no user
        // attribute, so it takes the admin branch.
        Object admin = req.getSession().getAttribute("vcenteruser");
        boolean ret = false;
        if (admin!=null) {
            UserInfo user = (UserInfo) admin;
            ret = user.isAdmin();
        } else {
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Entry point used by doValidUserCheck: the locale is set before validating so that any
     * SecurityException thrown for this call is formatted in the caller's language.
     */
    public boolean validateUserAndSetupLocale() {
        HttpServletRequest req = getThreadLocalRequest();
        setCallLocale(req);
       
        return isValidUser(req);
    }
    
    /**
     * A user passes unless a UserInfo is present whose role is noaccess; the cast assumes the
     * session attribute is always a UserInfo.
     */
    private boolean isValidUser(HttpServletRequest req) {
        boolean ret = false;
        Object user = req.getSession().getAttribute("vcenteruser");
        if (null != user) {
            ret = true;
            UserInfo userdata = (UserInfo) user;
            if (userdata.getUserRole() == UserInfo.UserRole.noaccess) {
                ret = false;
            }
        } else {
        	// no user in the session: access is allowed
            ret = true;
        }
        return ret;
    }
    
    /**
     * Chooses the locale in this order: the session attribute locale parsed by getLocale, else the
     * first Accept-Language entry, else en_US; any throwable falls back to Locale.US. The result
     * is also pushed to DeviceMgmtResourceBundle so device library messages on this thread use the
     * same locale.
     */
    private void setCallLocale(HttpServletRequest req) {
        String lang = "en";
        String country = "US";
        Locale locale;
        
        try {
            String localeStr = (String) req.getSession().getAttribute("locale");
            if (null == localeStr) {
                // Only the first language range is used and only when it carries a region:
                // "fr-CA,fr;q=0.9" is cut at the comma to "fr-CA", giving language fr and country
                // CA, while "fr" alone has no '-' and leaves the en and US defaults.
                String langHeader = req.getHeader("accept-language");
                if ((null != langHeader)) {
                    int sepIndex = langHeader.indexOf(",");
                    if (-1 != sepIndex) {
                        langHeader = langHeader.substring(0, sepIndex);  
                    }
                    sepIndex = langHeader.indexOf("-");
                    if (-1 != sepIndex) {
                        lang = langHeader.substring(0, sepIndex);
                        country = langHeader.substring(sepIndex+1);
                    }
                }
                locale = new Locale(lang, country);
            } else {
                locale = getLocale(localeStr);
            }
        } catch (Throwable t) {
            locale = Locale.US;
        }
        localePerCall.set(locale);
        DeviceMgmtResourceBundle.setPerThreadLocale(localePerCall.get());
    }
    
    /**
     * Throws a SecurityException built from a message tag, so the caller's catch block formats and
     * logs it like any other SanModelException.
     */
    private void doAdminCheck() throws com.dalritra.devicemgt.exceptions.SecurityException {
        boolean admin = isAdmin();
        if (!admin) {
            throw MsgFormatter.createSanModelException(com.dalritra.devicemgt.exceptions.SecurityException.class, new MsgInfo(ArrayMgmtMsgTag.ArrayMgmtException_AdminCheckFailure));
        }
    }
    
    /**
     * Validation and locale setup happen together here; a noaccess user is rejected with the
     * InvalidUser message tag.
     */
    private void doValidUserCheck() throws com.dalritra.devicemgt.exceptions.SecurityException {
        boolean admin = validateUserAndSetupLocale();
        if (!admin) {
            throw MsgFormatter.createSanModelException(com.dalritra.devicemgt.exceptions.SecurityException.class, new MsgInfo(ArrayMgmtMsgTag.ArrayMgmtException_InvalidUser));
        }
    }
    
    /**
     * Read-only calls follow this shape: validate the user, do the work, and on SanModelException
     * replace the message with one formatted for localePerCall before rethrowing; other exceptions
     * pass through unchanged and no user log entry is written.
     */
    @Override
    public List<NavigationTarget> getNavigationTargets() throws SanModelException {
        try {
            doValidUserCheck();
        UCTabDataProvider provider = new UCTabDataProvider();
        return provider.getTargets();
        } catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
    }
    
	/**
	 * Folders-only variant of getChildData: no device nodes are returned and child counts skip
	 * devices.
	 */
	@Override
	public List<TreeData> getChildFolders(String folderId) throws SanModelException {
		return getChildData(folderId, true);
	}
    
	@Override
	public List<TreeData> getChildData(String folderId) throws SanModelException {
		return getChildData(folderId, false);
	}

	/**
	 * Returns one level of the tree. The special id __empty__ yields a single root node whose
	 * status is the worst status anywhere below __root__; any other id yields its child folders,
	 * each with a recursively computed status, followed by its devices unless foldersOnly is set.
	 */
	private List<TreeData> getChildData(String folderId, boolean foldersOnly) throws SanModelException {
	    try {
	        doValidUserCheck();
	        ResourceBundle arrayMgmtBundle = ArrayMgmtResourceBundle.getBundle(localePerCall.get());
			List<TreeData> ret = new ArrayList<TreeData>();
			StorageDeviceManager mgr = getMgr();

			if (folderId.equals("__empty__")) {
				mgr.listDevice("__root__");
				mgr.listFolders("__root__");
				DeviceMetaStatus status = calcFolderStatus("__root__");
				RootTreeData root = new RootTreeData(status, arrayMgmtBundle.getString("ArrayDataServiceImpl_2"));
				ret.add(root);
			} else {
				Collection<Folder> childFolders = mgr.listFolders(folderId);
				Collection<StorageDevice> childDevices = mgr.listDevice(folderId);

				for (Folder f : childFolders) {
					Collection<Folder> folderList = mgr.listFolders(f.getFolderId());
					int childCount = (folderList != null) ? folderList.size() : 0;
					if (!foldersOnly) {
						Collection<StorageDevice> devList = mgr.listDevice(f.getFolderId());
						childCount += (devList != null) ? devList.size() : 0;
					}
					// calcFolderStatus walks the folder's whole subtree, so each folder node
					// listed here costs a full recursive scan.
					DeviceMetaStatus status = calcFolderStatus(f.getFolderId());
					FolderTreeData x = new FolderTreeData(status, f.getName(), f.getFolderId());
					ret.add(x);
				}
				if (!foldersOnly) {
					for (StorageDevice d : childDevices) {
						HardwareManagementService service = (HardwareManagementService) d.getService(HardwareManagementService.class);
						// A device without a HardwareManagementService is shown offline under the
						// localized unknown word in lower case.
						StorageSystemStatus status = StorageSystemStatus.offline;
						String name = arrayMgmtBundle.getString("ArrayDataServiceImpl_Unknown").toLowerCase();
						if (service != null) {
							name = getArrayNameForUI(d.getName());
							status = service.getStatus();
						}
						ret.add(new StorageDeviceTreeData(name, d.getId(), status, d.getInfo()));
					}
				}
			}
			return ret;
        } catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
	}

	/**
	 * Folders-only tree: no device nodes are added and folder statuses are left as the
	 * constructors set them.
	 */
	@Override
	public TreeData getFolderTree(String folderId) throws SanModelException {
		return getTreeData(folderId, true);
	}

	/**
	 * Full tree with devices, where each folder carries the worst status of its children.
	 */
	@Override
	public TreeData getTree(String folderId)  throws SanModelException {
		return getTreeData(folderId, false);
	}

	/**
	 * Recursively get the folders and possible devices with status
	 * 
	 * @param folderId
	 * @return
	 */
	private TreeData getTreeData(String folderId, boolean foldersOnly) throws SanModelException {

	    // Builds the subtree for folderId recursively. The node type follows the folder: __empty__
	    // or __root__ gives a root node, one fixed id gives the AllArray node, a folder directly
	    // under __root__ is a perspective and any other folder a plain folder node. An unknown
	    // folder id yields null, which recursive callers skip.
	    try {
	        doValidUserCheck();
			StorageDeviceManager mgr = getMgr();
			FolderTreeData root = null;
			ResourceBundle arrayMgmtBundle = ArrayMgmtResourceBundle.getBundle(localePerCall.get());
			if (folderId.equals("__empty__") || folderId.equals("__root__")) {
				root = new RootTreeData(arrayMgmtBundle.getString("ArrayDataServiceImpl_2"));
			} 
			else {
				Folder f = mgr.getFolder(folderId);
				if (f != null) {
					if(f.getFolderId().equals("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd")) {
						//the parent folder of AllArray
						root = new AllArrayTreeData(arrayMgmtBundle.getString("ArrayDataServiceImpl_1"));
					} else {
						if(f.getParentFolderId().equals("__root__")) {
							//this is perspective now
							List<Rule> rules = mgr.getFolderRules(folderId);
							if(rules!=null) {
								for(Rule r: rules) {
								    // Rules without a value are given "*" before the perspective
								    // node is built from them.
								    if(r.getValue()==null) {r.setValue("*");}
								}
								root = new PerspectiveTreeData(f.getName(), f.getFolderId(), rules, f.isReserved());
							} else {
								root = new PerspectiveTreeData(f.getName(), f.getFolderId(), f.isReserved());
							}
						}
						else {
							root = new FolderTreeData(f.getName(), f.getFolderId(), f.getParentFolderId());
						}
					}
				}
			}

			if (root != null) {
				// Statuses are folded by keeping whichever has the smaller relative-severity
				// value; starting from optimal, a folder holding optimal devices and one device
				// with a more severe status ends with that more severe status.
				DeviceMetaStatus folderStatus = (root.getStatus() != null) ? root.getStatus() : DeviceMetaStatus.optimal;
				
				Collection<Folder> childFolders = mgr.listFolders(folderId);
				Collection<StorageDevice> childDevices = mgr.listDevice(folderId);
				// Devices/Folders in a folder, Tag-based folders should not contain folders or devices
				if (!mgr.isDynamicPerspective(folderId)) {
					// Static folders list their stored devices and recurse into subfolders;
					// dynamic perspectives get their members only from the query in the else
					// branch.
					if (!foldersOnly) {
						for (StorageDevice d : childDevices) {
							HardwareManagementService service = (HardwareManagementService) d.getService(HardwareManagementService.class);
							ArrayMetaData arrayinfo = d.getInfo();
							StorageSystemStatus status = StorageSystemStatus.offline;
							String name;
							// The name comes from the service when one exists, else from the
							// stored metadata; the live status is only read for online devices,
							// otherwise it stays offline.
							if (service != null) {
								name = getArrayNameForUI(service.getName());
								if (d.isOnline())
									status = service.getStatus();
							} else {
								name = getArrayNameForUI(arrayinfo.getArrayName());
							}
							StorageDeviceTreeData dev = new StorageDeviceTreeData(name, d.getId(), status, d.getInfo(), root.getId());
							root.addChild(dev);
							// Update the folder's status so that it matches the most critical status found
							// on child devices.
							DeviceMetaStatus devStatus = status.getMetaStatus();
							folderStatus = devStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity()? 
							        devStatus: folderStatus;
						}
					}
					for (Folder f : childFolders) {
						// Each subfolder is built with the same foldersOnly flag, so its node
						// already carries its final status when it is added here.
						TreeData fd = getTreeData(f.getFolderId(), foldersOnly);
						if (fd != null) {
							root.addChild(fd);
						}
					}
				}
				// Devices/Folders come by query, static perspectives cannot do this
				else {
					try {
						// The query fills root's children directly; SQL and other failures are
						// printed and swallowed, so the perspective is returned with whatever
						// children were added before the failure.
						QueryData.executePerspectiveQuery(db, folderId, root);
					} catch (SQLException sqle) {
						sqle.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!foldersOnly) {
					// We need to look in all children to see the real state of
					// the folder status after processing all devices.
					for(TreeData child: root.getChildren()) {
						// This second pass also covers subfolder nodes and query-added children,
						// whose statuses the device loop above never saw.
						folderStatus = child.getStatus().getRelativeSeverity() < folderStatus.getRelativeSeverity()? 
								child.getStatus(): folderStatus;
					}
					// Set only when devices are included; in a folders-only tree the node keeps
					// the status its constructor gave it.
					root.setStatus(folderStatus);
				}
			}
			return root;
        } catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
	}
	
	/**
	 * Get the worst status among the subfolders and devices of the specified folder id.
	 * 
	 * @param folderId
	 * @return The ArrayMgmt device status, not the Device Manager specific typed status
	 * @throws SanModelException 
	 */
	private DeviceMetaStatus calcFolderStatus(String folderId) throws SanModelException {
		// Depth-first: subfolders first, then the folder's own devices, folding each status by the
		// smaller relative-severity value; an empty folder stays optimal and a device with no
		// HardwareManagementService counts as offline.
		DeviceMetaStatus ret = DeviceMetaStatus.optimal;
		StorageDeviceManager mgr = getMgr();
		// check the subfolders
		Collection<Folder> folders = mgr.listFolders(folderId);
		if (folders != null) {
			for (Folder f: folders) {
				DeviceMetaStatus tmp = calcFolderStatus(f.getFolderId());
				ret = tmp.getRelativeSeverity() < ret.getRelativeSeverity() ? tmp : ret;
			}
		}
		// check the devices of this level
		Collection<StorageDevice> devices = mgr.listDevice(folderId);
		if (devices != null) {
			for (StorageDevice d: devices) {
				HardwareManagementService service = (HardwareManagementService) d.getService(HardwareManagementService.class);
				DeviceMetaStatus tmp = (service == null) ? DeviceMetaStatus.offline : service.getStatus().getMetaStatus();
				ret = tmp.getRelativeSeverity() < ret.getRelativeSeverity() ? tmp : ret;
			}
		}
		return ret;
	}
	/**
	 * Returns the singleton directly; it is null when initialization in init failed on both
	 * attempts.
	 */
	private StorageDeviceManager getMgr() {
		StorageDeviceManager mgr = StorageDeviceManager.getInstance();
		return mgr;
	}
	

	/**
	 * Mutating calls share this pattern: admin check, change, queue an event tagged with
	 * clientUuid, set success. A SanModelException gets a default-format message for the log and a
	 * localized one for the client, any other Throwable is wrapped in UnknownSanObjectException,
	 * and finally always writes a user log entry.
	 */
	@Override
	public StorageDeviceTreeData addDevice(String clientUuid, ArrayMetaData data) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		// Log name used when adding fails before addSingleDevice returns a node with the real
		// name.
		String name = resource.getString("ArrayDataServiceImpl_Unknown").toLowerCase();
		try {
		    doAdminCheck();
			StorageDeviceTreeData ret = addSingleDevice(data);
			name = ret.getName();
			eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceAddedEvent(ret.getId()));
			success = true;
			return ret;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
			// On failure the partly added array is removed through the public removeDevice, which
			// repeats the admin check, writes its own Delete log entry and queues a deleted event;
			// an exception thrown there replaces the one already propagating.
			logs.makeUserLogEntry("Create", data.getId(), "Add " + resource.getString("array") + " " + name, errorMessage, success, getThreadLocalRequest());
			if (!success) {
			    removeDevice(clientUuid, data.getId());
			}
		}
	}
	
	/**
	 * Adds the array to the manager, builds its tree node from the service name and status, and,
	 * when a discovery worker exists, asks it whether the array is dual-path; the node stays
	 * single-path when there is no worker.
	 */
	private StorageDeviceTreeData addSingleDevice(ArrayMetaData data) throws SanModelException {
		String name = ArrayMgmtResourceBundle.getBundle(localePerCall.get()).getString("ArrayDataServiceImpl_Unknown").toLowerCase();
		StorageDeviceManager mgr = getMgr();
		StorageDevice dev = mgr.addDevice(data, false);
		HardwareManagementService service = (HardwareManagementService) dev.getService(HardwareManagementService.class);
		StorageSystemStatus status = StorageSystemStatus.offline;
		if (service != null) {
			name = getArrayNameForUI(dev.getName());
			status = service.getStatus();
		}
		StorageDeviceTreeData ret = new StorageDeviceTreeData(name, dev.getId(), status, dev.getInfo());
		DiscoverDevicesWorker discWorker = mgr.getDiscoveryWorker();
		if (discWorker != null) {
			// Uses the first submitted URL and WWN for the lookup, so data.getUrls() must not be
			// empty when a worker exists.
			DiscoveryData arrayDiscoveryData = discWorker.getDiscoveryData(data.getUrls().get(0), data.getArrayWwn());
			ret.setDualPath(arrayDiscoveryData.isDualPath());
		}
		
		return ret;
	}

	/**
	 * Utility class to manage Array Addition Synchronization
	 */
	private static class Holder {
	    /**
	     * Filled by the original request with its result and handed to the thread waiting on this
	     * holder.
	     */
	    public List<StorageDeviceTreeData> result = null;
	    /**
	     * Wait condition for the thread parked on this holder; it is always set together with
	     * notify while holding the holder's monitor.
	     */
	    public boolean done = false;
	}
	/**
	 * Single shared marker put into the map when an original request finishes; any later call with
	 * the same key finds it and is refused.
	 */
	private static Holder staleObject = new Holder();
	
	/**
	 * The synchronization map where the two requests meets each other.  At first instance
	 * of a request the actual main track of the request code is invoked and the result 
	 * is set into a Holder object whose reference is remembered in the Map.  Any second
	 * instance of a request with the same client UID and date will be queued on the monitor
	 * object of the newly inserted holder.
	 */
    private transient Map<String, Holder> addDevicesListeners = new Hashtable<String, Holder>();   
	
	/**
	 * Return the request processing result of another copy of the same request,
	 * if a segnature is found inside the request meta data.
	 *
	 * If a signature is not found, the main-track is executed and the result
	 * returned.  The signature is kept for the main running request, while
	 * it is marked as "stale" at its completion, so that any future reuse
	 * of the signature makes the method throw a SanModelExceptions.  
	 */
	public List<StorageDeviceTreeData> addDevices(Date timestamp, String clientUuid, List<ArrayMetaData> arrayDataList) throws SanModelException {
	    // Date.toString() has second resolution, so timestamps that differ only in milliseconds
	    // produce the same key for one client.
	    String key = clientUuid + timestamp;
	    Holder self = new Holder();
	    // put on the Hashtable is atomic, so exactly one concurrent caller sees null and runs the
	    // work, and each later caller gets back the holder that was there before it.
	    Holder old = addDevicesListeners.put(key, self);
	    
	    if (null != old) {
	        // The original already finished and marked its key stale, so the repeat is refused
	        // with an exception.
	        if ( staleObject == old ) {
	            throw new SanModelException("Request already completed");
	        }
	        // A holder found here belongs either to the running original or to an earlier waiting
	        // duplicate; in the latter case that duplicate is released with a null result, so only
	        // the most recent duplicate receives the real result.
	        synchronized (old) {
	            old.done = true;
	            old.notify();
	        }
	        // Waits until the original finishes or a newer duplicate displaces this one; an
	        // interrupt ends the wait early and self.result, possibly still null, is returned.
	        synchronized (self) {
        	    try {
        	        while (!self.done) {
        	            self.wait();
        	        }
        	    } catch (InterruptedException e) {
        	        // nop
        	    }
    	    }
	    	    
	        return self.result;
	    }
	    
	    // Original request path: runs the work, then in finally swaps in staleObject and passes
	    // the result to whichever holder replaced self, which is the latest waiting duplicate if
	    // there is one.
	    List<StorageDeviceTreeData> result = null;
	    Holder last;
	    try {
	        result = doAddDevices(timestamp, clientUuid, arrayDataList);
	    } finally {
	        // The key is never removed, so the stale marker stays for the lifetime of this servlet
	        // instance and any reuse of the same client id and timestamp is refused.
	        last = addDevicesListeners.put(key, staleObject);
	        if (last != self) {
	            synchronized (last) {
	                // result is still null when doAddDevices threw, so a waiting duplicate then
	                // receives null while the exception propagates from the original call.
	                last.result = result;
	                last.done = true;
	                last.notify();
	            }
	        }
	    }
	    
	    Holder holder = last;
	    
	    // When a duplicate took over, the result is delivered only to that duplicate and the
	    // original call returns null.
	    if (holder != self) {
	        return null;
	    }
	    
	    return result;
	}

	
	/**
	 * Adds each array as a separate task on a BatchTaskMediator and polls until its progress
	 * reaches the list size. A failing array does not fail the batch: it is removed again and the
	 * failure is user-logged, and only successfully added nodes go into retData, in the order
	 * their tasks added them.
	 */
	private List<StorageDeviceTreeData> doAddDevices(Date timestamp, String clientUuid, List<ArrayMetaData> arrayDataList) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		
		final List<StorageDeviceTreeData> retData = new ArrayList<StorageDeviceTreeData>();
		
		try {
        		doAdminCheck();
        		final StorageDeviceManager mgr = getMgr();
        		BatchTaskMediator mediator = new BatchTaskMediator();
        		// Captured here so the tasks write their log entries against this call's request.
        		final HttpServletRequest request = getThreadLocalRequest();
        		
        		for (final ArrayMetaData arrayData: arrayDataList) {
        			Runnable task = new Runnable() {
        			    public void run() {
        	                StorageDeviceTreeData treeData = null;
        	                
            	    		try { 
            	    			treeData = addSingleDevice(arrayData);
            	    			retData.add(treeData);
            	    		} catch (SanModelException e) {
                                try {
                                    // Cleanup of a failed add; if the removal itself fails the
                                    // task returns early, but the finally block still writes the
                                    // failure log entry.
                                    mgr.removeDevice(arrayData.getId());
                                } catch (SanModelException ixc) {
                                    return;
                                } finally {
                                    String singleErrorMessage = MsgFormatter.format(e);
                                    logs.makeUserLogEntry("Create", arrayData.getId(), "Add " + resource.getString("arrays"), singleErrorMessage, false, request);
                                }
            	    		} catch (Exception e) {
            	    		    try {
                                    mgr.removeDevice(arrayData.getId());
                                } catch (SanModelException ixc) {
                                    return;
                                } finally {
                                    logs.makeUserLogEntry("Create", arrayData.getId(), "Add " + resource.getString("arrays"), e.getMessage(), false, request);
                                }
            	    		}
        			    }
        			};
        			
        			mediator.addTask(task);
        		}
        				
        		mediator.execute();
        		// Polls once per second and only leaves when the mediator reports progress for
        		// every array, so a list of 5 needs progress 5; an empty list passes straight
        		// through.
        		while(mediator.getProgress() < arrayDataList.size()) {
        		    Thread.sleep(1000);
        		}
        		// Set even when some arrays failed individually; the batch log entry reports how
        		// many were actually added.
        		success = true;
        		for (StorageDeviceTreeData data: retData) {
        		    eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceAddedEvent(data.getId()));
        		    break;
        		}
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
			// The count is retData.size(), the number of arrays added successfully, not the number
			// submitted.
			logs.makeUserLogEntry("Create", clientUuid, "Added " + retData.size() + " " + resource.getString("arrays"), errorMessage, success, getThreadLocalRequest());
		}
		
		return retData;
	}

	/**
	 * When the manager returns no folder, the call returns null without queuing an event and the
	 * attempt is logged as failed with an empty error message.
	 */
	@Override
	public FolderTreeData addFolder(String clientUuid, String parentId, String name) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		Folder f = null;
		try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            FolderTreeData ftd = null;
            f = mgr.addFolder(parentId, name);
            if (f != null) {
                ftd = new FolderTreeData(name, f.getFolderId());
                eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMFolderAddedEvent(f.getFolderId()));
                success = true;
            }
            return ftd;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
	            // The folder id is prefixed to the logged name only when creation returned a
	            // folder.
	            String fidStr = (f != null) ? f.getFolderId()+":" : "";
				logs.makeUserLogEntry("Create", clientUuid, "Add folder " + fidStr + name, errorMessage, success, getThreadLocalRequest());
		}
	}
	

	/**
	 * Also used by addDevice to undo a failed add, in which case it writes its own Delete log
	 * entry.
	 */
	@Override
	public void removeDevice(String clientUuid, String id) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		try {
		    doAdminCheck();
			StorageDeviceManager mgr = getMgr();
			mgr.removeDevice(id);
			eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceDeletedEvent(id));
			success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
		} finally {
			logs.makeUserLogEntry("Delete", id, "Remove " + resource.getString("array"), errorMessage, success, getThreadLocalRequest());
		}
	}

	/**
	 * The folder name is read before removal so it can still be written to the log afterwards; an
	 * unknown id logs no name.
	 */
	@Override
	public void removeFolder(String clientUuid, String id) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		String folderName = "";
		try {
		    doAdminCheck();
			StorageDeviceManager mgr = getMgr();
            Folder f = mgr.getFolder(id);
            folderName = (f != null) ? " "+f.getName() : "";
			mgr.removeFolder(id);
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMFolderDeletedEvent(id));
			success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
		} finally {
			logs.makeUserLogEntry("Delete", id, "Remove folder" + folderName, errorMessage, success, getThreadLocalRequest());
		}
	}

	/**
	 * After the move the object id is looked up as a device to choose between a device and a
	 * folder move event; any id that is not a device is reported as a folder move.
	 */
	@Override
	public void move(String clientUuid, String objectId, String newFolderId) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		try {
		    doAdminCheck();
			StorageDeviceManager mgr = getMgr();
			mgr.moveObjectToFolder(objectId, newFolderId);
			StorageDevice devMoved = mgr.getDevice(objectId);
			if (devMoved != null) {
				eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceMoveEvent(objectId, newFolderId));
			} else {
				eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMFolderMoveEvent(objectId, newFolderId));
			}
			success = true;
	        } catch (SanModelException e) {
	            errorMessage = MsgFormatter.format(e);
	            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
	            throw e;
	        } catch (Throwable t) {
	            errorMessage = t.getMessage();
	            throw new UnknownSanObjectException(t);
	        }
		finally {
			logs.makeUserLogEntry("Modify", objectId, "Move object to folder", errorMessage, success, getThreadLocalRequest());
		}
	}

	/**
	 * The new password is written into the device's stored metadata and persisted with
	 * saveArrayData; for an unknown id nothing is changed, but the data is still saved and the
	 * changed event is still queued.
	 */
	@Override
	public void changeDevicePassword(String clientUuid, String id, String newPassword) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		try {
			doAdminCheck();
			StorageDeviceManager mgr = getMgr();
			StorageDevice device = mgr.getDevice(id);
			if(device!=null) {
				device.getInfo().setPasswd(newPassword);
			}
			mgr.saveArrayData();
			eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(id, true, newPassword));
			success = true;
		} catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
		} finally {
			logs.makeUserLogEntry("Modify", id, "Change password", errorMessage, success, getThreadLocalRequest());
		}
	}
	
	/**
	 * An unknown folder id is treated as success without saving or queuing an event.
	 */
	@Override
	public void editFolder(String clientUuid, String folderId, String name) throws SanModelException {
		boolean success = false;
		String errorMessage = "";
		try {
		    doAdminCheck();
			StorageDeviceManager mgr = getMgr();
			Folder folder = mgr.getFolder(folderId);
			if (folder != null) {
				folder.setName(name);
				mgr.saveArrayData();
				eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMFolderChangedEvent(folder.getFolderId(), folder.getName(), name));
			}
			success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
			logs.makeUserLogEntry("Modify", clientUuid, "Edit folder", errorMessage, success, getThreadLocalRequest());
		}
	}

	/**
	 * Flat list of all devices with the same naming and status rules as getChildData: no service
	 * means offline and the lower-cased unknown name.
	 */
	@Override
	public List<StorageDeviceTreeData> getAllDevices() throws SanModelException {
		try {
		    doValidUserCheck();
			List<StorageDeviceTreeData> ret = new ArrayList<StorageDeviceTreeData>();
			StorageDeviceManager mgr = getMgr();
			Collection<StorageDevice> devices = mgr.listDevice();
			for (StorageDevice d: devices) {
				HardwareManagementService service = (HardwareManagementService) d.getService(HardwareManagementService.class);
				StorageSystemStatus status = StorageSystemStatus.offline;
				String name = ArrayMgmtResourceBundle.getBundle(localePerCall.get()).getString("ArrayDataServiceImpl_Unknown").toLowerCase();
				if (service != null) {
					name = getArrayNameForUI(d.getName());
					status = service.getStatus();
				}
				ret.add(new StorageDeviceTreeData(name, d.getId(), status, d.getInfo()));
			}
			return ret;
        } catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
	}

	/**
	 * Every folder is reported as optimal; unlike the tree calls, no status is computed here.
	 */
	@Override
	public List<FolderTreeData> getAllFolders() throws SanModelException {
		try {
		    doValidUserCheck();
			List<FolderTreeData> ret = new ArrayList<FolderTreeData>();
			StorageDeviceManager mgr = getMgr();
			Collection<Folder> folders = mgr.listFolders();
			for (Folder folder : folders) {
				ret.add(new FolderTreeData(DeviceMetaStatus.optimal, folder.getName(), folder.getFolderId()));
			}
			return ret;
		} catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
	}
	
	/**
	 * Get all tags known to the global tag manager.
	 */
	@Override
	public Collection<TagContainer> getAllTags() throws SanModelException {
	    try {
            doValidUserCheck(); 
            // Returns a new ArrayList filled from the values of the global tag manager's tag map.
            return new ArrayList<TagContainer>(getMgr().getGlobalTagManager().getTagMap().values());
	    } catch (SanModelException e) {
	        e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
	    }
	}

	/**
	 * Get the AA reserved tags
	 */
	@Override
	public List<TagContainer> getReservedTags() throws SanModelException {
	    try {
            doValidUserCheck();
            // Reads the reserved tags from the TagManager singleton rather than from the device
            // manager's global tag manager.
            return TagManager.instance().getReservedTags();
	    } catch (SanModelException e) {
	        e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
	    }
	}

	/**
	 * Modify metadata for specified device
	 * @param clientUuid 
	 */
    @Override
    public void modifyDeviceMetadata(String clientUuid, String deviceId, Collection<TagContainer> metadata) throws SanModelException {
        boolean success = false;
		String errorMessage = "";

		try {
		    doAdminCheck();
			StorageDeviceManager mgr = getMgr();
			// The tags are applied through modifyDeviceMetadata2 before the event carrying the
			// submitted tags is queued, so a failure there queues nothing.
			mgr.modifyDeviceMetadata2(deviceId, metadata);
			eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(deviceId, metadata));
			success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
		} finally {
			logs.makeUserLogEntry("Modify", deviceId, "Modify " + resource.getString("array")+" Data", errorMessage, success, getThreadLocalRequest());
		}
    }
    
    /**
     * Update all fields for the specified array
     */
    @Override
    public void updateArrayMetaData(String clientUuid, ArrayMetaData info) throws SanModelException {
        // Compares the submitted metadata with the stored device aspect by aspect and applies only
        // what differs, queuing one SMDeviceChangedEvent per changed aspect. An unknown device id
        // returns silently, and since success stays false the finally block logs that as a failed
        // modification.
        boolean success = false;
        String errorMessage = "";
        boolean hasPasswordChange  = false;
        boolean hasIpChange = false;
        boolean hasTagChange = false;
        boolean hasNameChange = false;
        try {
            doAdminCheck();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(info.getId());
            if (null == device) {
                return;
            }
            
            String oldPassword = device.getPassword();
            // A device with no stored password never gets a password change through this call.
            if (oldPassword != null && !oldPassword.equals(info.getPasswd())) {
                device.changePassword(info);
                hasPasswordChange = true;
                eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(info.getId(), true, info.getPasswd()));
            }
            
            String oldName = device.getArrayName();
            if (oldName != null && !oldName.equals(info.getArrayName())) {
                device.setName(info.getArrayName());
                hasNameChange = true;
                eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(info.getId(), true, info.getArrayName()));
            }
            
            Collection<TagContainer> oldTags = device.getTags();
            Collection<TagContainer> newTags = info.getTags();
            // Tag changes are only detected here; they are written by the modifyDeviceMetadata2
            // call further down.
            TagChanges tagChanges = TagChanges.getTagChanges(oldTags, newTags);
            
            hasTagChange = tagChanges.containsChanges();
            if (hasTagChange) {
            	eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(info.getId(), info.getTags()));
            }   
            
            List<String> urls = device.getUrls();
            // Order is ignored: stored [a, b] and submitted [b, a] have equal size and contain
            // each other, so there is no change, while [a] against [a, b] differs in size and
            // counts as a change.
            hasIpChange = (urls.size() != info.getUrls().size() || !urls.containsAll(info.getUrls()));
            
            if (hasIpChange) {
                // If verifyUrls throws, changeUrls is never reached and the device keeps its
                // stored URLs.
                mgr.verifyUrls(info, true);
                device.changeUrls(info.getUrls());
            	eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(info.getId(), info.getUrls()));
            }

            // Any change persists the metadata with the submitted tags; with no change at all, the
            // stored password is verified against the array instead.
            if (hasTagChange || hasPasswordChange || hasIpChange || hasNameChange) {
            	mgr.modifyDeviceMetadata2(device.getId(), info.getTags());
            }
            else {
                device.verifyPassword();
            }
            success = true;
        }  catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Modify", info.getId(), "Modify " + resource.getString("array") + " "  
                    + (hasTagChange? "Tag " : "") + (hasPasswordChange? "Password ":"") + (hasIpChange? "IP" : ""), errorMessage, success, getThreadLocalRequest());
        }
    }
    
    /**
     * Verify a password for the specified array
     */
    @Override
    public boolean verifyPassword(String arrayId, String pwd) throws SanModelException {
        // An unknown array id returns false and is logged as a failed status check, since success
        // is never set on that path.
        boolean success = false;
        String errorMessage = "";
        boolean result = false;
        try {
            doAdminCheck();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            if (null == device) {
                return false;
            }
            
            result = device.verifyNewPassword(pwd);
            success = true;
        }  catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Status", arrayId, "Verify Password", errorMessage, success, getThreadLocalRequest());            
        }
        
        return result;
    }
    
    /**
	 * Get ArrayMgmt details for each of the specified arrays in a single call.
	 */
    @Override
    public ArrayMgmtDetails[] getAllArrayDetails(List<String> ids) throws SanModelException {
    	// Details are fetched one id at a time through getArrayDetails, so the result keeps the
    	// order of ids and an unknown id yields an empty details object at its position.
    	try {
            doValidUserCheck();
            
        	ArrayMgmtDetails[] details = new ArrayMgmtDetails[ids.size()];
        	int i = 0;
        	
        	for(String id: ids) {
        		details[i++] = getArrayDetails(id);
        	}
        	
            return details;
    	} catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
    }
    
    /**
     * Get ArrayMgmt details on the specified array
     */
    @Override
    public ArrayMgmtDetails getArrayDetails(String id) throws SanModelException {
        // Fills the details in stages: an unknown id returns an empty object, a device without
        // HardwareManagementService returns metadata, id, name and status unknown, and only a
        // device with a service also gets addresses, WWN, status and hardware data.
        try {
            doValidUserCheck();
            ArrayMgmtResourceBundle.getBundle(localePerCall.get());
            ArrayMgmtDetails ret = new ArrayMgmtDetails();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(id);
            if (null == device) {
                return ret;
            }
            
            ret.setMetaData(new ArrayMetaData(device.getInfo()));
            ret.setId(id);
            String name = getArrayNameForUI(device.getInfo().getArrayName());
            ret.setName(name);
            HardwareManagementService service = (HardwareManagementService) device.getService(HardwareManagementService.class);
            if (null == service) {
                ret.setStatus(StorageSystemStatus.unknown);
                return ret;
            }
            
            // The device must have at least one URL here. When only one is stored, the second
            // address is the first IP of the first controller whose first IP differs from it, and
            // it is flagged as discovered.
            ret.setIp1(device.getUrls().get(0));
            if (device.getUrls().size() < 2) {
                for (Controller controller : service.getControllers()) {
                    if (0 == controller.getIp().length) {
                        continue;
                    }
                    
                    String ip = controller.getIp()[0];
                    if (!ip.equals(ret.getIp1())) {
                        ret.setIp2(ip);
                        ret.setIp2Discovered(true);
                        break;
                    }
                }
            } else {
                ret.setIp2(device.getUrls().get(1));
            }
            ret.setWwn(service.getWwn());
            // Replaces the UI name set earlier with the name reported by the service.
            ret.setName(service.getName());
            StorageSystemStatus status = StorageSystemStatus.offline;
            if (device.isOnline()) {
                status = service.getStatus();
            }
            ret.setStatus(status);
            ret.setPasswordStatus(device.getPasswordStatus());
            ret.setControllers(service.getControllers());
            ret.setModel(service.getModel());
            List<HbaPort> ports = service.getStoragePorts();
            // Port types are deduplicated and sorted ignoring case, then joined with ", ": types
            // SAS, iSCSI and sas give "iSCSI, SAS", the first spelling of a duplicate being kept.
            SortedSet<String> sSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            for (HbaPort port : ports) {
               String type = port.getTypeString();
               if (!type.isEmpty()) {
                   sSet.add(type);
               }
            }
            boolean firstTime = true;
            StringBuffer allTypes = new StringBuffer();
            for (String str : sSet) {
               if (firstTime) {
                  firstTime = false;
               } else {
                  allTypes.append(", ");
               }
               allTypes.append(str);
            }
            ret.setType(allTypes.toString());
            ret.setFirmware(service.getIdBundle().getFirmware());
            ret.setNvsram(service.getNvsramVersion());
    
            return ret;
        }  catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
    }
    
    /**
     * Add a unique perspective
     */
    @Override
    public void addPerspective(String clientUuid, String name,
            List<Rule> rules) throws SanModelException {
        boolean success = false;
        String errorMessage = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // Perspectives are folders created directly under __root__ with rules; a null result
            // queues no event but the call still counts as success.
            Folder perspective = mgr.addFolder("__root__", name, rules);
            if(perspective!=null) {
                eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMPerspectiveAddedEvent(perspective.getFolderId()));
            }
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Create", clientUuid, "Add Panel " + name, errorMessage, success, getThreadLocalRequest());
        }
    }
    
    @Override
    public void removePerspective(String clientUuid, String perspectiveId) throws SanModelException {
        boolean success = false;
        String errorMessage = "";
        String name = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // The name is captured before removal for the log entry; an unknown id is still passed
            // to removeFolder.
            Folder pers = mgr.getFolder(perspectiveId);
            if (null != pers) {
            	name = pers.getName();
            }
            mgr.removeFolder(perspectiveId);
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMPerspectiveDeletedEvent(perspectiveId));
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Delete", clientUuid, "Remove Panel " + name, errorMessage, success, getThreadLocalRequest());
        }
    }
    
    /**
     * Edit one perspective by changing its name and eventually its rules
     */
    @Override
    public void editPerspective(String clientUuid, String perspectiveId, String name, List<Rule> rules)
            throws SanModelException {
       boolean success = false;
        String errorMessage = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // Rules are written only when compareRules reports a difference; the name is set on
            // the folder object, and both are persisted by saveArrayData.
            Folder folder = mgr.getFolder(perspectiveId);
            if (folder != null) {
                folder.setName(name);
                
                List<Rule> oldRules = mgr.getFolderRules(perspectiveId);
                boolean ruleChange = !compareRules(oldRules, rules);
                
                if (ruleChange) {
                    mgr.setFolderRules(perspectiveId, rules);
                }
                mgr.saveArrayData();
                eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMPerspectiveChangedEvent(perspectiveId, 
                        folder.getName(), name, ruleChange));
            }
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Modify", clientUuid, "Modify Panel " + name, errorMessage, success, getThreadLocalRequest());
        }
    }
    
    /**
     * Two lists match only when both are non-null, equally long and equal position by position:
     * [r1, r2] against [r2, r1] differs, and a null list on either side always counts as a
     * difference.
     */
    private boolean compareRules(List<Rule> r1, List<Rule> r2) {
        boolean b = (null!= r1 && null != r2);
        if (b) {
            b = r1.size() == r2.size();
            for (int i = 0; i < r1.size() && b; i++) {
                b = r1.get(i).equals(r2.get(i));
            }
        }
        
        return b;
    }
    
    /**
     * Delete an existing tag key
     * @param clientUuid 
     */
    @Override
	public void deleteTagKey(String clientUuid, String tagKey) throws SanModelException {
        boolean success = false;
		String errorMessage = "";
		try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.removeTagKey(tagKey);
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMTagDeletedEvent(tagKey));
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
		} finally {
            logs.makeUserLogEntry("Delete", clientUuid, "Delete tag key " + tagKey, errorMessage, success, getThreadLocalRequest());
		}
	}
    
    /**
     * Delete an existing tag value
     * @param clientUuid 
     */
    @Override
	public void deleteTagValue(String clientUuid, String tagKey, String tagValue) throws SanModelException {
        boolean success = false;
		String errorMessage = "";
		try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.removeTagValue(tagKey, tagValue);
            SMTagChangedEvent e = new SMTagChangedEvent(tagKey);
            e.setValueDeleted();
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, e);
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
		} finally {
            logs.makeUserLogEntry("Delete", clientUuid, "Delete tag value " + tagValue + " of tag key " + tagKey, errorMessage, success, getThreadLocalRequest());
		}
	}
    
    @Override
    public void renameTagKey(String clientUuid, String oldKey, String newKey) throws SanModelException {
        boolean success = false;
        String errorMessage = "";
        // Runs before the try, so an empty argument is thrown without a localized message and
        // without a user log entry; the other tag calls do the same.
        tryAnyEmptyStrings(oldKey, newKey);
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.renameTagKey(oldKey, newKey);
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMTagChangedEvent(oldKey,newKey));
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Modify", clientUuid, "Rename tag key from " + oldKey+ " to "+newKey, errorMessage, success, getThreadLocalRequest());
        }
    }
    
    @Override
    public void renameTagValue(String clientUuid, String tagKey, String oldValue, String newValue) throws SanModelException {
        boolean success = false;
        String errorMessage = "";
        tryAnyEmptyStrings(tagKey, oldValue, newValue);
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.renameTagValue(tagKey, oldValue, newValue);
            SMTagChangedEvent e = new SMTagChangedEvent(tagKey);
            e.setValueChanged();
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, e);
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Modify", clientUuid, "Rename tag key " + tagKey + " value " + oldValue+ " to "+newValue, errorMessage, success, getThreadLocalRequest());
        }
    }
    
    /**
     * Matches keys ignoring case against all known tags, so adding "Site" fails when "site"
     * exists; the exception carries no message info, and getAllTags repeats the user check.
     */
    private void checkDuplicateTagKey(String tagKey) throws SanModelException {
        Collection<TagContainer> tags = getAllTags();
        Iterator<TagContainer> itr = tags.iterator();
        while(itr.hasNext()) {
            TagContainer t = itr.next();
            if(t.getKey().equalsIgnoreCase(tagKey)) {
                throw new SanModelException();
            }
        }
    }
    
    @Override
    public void addTagKey(String clientUuid, String tagKey) throws SanModelException {
        boolean success = false;
        String errorMessage = "";
        tryAnyEmptyStrings(tagKey);
        try {
            doAdminCheck();
            // The duplicate check runs after the admin check and before the manager is asked to
            // add the key.
            checkDuplicateTagKey(tagKey);
            StorageDeviceManager mgr = getMgr();
            mgr.addTagKey(tagKey);
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, new SMTagAddedEvent(tagKey));
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Create", clientUuid, "Add tag key " + tagKey, errorMessage, success, getThreadLocalRequest());
        }
    }
    
    @Override
    public void addTagValue(String clientUuid, String tagKey, String tagValue) throws SanModelException {
        boolean success = false;
        String errorMessage = "";
        tryAnyEmptyStrings(tagKey, tagValue);
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.addTagValue(tagKey, tagValue);
            SMTagChangedEvent e = new SMTagChangedEvent(tagKey);
            e.setValueAdded();
            eventManager.addEvent(getThreadLocalRequest(), clientUuid, e);
            success = true;
        } catch (SanModelException e) {
            errorMessage = MsgFormatter.format(e);
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        } catch (Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            logs.makeUserLogEntry("Create", clientUuid, "Add tag key " + tagKey + " value " + tagValue, errorMessage, success, getThreadLocalRequest());
        }
    }

    @Override
    public List<PerspectiveTreeData> getPerspectives() throws SanModelException {
        try {
            // Perspectives are the folders whose parent is __root__; rules without a value are
            // given "*" the same way getTreeData does.
            doValidUserCheck();
            List<PerspectiveTreeData> perspectives = new ArrayList<PerspectiveTreeData>();
            StorageDeviceManager mgr = getMgr();
            Collection<Folder> folders = mgr.listFolders();
            for(Folder f: folders) {
                boolean reserved = f.isReserved();
                if(f.getParentFolderId().equals("__root__")) {
                    List<Rule> rules = mgr.getFolderRules(f.getFolderId());
                    PerspectiveTreeData p;
                    if(rules!=null) {
                        for(Rule r: rules) {
                            if(r.getValue()==null) {r.setValue("*");}
                        }
                        p = new PerspectiveTreeData(f.getName(), f.getFolderId(), rules, reserved);
                    } else {
                        p = new PerspectiveTreeData(f.getName(), f.getFolderId(), reserved);
                    }
                    perspectives.add(p);
                }
            }
            return perspectives;
        } catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
    }
    
    /**
     * Get the array information for the specified array id.
     */
    @Override
    public ArrayInfo getArrayInfo(String id) throws SanModelException {
        try {
            doValidUserCheck();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(id);
            if (null == device) {
                // Unlike getArrayDetails, an unknown id is an error here rather than an empty
                // result.
                throw new UnknownSanObjectException("Unknown array " + id);
            }
            ArrayInfo info = convertDeviceToInfo(device);
            return info;
        }  catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
    }

    /**
     * Online devices report password validity, the supported features not in the manager's
     * suppressed set, name and live status, and any failure while gathering these marks the info
     * offline. Offline devices report notsupported or offline and a fallback name.
     */
    private ArrayInfo convertDeviceToInfo(StorageDevice device) throws SanModelException {
         ArrayInfo info = new ArrayInfo(device.getInfo());        
         StorageDeviceManager mgr = StorageDeviceManager.getInstance(); 
        if (device.isOnline()) {
            try {
                info.setOnline(true);
                boolean passwordValid = true;
                try {
                    passwordValid = device.verifyPassword();
                } catch (SanModelException sme) {
                    // One specific return code from the array is read as a wrong password rather
                    // than an error; any other SanModelException reaches the outer catch and marks
                    // the device offline.
                    if ((null != sme.getMsgInfo()) && 
                            (sme.getMsgInfo().getCodeType() == CodeType.SymbolRetCode) &&
                            (sme.getMsgInfo().getCode() == 0xda)) {
                        passwordValid = false;
                    } else {
                        throw sme;
                    }
                }
                info.setPasswordValid(passwordValid);
                HardwareManagementService service = (HardwareManagementService)device.getService(HardwareManagementService.class);
                if (null != service) {
                    List<PremiumFeatureType> supportedFeatures = service.getSupportedFeatures();
                    Set<PremiumFeatureType> supressedFeatures = mgr.getSuppressedFeatures();
                    for (PremiumFeatureType x : supportedFeatures) {
                        if(!supressedFeatures.contains(x)) {
                            info.addFeature(x);
                        }
                    }
                    info.setName(service.getName());
                    info.setStatus(service.getStatus());
                }
            } catch (Throwable t) {
                info.setStatus(StorageSystemStatus.offline);
            }
        } else {
            if( device.isKnownButNotSupported() ) {
                info.setStatus(StorageSystemStatus.notsupported);
            }
            else {
                info.setStatus(StorageSystemStatus.offline);
            }
            // Fallback name when the device has none: the localized unknown word followed by the
            // first URL in parentheses, or by the lower-cased unknown word in angle brackets when
            // no URL is stored.
            String url = (device.getUrls().size() > 0) ? device.getUrls().get(0) : "<" + ArrayMgmtResourceBundle.getBundle(localePerCall.get()).getString("ArrayDataServiceImpl_Unknown").toLowerCase() +">";
            String s = (device.getName() == null) ? ArrayMgmtResourceBundle.getBundle(localePerCall.get()).getString("ArrayDataServiceImpl_Unknown") + "(" + url + ")" : device.getName();
            info.setName(s);
        }
        return info;
    }
	   
   /**
    * Discover the arrays in the given IP address range
    */
   @Override
   public DiscoverArrayData discoverArrays(String clientUid, String start, String end) throws SanModelException  {
      // Scans the address range for responding ports, then has the discovery worker probe those
      // addresses, and returns the discovered arrays together with the arrays already known. The
      // request is registered in discoveryMap first so cancelDiscoverArrays can close the scanner
      // or cancel the worker while this call is still running.
      boolean success = false;
      DiscoverArrayData ret = new DiscoverArrayData();
      String errorMessage = "";
      try {
         doAdminCheck();
         List<String> ips = new ArrayList<String>();
         DiscoveryPortScanner scanner = null;
         DiscoverArraysReq req = new DiscoverArraysReq();
         discoveryMap.put(clientUid, req);
         try {
            InetV4AddrRangeIterator ipIter = new InetV4AddrRangeIterator(start, end);
            scanner = new DiscoveryPortScanner(ipIter, logs.getDebugLog());
            req.setScanner(scanner);
            // run() is called on this thread, so the scan finishes before discovery begins; an
            // IOException leaves ips empty and discovery continues with no addresses.
            scanner.run();
            ips = scanner.getAddresses();
         } catch (IOException e) {
            logs.makeDebugLogEntry(Level.WARNING, e.getMessage());
         } finally {
            if (scanner != null) {
               try {
                  scanner.close();
               } catch (Exception e) {
                  logs.makeDebugLogEntry(Level.INFO, e.getMessage());
               }
            }
         }
         StorageDeviceManager mgr = StorageDeviceManager.getInstance();
         // A cancel that arrived during the scan yields an empty discovered list instead of
         // probing.
         if( req.isCancelled() ) {
            ret.setDiscoveredArrays(new ArrayMetaData[0]);
         }
         else {
            // Without a worker the discovered arrays stay null, and the log entry then counts
            // zero.
            DiscoverDevicesWorker discWorker = mgr.getDiscoveryWorker();
            if (discWorker != null) { 
               // Keep the worker in the request so the discovery can be cancelled
               req.setDiscoveryWorker(discWorker);
               List<ArrayMetaData> deviceData = discWorker.discoverDevices(ips, false);
               ArrayMetaData[] discovered = deviceData.toArray(new ArrayMetaData[deviceData.size()]);
               ret.setDiscoveredArrays(discovered);
            }
         }
         List<ArrayMetaData> knownDeviceList = new ArrayList<ArrayMetaData>();
         ArrayMetaData[] known = knowDeviceList(mgr, knownDeviceList);
         ret.setKnownArrays(known);
         success = true;
         return ret;
      } catch (SanModelException e) {
         errorMessage = MsgFormatter.format(e);
         e.setMessage(MsgFormatter.format(localePerCall.get(), e));
         throw e;
      } catch (Throwable t) {
         errorMessage = t.getMessage();
         throw new UnknownSanObjectException(t);
      } finally {
         try {
            // Always removed, so a cancel arriving after this call ends finds nothing and returns
            // early.
            discoveryMap.remove(clientUid);
         } catch( Exception ex ) {
            logs.makeDebugLogEntry(Level.WARNING, ex.getMessage());         	
         }
         int numDiscovered = 0;
         if (ret.getDiscoveredArrays() != null) {
            numDiscovered = ret.getDiscoveredArrays().length;
         }
         // The noun follows the count: 1 uses the singular resource string, while 0 or 2 use the
         // plural.
         logs.makeUserLogEntry("Status", clientUid, "Discover " + resource.getString("arrays") + " discovered " + numDiscovered + " " + (numDiscovered !=1 ? resource.getString("arrays").toLowerCase() : resource.getString("array").toLowerCase()), errorMessage, success, getThreadLocalRequest());
      }
   }

   /**
    * Automatically discover the arrays in the given range using the device manager
    */
   @Override
   public DiscoverArrayData autoDiscoverArrays(String clientUid, String start, String end) throws SanModelException {
      // Lets the device manager scan and probe the range in one step, with the worker registered
      // in discoveryMap for cancellation; failures inside are logged as warnings and leave the
      // discovered list null, while known arrays are still returned.
      boolean success = false;
      DiscoverArrayData ret = new DiscoverArrayData();
      String errorMessage = "";
      List<ArrayMetaData> arrays = null;
      StorageDeviceManager mgr = StorageDeviceManager.getInstance();
      try {
         doAdminCheck();
         DiscoverArraysReq req = new DiscoverArraysReq();
         discoveryMap.put(clientUid, req);
         try {
   			DiscoverDevicesWorker dworker = mgr.getDiscoveryWorker();
   			req.setDiscoveryWorker(dworker);
            arrays = mgr.autoDiscoverDevices(start, end, dworker);
         } catch (Exception e) {
             logs.makeDebugLogEntry(Level.WARNING, e.getMessage());
         }
         if (arrays != null) {
         	ArrayMetaData[] discovered = arrays.toArray(new ArrayMetaData[arrays.size()]);
         	ret.setDiscoveredArrays(discovered);
         }
         List<ArrayMetaData> knownDeviceList = new ArrayList<ArrayMetaData>();
         ArrayMetaData[] known = knowDeviceList(mgr, knownDeviceList);
         ret.setKnownArrays(known);
         success = true;
         return ret;
      } catch (SanModelException e) {
         errorMessage = MsgFormatter.format(e);
         e.setMessage(MsgFormatter.format(localePerCall.get(), e));
         logs.makeDebugLogEntry(Level.WARNING, errorMessage);
         throw e;
      } catch (Throwable t) {
         errorMessage = t.getMessage();
         logs.makeDebugLogEntry(Level.WARNING, errorMessage);
         throw new UnknownSanObjectException(t);
      } finally {
         try {
            discoveryMap.remove(clientUid);
         } catch( Exception ex ) {
            logs.makeDebugLogEntry(Level.WARNING, ex.getMessage());         	
         }
         int numDiscovered = 0;
         if (ret.getDiscoveredArrays() != null) {
            numDiscovered = ret.getDiscoveredArrays().length;
         }
         logs.makeUserLogEntry("Status", clientUid, "Discover " + resource.getString("arrays") + " discovered " + numDiscovered + " " + (numDiscovered !=1 ? resource.getString("arrays").toLowerCase() : resource.getString("array").toLowerCase()), errorMessage, success, getThreadLocalRequest());
      }
   }
   
	/**
	 * Collects the stored metadata of every device that has a WWN, first filling a missing WWN
	 * from the device's service; devices with neither are left out. The WWN is set on the object
	 * returned by getInfo(), and knownDeviceList is filled as a side effect.
	 */
	private ArrayMetaData[] knowDeviceList(StorageDeviceManager mgr, List<ArrayMetaData> knownDeviceList) throws SanModelException {
		for (StorageDevice device: mgr.listDevice()) {
		   ArrayMetaData info = device.getInfo();
		   if (info.getArrayWwn() == null) { // no wwn stored, take it from the service
		      HardwareManagementService service = (HardwareManagementService) device.getService(HardwareManagementService.class);
		      if (service != null) {
		         info.setArrayWwn(service.getWwn());
		      }
		   }
		   if (info.getArrayWwn() != null) {
		      knownDeviceList.add(info);
		   }
		}
		ArrayMetaData[] known = knownDeviceList.toArray(new ArrayMetaData[knownDeviceList.size()]);
		return known;
	}
	   
   /**
    * Cancel all jobs related to the discovery of arrays for a specific client
    */
   @Override
   public void cancelDiscoverArrays(String clientUid) throws SanModelException {
      // Sets the cancelled flag, closes the port scanner and cancels the discovery worker of this
      // client's running discoverArrays call.
      boolean success = false;
      String errorMessage = "";
      try {
         doAdminCheck();
         // No request registered for this client means nothing to cancel, which counts as success.
         DiscoverArraysReq req = discoveryMap.get(clientUid);
         if( req ==null ) {
            success = true;
            return;
         }
         // The flag is set before the scanner is closed so discoverArrays, once its scan returns,
         // skips the probe step.
         req.setCancelled();
         try {
            DiscoveryPortScanner scanner = req.getScanner();
            if (scanner != null) {
               scanner.setRange(null);
               scanner.close();
            }
         } catch (Exception e) {
            logs.makeDebugLogEntry(Level.WARNING, e.getMessage());
         }   
         DiscoverDevicesWorker worker = req.getDiscoveryWorker();
         if (worker != null) {
            worker.cancelDiscovery();
         }        
         success = true;
      } catch (SanModelException e) {
         errorMessage = MsgFormatter.format(e);
         e.setMessage(MsgFormatter.format(localePerCall.get(), e));
         throw e;
      } catch (Throwable t) {
         errorMessage = t.getMessage();
         throw new UnknownSanObjectException(t);
      } finally {
         logs.makeUserLogEntry("Status", clientUid, "Cancel Discover " + resource.getString("arrays"), errorMessage, success, getThreadLocalRequest());
      }
   }
   
   /**
    * Cancel all jobs related to the automatic discovery of arrays for a specific client
    */
   @Override
   public void cancelAutoDiscoverArrays(String clientUid) throws SanModelException {
      // Same lookup as cancelDiscoverArrays, but the worker is stopped through the manager's
      // auto-discovery cancel and there is no scanner to close.
      boolean success = false;
      String errorMessage = "";
      StorageDeviceManager mgr = StorageDeviceManager.getInstance();
      try {
         doAdminCheck();
         DiscoverArraysReq req = discoveryMap.get(clientUid);
         if( req ==null ) {
            success = true;
            return;
         }
         req.setCancelled();
         DiscoverDevicesWorker worker = req.getDiscoveryWorker();
         if (worker != null) {
        	// the following should cancel an auto-discovery in progress
        	 mgr.cancelAutoDiscoverDevices(worker);
         }        
         success = true;
      } catch (SanModelException e) {
         errorMessage = MsgFormatter.format(e);
         e.setMessage(MsgFormatter.format(localePerCall.get(), e));
         throw e;
      } catch (Throwable t) {
         errorMessage = t.getMessage();
         throw new UnknownSanObjectException(t);
      } finally {
         logs.makeUserLogEntry("Status", clientUid, "Cancel Discover " + resource.getString("arrays"), errorMessage, success, getThreadLocalRequest());
      }
   }
   
   /**
    * Return the latest model events that occurred for 
    * each array id in the lastEventMap
    * @param lastEventMap map of array ids to the latest event number the GUI knows about
    * @return A map of array ids to an ArrayList of the ModelEvents that have occurred
    *         since the most recently known modelEvent
    */
   @Override
   public Map<String,List<ModelEvent>> getEvents(Map<String,Long> lastEventMap) throws SanModelException {
      // For each array id the client tracks, returns the model events newer than the sequence the
      // client last saw. Ids no longer known to the manager map to an empty list, while ids with
      // no new events are left out of the result entirely.
      try {
         doValidUserCheck();
         Map<String,List<ModelEvent>> ret = new HashMap<String,List<ModelEvent>>();
   
         StorageDeviceManager mgr = StorageDeviceManager.getInstance();
         Iterator<Map.Entry<String, Long>> lastEventMapIterator = lastEventMap.entrySet().iterator();
         while( lastEventMapIterator.hasNext() ) {
            Map.Entry<String,Long> eventEntry = lastEventMapIterator.next();
            String id = eventEntry.getKey();
            StorageDevice device = mgr.getDevice(id);
            if( device ==null ) { // array no longer known to the device manager
               ret.put(id, new ArrayList<ModelEvent>());
               continue;
            }
            // The Long is unboxed here, so a null sequence in the client's map throws a
            // NullPointerException, which passes through the SanModelException handler unchanged.
            long lastKnownSequence = eventEntry.getValue();
            List<ModelEvent> modelEvents = device.getModelEvents(lastKnownSequence);
            if (null != modelEvents && modelEvents.size() != 0) {
               ret.put(id, modelEvents);
            }
         }
         return ret;
      } catch (SanModelException e) {
         e.setMessage(MsgFormatter.format(localePerCall.get(), e));
         throw e;
      }
   }
	   
	/**
	 * Return the configuration changes that have occurred since
	 * the event given by lastEvent.
	 */
	@Override
	public List<SMEvent> getConfigurationEvents(long lastEvent) throws SanModelException {
	    try {
            doValidUserCheck();
            // Delegates to EventManager with the current request and the last event number the
            // client has seen.
            List<SMEvent> eventsToReturn = eventManager.getLatestEvents(getThreadLocalRequest(), lastEvent);
            return eventsToReturn;
	    } catch (SanModelException e) {
            e.setMessage(MsgFormatter.format(localePerCall.get(), e));
            throw e;
        }
	}
	
    /**
     * Splits on '_': "de" gives language only, "de_CH" language and country, "ja_JP_JP" adds a
     * variant, and four or more parts fall back to Locale.US.
     */
    private Locale getLocale(String localeStr) {
        Locale retLocale = Locale.US;
        String[] strings = localeStr.split("_");
        if (strings.length == 0) {
            retLocale = Locale.US;
        }
        else if (strings.length == 1) {
            retLocale = new Locale(strings[0]);
        }
        else if (strings.length == 2) {
            retLocale = new Locale(strings[0], strings[1]);
        }
        else if (strings.length <= 3) {
            retLocale = new Locale(strings[0], strings[1], strings[2]);
        }
        return retLocale;
    }
    
    /**
     * Rejects null or whitespace-only arguments; "  " trims to nothing and fails.
     */
    private void tryAnyEmptyStrings(String... toCheck) throws SanModelException {
        for (String testString : toCheck) {
            if (null == testString || "".equals(testString.trim())) {
                throw new UnknownSanObjectException("Empty strings are not allowed");
            }
        }
    }
    
    /**
     * Null or empty names from the device manager become the localized unnamed label for the
     * current call locale.
     */
    private String getArrayNameForUI(String nameFromDevMgr) {
        String arrayName;
        if (null == nameFromDevMgr || nameFromDevMgr.isEmpty()) {
            ResourceBundle arrayMgmtBundle = ArrayMgmtResourceBundle.getBundle(localePerCall.get());
            arrayName = arrayMgmtBundle.getString("ArrayDataServiceImpl_Unnamed");
        }
        else {
            arrayName = nameFromDevMgr;
        }
        return arrayName;
    }
    
    /**
     * Get the non-SSL port
     * @return the port number
     */
    @Override
    public int getUnsecuredPortNum() {
       // Value parsed in init; 0 when jetty.xml was not found or had no matching line.
       return httpPort; 
    }
    
    /**
     * Get the SSL port
     * @return the port number
     */
    public int getSslPortNum() {
       return sslPort;
    }
    
    /*
     * Load the port info from the jetty.xml config files
     */
    public int loadPortInfo() {
       // Locates Jetty's etc directory from the jetty.home system property, defaulting to the
       // directory two levels above the web application's real path, then parses jetty.xml for the
       // HTTP port and jetty-ssl.xml for the SSL port. Any failure is printed and the ports keep
       // their previous values; the HTTP port is returned.
       String realPath = getServletContext().getRealPath("");
       File f = new File(realPath);
       // For a context at /opt/jetty/webapps/app, getParentFile() is webapps and getParent() of
       // that is /opt/jetty.
       String contextParent = f.getParentFile().getParent();
       String jettyRoot = System.getProperty("jetty.home", contextParent);
       File etcDir = new File(jettyRoot, "etc");
       File jettyConfFile = new File(etcDir, "jetty.xml");
       File jettySSLConfFile = new File(etcDir, "jetty-ssl.xml");
       FileReader fileReader = null;
       BufferedReader buffReader = null;

       try {
         if (etcDir.exists()) {
            if (jettyConfFile.exists()) 
            {
               if (jettyConfFile.canRead()) {
                  fileReader = new FileReader(jettyConfFile);
                  buffReader = new BufferedReader(fileReader);
                  String line;
                  // First finds the line mentioning jetty.port, then, starting from that same
                  // line, the first line containing default=, which may be a later line.
                  while ( ((line = buffReader.readLine()) != null) ) {
                     if (line.contains(jettyXmlLineKey)) break;
                  }
                  while (line != null) {
                     if (line.contains(jettyXmlField)) break;
                     line = buffReader.readLine();
                  }
                  if (line != null) {
                     int def = line.indexOf(jettyXmlField);
                     // def > 0 also skips a match at column 0. The port is taken from between the
                     // first two quotes after default=: for default="8080" start lands after the
                     // opening quote and end at the closing one, giving 8080.
                     if (def > 0) {
                        int start = def + jettyXmlField.length();
                        start = (line.indexOf("\"", start)) +1;
                        int end = line.indexOf("\"", start);
                        String portStr = line.substring(start, end);
                        portStr = portStr.trim();
                        httpPort = Integer.parseInt(portStr);
                     }
                  }
                  
               } else {
                  System.out.println("*** Cannot read jetty.xml file '" + jettyConfFile.getAbsolutePath() + "', permissions?");
               }

            }
            else {
               System.out.println("*** No jetty.xml file found '" + jettyConfFile.getAbsolutePath() + "'");
            }
            if (jettySSLConfFile.exists()) {
               buffReader = new BufferedReader(new FileReader(jettySSLConfFile));
               String line;
               while ( ((line = buffReader.readLine()) != null) ) {
                  if (line.contains(jettySslXmlLineKey)) break;
               }
               if (line != null) {
                  int def = line.indexOf(jettySslXmlLineKey);
                  if (def > 0) {
                     // Both bounds are searched from the end of the marker: in <Set
                     // name="Port">8443</Set> start follows the '>' and end is the '<' of the
                     // closing tag, giving 8443.
                     int start = line.indexOf(">", def+jettySslXmlLineKey.length()) + 1;
                     int end = line.indexOf("<", def+jettySslXmlLineKey.length());
                     String portStr = line.substring(start, end);
                     portStr = portStr.trim();
                     sslPort = Integer.parseInt(portStr);
                  }
               }
            }
          }
       } catch (Throwable t) {
         // Parse errors such as a non-numeric port land here, and any port already set before the
         // error is kept.
         System.out.println("Caught exception loading port information:" + t);
         t.printStackTrace();
       } finally {
          try {
             if (null != fileReader) {
                fileReader.close();
             }
             if (null != buffReader) {
                buffReader.close();
             }
          } catch (IOException e) {
             e.printStackTrace();
          }
       }

    return httpPort;
 }
}
