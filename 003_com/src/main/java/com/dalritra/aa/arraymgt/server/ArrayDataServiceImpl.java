/*
 * Serves the array management screens over GWT remote calls, using the storage device manager
 * singleton as the model of arrays, folders, perspectives and tags. Each public call first sets up
 * the caller's locale and checks the caller's rights. It then reads or changes the model and turns
 * model objects into tree or detail data for the client. Calls that change the model also queue a
 * configuration event under the caller's client id and always write an audit entry from a finally
 * block. Any failure comes back to the client as a SanModelException whose message is formatted in
 * the caller's locale.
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
import com.dalritra.devicemgt.db.SimpleConnectionFactory;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.MissingDeviceWorkerException;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnknownSanObjectException;
import com.dalritra.devicemgt.metadata.TagManager;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.Folder;
import com.dalritra.devicemgt.model.HbaPort;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.dalritra.discovery.DiscoveryPortScanner;
import com.dalritra.discovery.InetV4AddrRangeIterator;

import devmgr.trace.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * One servlet instance serves all request threads. Per-call state therefore lives in the
 * thread-local locale and the thread-local request, while the device manager, the event manager
 * and the discovery map are shared by every caller.
 */
public class ArrayDataServiceImpl extends RemoteServiceServlet implements ArrayDataService {

    // database connection factory used to connect to database
    SimpleConnectionFactory db = null;
    /**
     * Taken from the EventManager singleton at the end of the constructor. Every model change is
     * queued here together with the request and the client id that made it, and
     * getConfigurationEvents reads from it.
     */
    EventManager eventManager;

    // used to keep track of current discovery requests
    private Map<String, DiscoverArraysReq> discoveryMap = new HashMap<>();

    /**
     * Set once in the constructor, either to the host's debug logger or to an anonymous console
     * logger. Discovery code logs scan and cleanup problems here.
     */
    Logger debugLog;

    /**
     * The bundle for the default locale, fixed at construction. Audit texts such as the array
     * count in discovery use it, so their wording does not depend on who called.
     */
    private final ResourceBundle resource = ArrayMgmtResourceBundle.getBundle();

    /*
     * Thread local variable that contains the user's locale
     */
    ThreadLocal<Locale> localePerCall = new ThreadLocal<Locale>() {

        // Request threads on which setCallLocale has not run yet get US English, so bundle lookups
        // and message formatting always have a locale.
        @Override
        protected Locale initialValue() {
            return Locale.US;
        }

    };

    /*
     * Default constructor
     */
    public ArrayDataServiceImpl() {
        // Setup failures are caught and printed, so the servlet is still created without a working
        // device manager. Later calls then fail when they reach the manager.
        try {

            // properties passed to the device manager
            Properties props = new Properties();
            StorageDeviceManager sdm = null;

            // config debug log
            Logger debugLog = getDebugLog();
            // The debug log has to exist before StorageDeviceManager.init, because it is passed to
            // init.
            if (debugLog == null) {
                // no debug log - create an anonymous one that logs to console
                Trace.getTrace();
                debugLog = Logger.getAnonymousLogger();
                debugLog.addHandler(new ConsoleHandler());
                debugLog.setLevel(Level.ALL);
            }
            // The local variable shadows the field, so this copies the chosen logger into the
            // field used by later calls.
            this.debugLog = debugLog;

            // The first init is wrapped so that any Throwable only clears sdm. The block after it
            // then runs init a second time.
            try {
                // if the device lib has already been started then this will succeed
                StorageDeviceManager.init(props, debugLog);
                // getInstance runs only after init returns without throwing. The database is
                // opened inside this branch, so db stays null when the first init fails.
                sdm = StorageDeviceManager.getInstance();
                System.out.println("** Device Lib already inited");

                // try to open database
                try {
                    // Failure to open the database is logged but is not fatal. Only the dynamic
                    // perspective query in getTreeData uses db.
                    db = new SimpleConnectionFactory(debugLog);
                    Logger.getLogger(ArrayDataServiceImpl.class.getName()).log(Level.INFO, "Database successfully created");
                } catch (Throwable ex3) {
                    ex3.printStackTrace();
                    System.out.println("Unable to open database.  Exception caught: " + ex3);
                    Logger.getLogger(ArrayDataServiceImpl.class.getName()).log(Level.SEVERE, "Unable to open database", ex3);
                }

            } catch (Throwable ex2) {
                // it has not been started - try to start it
                sdm = null;
            }
            // sdm is null only when the first init or getInstance threw. In that case init is run
            // once more, outside the inner catch, so a second failure reaches the outer handler.
            if (sdm == null) {
                // we have not started the device manager.  Try to start it
                System.out.println("***** Array GUI Init Storage Dev Mgr Start");
                // If this init also fails, the outer catch logs the failure at INFO level and
                // construction still finishes.
                StorageDeviceManager.init(props, debugLog);
                System.out.println("**** Array GUI Init Storage Dev Mgr End");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(ArrayDataServiceImpl.class.getName()).log(Level.INFO, "Unable to Init Storage Device Mgr", ex);
        }
        // Assigned after the try block, so the event manager is set even when device manager setup
        // failed.
        eventManager = EventManager.getInstance();
    }

    /*
     * isAdmin
     *
     *   Sets up the call locale and returns true if the user associated with this
     *   session is an admin, or if no user information has been set yet.
     */
    public boolean isAdmin() {
        // setCallLocale runs here as a side effect, which is why doAdminCheck also leaves the
        // call's locale in place for the messages that follow.
        HttpServletRequest hsr = this.getThreadLocalRequest();
        setCallLocale(hsr);
        // The session attribute holds the UserInfo object for this session. Its cast assumes that
        // nothing else is stored under that name.
        Object obUser = hsr.getSession().getAttribute("vcenteruser");
        boolean ret = false;
        if (obUser != null) {
            UserInfo user = (UserInfo) obUser;
            ret = user.isAdmin();
        } else {
            ret = true;
        }
        return ret;
    }

    /*
     * validateUserAndSetupLocale
     *
     *   Sets up the call locale and returns whether the user associated with this
     *   session is allowed to use the service.
     */
    public boolean validateUserAndSetupLocale() {
        // Every read-only call reaches this method through doValidUserCheck, so the locale is set
        // for each call before any bundle lookup.
        HttpServletRequest hsr = this.getThreadLocalRequest();
        setCallLocale(hsr);
        return isValidUser(hsr);
    }

    /*
     * isValidUser
     *
     *   Returns false only if the user associated with this session has the
     *   'noaccess' role; true otherwise (including when no user has been set).
     */
    private boolean isValidUser(HttpServletRequest hsr) {
        // The result starts as false but every branch below assigns it again, so the method can
        // only return false for a user whose role is noaccess.
        boolean ret = false;
        Object obUser = hsr.getSession().getAttribute("vcenteruser");
        if (obUser != null) {
            ret = true; // true unless we find no access
            // admin info has been set - check it
            UserInfo userdata = (UserInfo) obUser;
            if (userdata.getUserRole() == UserInfo.UserRole.noaccess) {
                ret = false; // user role is no access - they are not allowed to run function
            }
        } else {
            ret = true; // it has not been set yet so we will let this side try to find out so
        }
        return ret;
    }

    /*
     * setCallLocale
     *
     * This method retrieves the locale from the calling context and sets
     * it in the threadlocal that is used to keep track of the locale for the
     * current action for use to determine the resource bundle string to use for
     * messages for the given action.
     */
    private void setCallLocale(HttpServletRequest hsr) {
        // These defaults are used when the accept-language header is missing or has no hyphen. A
        // header of "de", for example, gives en_US.
        String lang = "en";
        String country = "US";
        Locale l;
        try {


            // A locale stored in the session wins over the browser header. It is parsed by
            // getLocale in the underscore form, such as "fr_CA".
            String localeString = (String) hsr.getSession().getAttribute("locale");

            if (localeString == null) {
                // locale not found - parse the accept-language header
                String acceptLang = hsr.getHeader("accept-language");
                if (acceptLang != null) {

                    // Only the first language range is used. For "fr-CA,fr;q=0.8" this keeps
                    // "fr-CA", and the hyphen split gives language fr and country CA.
                    int ix = acceptLang.indexOf(",");
                    if (ix != -1) {
                        acceptLang = acceptLang.substring(0, ix);
                    }
                    ix = acceptLang.indexOf("-");
                    if (ix != -1) {
                        lang = acceptLang.substring(0, ix);
                        country = acceptLang.substring(ix + 1);
                    }
                }
                // Any exception from the session or header access, such as a missing session,
                // falls to the catch below and gives Locale.US.
                l = new Locale(lang, country);
            } else {
                // locale found in session attribute
                l = getLocale(localeString);
            }
        } catch (Throwable t2) {
            // if the locale cannot be parsed - use US
            l = Locale.US;
        }
        // set the per threadlocal value of the locale and set the lang pack to that language
        this.localePerCall.set(l);
        // The device library's message bundle is also bound to this thread, so its messages match
        // the locale held in localePerCall.
        DeviceMgmtResourceBundle.setPerThreadLocale(l);
    }

    /**
     * Used at the start of every call that changes the model. A non-admin gets a SecurityException
     * that the caller's SanModelException handler formats and rethrows.
     */
    private void doAdminCheck()
        throws com.dalritra.devicemgt.exceptions.SecurityException {
        // isAdmin also sets the call locale, so the exception message can be localized when it is
        // formatted.
        boolean isAdmin = isAdmin();
        if (!isAdmin) {
            throw MsgFormatter.createSanModelException(com.dalritra.devicemgt.exceptions.SecurityException.class,
                new MsgInfo(ArrayMgmtMsgTag.ArrayMgmtException_AdminCheckFailure));
        }
    }

    /**
     * Used at the start of every read-only call. It sets the call locale and rejects only users
     * whose role is noaccess.
     */
    private void doValidUserCheck()
        throws com.dalritra.devicemgt.exceptions.SecurityException {
        boolean isAdmin = validateUserAndSetupLocale();
        if (!isAdmin) {
            throw MsgFormatter.createSanModelException(com.dalritra.devicemgt.exceptions.SecurityException.class,
                new MsgInfo(ArrayMgmtMsgTag.ArrayMgmtException_InvalidUser));
        }
    }

    /*
     * makeUserLogEntry
     *
     *   This function logs a user action.  The function looks up the array name
     *  if it can based on the id passed in.  It then assembles a ArrayMgmtLogEntry
     *  with the address of the client making the call.  The action, object
     *  description, message and success flag are passed in.
     */
    private void makeUserLogEntry(String action, String id, String objectDescr, String status, boolean success) {
        // This method is called from finally blocks, so it must not throw. A failed name lookup
        // falls back to the id, and a missing user log is skipped.
        String arrayName = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice dev = mgr.getDevice(id);
            // Many callers pass the client uuid instead of a device id. Such ids are not found
            // here, so the id text itself is logged as the array name.
            if (dev == null) {
                // the device is not known - use the id as the array name
                arrayName = id;
            } else {
                // now, reach into the storage device to get the name of the array
                HardwareManagementService service = dev.getService(HardwareManagementService.class);
                arrayName = service.getName();
            }
        } catch (Exception ex) {
            // if we cannot get the name, then just use the id
            arrayName = id;
        }
        // make sure there is a valid status
        if (status == null) {
            status = "";
        }
        // get the remote address of the request for logging
        String clientAddr = " ";
        // There is no thread-local request outside an RPC call. The address then stays a single
        // space.
        HttpServletRequest hsr = this.getThreadLocalRequest();
        if (hsr != null) {
            clientAddr = hsr.getRemoteAddr();

            // check for null - log if we have it though
            if (clientAddr == null) {
                // When the container gives no remote address, the request's hash code is logged
                // instead, so entries from one request can still be grouped.
                clientAddr = String.valueOf(hsr.hashCode());
            }
        }

        // now, use this data to create a user log entry
        Logger userLog = getUserLog();
        // No entry is written when the host has not registered either user log name.
        if (userLog != null) {
            userLog.log(new ArrayMgmtLogEntry(action, arrayName, objectDescr, status, success, clientAddr));
        }
    }

    /**
     * Walks every logger name the LogManager knows and returns the first that matches either of
     * the two names. The result is null when neither is registered.
     */
    private Logger getUserLog() {
        Enumeration<String> loggers = LogManager.getLogManager().getLoggerNames();
        while (loggers.hasMoreElements()) {
            String loggerName = loggers.nextElement();
            if (loggerName.equals("com.dalritra.devicemgt.userlog") || loggerName.equals("audit")) {
                /* found it (the web server names its logger "audit") */
                return LogManager.getLogManager().getLogger(loggerName);
            }
        }

        return null;
    }

    /**
     * Same search as getUserLog but for the debug logger names. The constructor falls back to a
     * console logger when this returns null.
     */
    private Logger getDebugLog() {
        Enumeration<String> loggers = LogManager.getLogManager().getLoggerNames();
        while (loggers.hasMoreElements()) {
            String loggerName = loggers.nextElement();
            if (loggerName.equals("com.dalritra.devicemgt.debuglog") || loggerName.equals("trace")) {
                /* found it (the web server names its logger "trace") */
                return LogManager.getLogManager().getLogger(loggerName);
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#getNavigationTargets()
     *
     * getNavigationTargets - this method returns the targets to which the user is able
     * to navigate from this tab, as provided by the UCTabDataProvider.
     */
    @Override
    public List<NavigationTarget> getNavigationTargets()
        throws SanModelException {
        // The try block exists only to catch the SecurityException from the user check and
        // localize it. The provider's targets are returned unchanged.
        try {
            doValidUserCheck();
            UCTabDataProvider provider = new UCTabDataProvider();
            return provider.getTargets();
        } catch (SanModelException ame) {
            // The exception's message is rewritten in the caller's locale before it is rethrown to
            // the client. The same pattern ends every read-only call below.
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    /**
    * (non-Javadoc)
    *
    * @see
    * com.dalritra.aa.arraymgt.client.ArrayDataService#getChildFolders(java.lang.String)
    *
     * getChildFolders only returns folders (no arrays)
    */
    @Override
    public List<TreeData> getChildFolders(String folderId)
        throws SanModelException {
        // The true flag makes getChildData skip devices, so the client gets only folder nodes.
        return getChildData(folderId, true);
    }

    /*
     * getChildData
     *
     * returns all of the arrays and folders in one list
     */
    @Override
    public List<TreeData> getChildData(String folderId)
        throws SanModelException {
        // The false flag includes devices, and they come after the folders in the list.
        return getChildData(folderId, false);
    }

    /*
     * getChildData - returns a list of TreeData that are the children of the
     * selected folder.  This method is either called for folders only or
     * everything in a folder.
     *
     * NOTE: if the folder id is "__empty__" then it behaves differently in
     * that it just returns a list of one root tree data whose status is
     * computed from the root folder.
     */
    private List<TreeData> getChildData(String folderId, boolean folderOnly)
        throws SanModelException {
        // The result is always a flat list, one level deep. Folder statuses still come from the
        // full recursive walk in calcFolderStatus.
        try {
            doValidUserCheck();
            // Bundle lookups here use the per-call locale that doValidUserCheck has just set.
            ResourceBundle arrayMgmtBundle = ArrayMgmtResourceBundle.getBundle(this.localePerCall.get());
            List<TreeData> ret = new ArrayList<>();
            StorageDeviceManager mgr = getMgr();
            // The client asks for "__empty__" to get a single root node. Its status is the worst
            // status found anywhere under "__root__".
            if (folderId.equals("__empty__")) {
                // get the root folder and calc its status
                Collection<StorageDevice> devList = mgr.listDevice("__root__");
                Collection<Folder> folderList = mgr.listFolders("__root__");
                int childCount = ((devList != null) ? devList.size() : 0) + ((folderList != null) ? folderList.size() : 0);
                DeviceMetaStatus status = calcFolderStatus("__root__");
                // The root label is a localized string taken from the call bundle under a fixed
                // key.
                RootTreeData root = new RootTreeData(status, arrayMgmtBundle.getString("ArrayDataServiceImpl_2"));
                ret.add(root);
            } else {
                // listFolders and listDevice results are iterated without null checks in this
                // branch, unlike the counts above.
                Collection<Folder> folderList = mgr.listFolders(folderId);
                Collection<StorageDevice> devList = mgr.listDevice(folderId);
                // once we have the full list then we will go through it and
                // turn each one of the things in this list into either a folder
                // or a storage device
                for (Folder f : folderList) {
                    // get the number of child data items in this folder.
                    Collection<Folder> childFolderList = mgr.listFolders(f.getFolderId());
                    int childCount = ((childFolderList != null) ? childFolderList.size() : 0);
                    // Device counts are added only when devices will also be shown, so a
                    // folder-only view counts child folders alone.
                    if (folderOnly == false) {
                        // now, add in the number of child devices
                        Collection<StorageDevice> childDeviceList = mgr.listDevice(f.getFolderId());
                        childCount += ((childDeviceList != null) ? childDeviceList.size() : 0);
                    }
                    // Each folder's status is worked out from its whole subtree, so one deep
                    // offline array marks every folder above it.
                    DeviceMetaStatus status = calcFolderStatus(f.getFolderId());
                    FolderTreeData x = new FolderTreeData(status, f.getName(), f.getFolderId());
                    ret.add(x);
                }
                // Devices are added after all folders, so folders always come first in the
                // returned list.
                if (folderOnly == false) {
                    // convert each storage device to a storage device tree data
                    for (StorageDevice d : devList) {
                        HardwareManagementService service
                            = d.getService(HardwareManagementService.class);
                        // make sure the service exists - if it does, get name/status from service
                        StorageSystemStatus status = StorageSystemStatus.offline;
                        // A device with no management service shows the localized unknown word in
                        // lower case and the offline status.
                        String name = arrayMgmtBundle.getString("ArrayDataServiceImpl_Unknown").toLowerCase();
                        if (service != null) {
                            name = d.getName();
                            status = service.getStatus();
                        }
                        // These nodes carry no parent id, unlike those built in getTreeData.
                        ret.add(new StorageDeviceTreeData(name, d.getId(), status, d.getInfo()));
                    }
                }
            }
            return ret;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#getFolderTree(java.lang.String)
     *
     * returns the tree of folders only
     */
    @Override
    public TreeData getFolderTree(String folderId)
        throws SanModelException {
        return getTreeData(folderId, true);
    }

    /**
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#getTree(java.lang.String)
     *
     * default implementation simply calls get tree data with the folderId it
     * was passed
     */
    @Override
    public TreeData getTree(String folderId)
        throws SanModelException {
        return getTreeData(folderId, false);
    }

    /*
     * builds the tree below the given folder recursively.  Dynamic perspectives
     * are filled in by a database query instead of the folder contents.
     */
    private TreeData getTreeData(String folderId, boolean foldersOnly)
        throws SanModelException {
        // Builds one node and fills its children by recursing through the folder tree. The result
        // is null when a non-root folder id is not found.
        try {
            doValidUserCheck();
            StorageDeviceManager mgr = getMgr();
            FolderTreeData root = null;

            ResourceBundle arrayMgmtBundle = ArrayMgmtResourceBundle.getBundle(this.localePerCall.get());

            // Both the empty marker and "__root__" give a plain root node. Its children come from
            // the "__root__" folder only for the "__root__" id, because the lists below use
            // folderId as given.
            if (folderId.equals("__empty__") || folderId.equals("__root__")) {
                root = new RootTreeData(arrayMgmtBundle.getString("ArrayDataServiceImpl_2"));
            } else {
                // get the details of the folder and create a root out of it
                Folder f = mgr.getFolder(folderId);
                if (f != null) {
                    // A single fixed folder id is shown as the all-arrays node with its own
                    // localized label, instead of as a perspective or folder.
                    if (f.getFolderId().equals("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd")) {
                        root = new AllArrayTreeData(arrayMgmtBundle.getString("ArrayDataServiceImpl_1"));
                    } else if (f.getParentFolderId().equals("__root__")) {
                        List<Rule> rules = mgr.getFolderRules(folderId);
                        if (rules != null) {
                            // update it if value is null
                            for (Rule r : rules) {
                                if (r.getValue() == null) {
                                    // A rule with a null value is sent to the client as "*". This
                                    // changes the Rule objects returned by the manager.
                                    r.setValue("*");
                                }
                            }
                            root = new PerspectiveTreeData(f.getName(), f.getFolderId(), rules);
                        } else {
                            root = new PerspectiveTreeData(f.getName(), f.getFolderId());
                        }
                    } else {
                        // Nested folders keep their parent id so that the client can place them.
                        root = new FolderTreeData(f.getName(), f.getFolderId(), f.getParentFolderId());
                    }
                }
            }
            // A null root, which means an unknown folder, skips all child work and is returned as
            // null. The recursive caller then drops it.
            if (root != null) {
                // Initialize Foldertree data status value
                // in addition, we have to keep track of the status as we
                // add children.  If the child status is more severe than
                // the current status, replace the current status.
                DeviceMetaStatus folderStatus
                    = (root.getStatus() != null) ? root.getStatus() : DeviceMetaStatus.optimal;
                // ask the storage device Mgr for the contents of this folder.
                Collection<Folder> folderList = mgr.listFolders(folderId);
                Collection<StorageDevice> devList = mgr.listDevice(folderId);

                // Static folders list their stored devices and subfolders. Dynamic perspectives
                // get their members from the database instead.
                if (mgr.isDynamicPerspective(folderId) == false) {
                    if (!foldersOnly) {
                        // for each storage device, turn it into a tree data and
                        // have it be added to the tree data as a child
                        for (StorageDevice d : devList) {
                            HardwareManagementService service
                                = d.getService(HardwareManagementService.class);

                            // make sure the service exists - if it does, get name/status from service
                            StorageSystemStatus status = StorageSystemStatus.offline;
                            String name = arrayMgmtBundle.getString("ArrayDataServiceImpl_Unknown").toLowerCase();
                            if (service != null) {
                                name = d.getName();
                                status = service.getStatus();
                            }

                            // Unlike getChildData, these device nodes record the id of the node
                            // they are attached to.
                            StorageDeviceTreeData sdtd = new StorageDeviceTreeData(name, d.getId(), status, d.getInfo(), root.getId());

                            root.addChild(sdtd);

                            // For example, an online array whose meta status has a smaller
                            // relative severity than the folder's current status replaces it. An
                            // equal severity keeps the current status.
                            DeviceMetaStatus devStatus = status.getMetaStatus();
                            // if the device status is more sever, then set the status of the this folder to the 'new status.
                            folderStatus
                                = (devStatus.getRelativeSeverity() < folderStatus.getRelativeSeverity())
                                ? devStatus : folderStatus;
                        }
                    }

                    // Subfolders recurse with the same foldersOnly flag. Each child computes its
                    // own status before it is added, so the check below can use it.
                    for (Folder f : folderList) {
                        // the recursive call can come back null and we cannot add it.
                        TreeData childData = getTreeData(f.getFolderId(), foldersOnly);
                        // An unknown child folder comes back as null and is not added.
                        if (childData != null) {
                            root.addChild(childData);
                        }
                    }
                } else {
                    // dynamic perspective - fill in the children from the database
                    try {
                        // Query failures are printed and otherwise ignored, so a perspective whose
                        // query fails is returned with whatever children the query added.
                        QueryData.executePerspectiveQuery(db, folderId, root);
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // In the folder-only tree the status is never set, so the root keeps its
                // constructor default.
                if (!foldersOnly) {
                    // look at the status of the children we added to figure out
                    // the folder's status
                    for (TreeData t : root.getChildren()) {
                        // Every child's status is merged in, subfolders included, so the worst
                        // status in the subtree reaches this node.
                        folderStatus
                            = (t.getStatus().getRelativeSeverity() < folderStatus.getRelativeSeverity())
                            ? t.getStatus() : folderStatus;
                    }
                    // This runs after all the children are added, so the stored status includes
                    // children that came from the dynamic query.
                    root.setStatus(folderStatus);
                }
            }
            // A SanModelException thrown by a recursive call is localized there and again at each
            // level above it on the way out.
            return root;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    /*
     * method that figures out the meta status of a folder.  It takes the worst
     * status of all child folders (computed recursively) and of all arrays in
     * the folder.  Arrays without a management service count as offline.
     */
    private DeviceMetaStatus calcFolderStatus(String folderId)
        throws SanModelException {
        // Starts at optimal, so an empty folder reports optimal. Every child folder and device can
        // only make the result worse.
        DeviceMetaStatus ret = DeviceMetaStatus.optimal;
        StorageDeviceManager mgr = getMgr();
        // compute worst status of child folders
        {
            // get the list of child folders
            Collection<Folder> folders = mgr.listFolders(folderId);
            if (folders != null) {
                for (Folder f : folders) {
                    // Recursion follows listFolders, so the whole subtree is visited once per
                    // call. getChildData calls this once per listed folder.
                    DeviceMetaStatus tmp = calcFolderStatus(f.getFolderId());
                    ret
                        = (tmp.getRelativeSeverity() < ret.getRelativeSeverity()) ? tmp : ret;
                }
            }
        }
        // now do the same thing to arrays in this folder
        {
            Collection<StorageDevice> devices = mgr.listDevice(folderId);
            if (devices != null) {

                for (StorageDevice d : devices) {
                    HardwareManagementService service
                        = d.getService(HardwareManagementService.class);
                    // A device with no management service counts as offline. The others report the
                    // meta status of their storage system status.
                    DeviceMetaStatus tmp = (service == null) ? DeviceMetaStatus.offline : service.getStatus().getMetaStatus();
                    ret
                        = (tmp.getRelativeSeverity() < ret.getRelativeSeverity()) ? tmp : ret;
                }
            }
        }
        return ret;
    }


    /*
     * GetMgr
     *
     *	 fetches the storage device manager
     */
    private StorageDeviceManager getMgr() {
        // Always the process-wide instance, so every call shares the same model.
        return StorageDeviceManager.getInstance();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#addDevice(java.lang.String,
     * com.dalritra.devicemgt.model.ArrayMetaData)
     */
    @Override
    public StorageDeviceTreeData addDevice(String clientUuid, ArrayMetaData data)
        throws SanModelException {
        // success and msg feed the audit entry written in the finally block. They keep their start
        // values when the call fails before they are set.
        boolean success = false;
        String msg = "";
        // This name is taken before the admin check so that the audit entry has a name even when
        // the check fails.
        String name = resource.getString("ArrayDataServiceImpl_Unknown").toLowerCase();
        try {
            doAdminCheck();
            // After the check the name is taken again in the caller's locale. The device name
            // replaces it only when a management service exists.
            name = ArrayMgmtResourceBundle.getBundle(localePerCall.get()).getString("ArrayDataServiceImpl_Unknown").toLowerCase();
            StorageDeviceManager mgr = getMgr();
            // The false argument is passed through unchanged. The new device's id, not the id in
            // data, is used for the tree node and the event.
            StorageDevice dev = mgr.addDevice(data, false);
            // make sure the service exists - if it does, get name/status from service
            HardwareManagementService service
                = dev.getService(HardwareManagementService.class);
            StorageSystemStatus status = StorageSystemStatus.offline;
            if (service != null) {
                name = dev.getName();
                status = service.getStatus();
            }
            StorageDeviceTreeData ret = new StorageDeviceTreeData(name, dev.getId(), status, dev.getInfo());
            // log to event queue
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceAddedEvent(dev.getId()));
            success = true;
            return ret;
        } catch (SanModelException ame) {
            // The audit log gets a message formatted without a locale, while the client gets one
            // in its own locale on the same exception.
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            // Any other failure is wrapped, so the client only ever sees SanModelException types.
            throw new UnknownSanObjectException(t);
        } finally {
            // data.getId() names the array in the audit entry. The entry is written on every exit,
            // success or failure.
            makeUserLogEntry("Create", data.getId(), "Add Device " + name, msg, success);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#addDevices(java.lang.String,
     * java.util.List)
     */
    @Override
    public List<StorageDeviceTreeData> addDevices(String clientUuid, List<ArrayMetaData> arrayDataList)
        throws SanModelException {
        // Devices are added one at a time. Each call does its own admin check, event and audit
        // entry, so one failure does not stop the rest.
        List<StorageDeviceTreeData> rst = new ArrayList<>();
        for (ArrayMetaData md : arrayDataList) {
            try {
                // A failing device is missing from the result but still gets a failed audit entry
                // from addDevice.
                StorageDeviceTreeData sdtd = addDevice(clientUuid, md);
                rst.add(sdtd);
            } catch (Exception ex) {
                // devices that fail to add are skipped
            }
        }
        // return modified list of arrays
        return rst;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#addFolder(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public FolderTreeData addFolder(String clientUuid, String parentId, String folderName)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // The returned node has no status and no parent id. The client places it under
            // parentId itself.
            Folder f = mgr.addFolder(parentId, folderName);
            FolderTreeData ret = new FolderTreeData(folderName, f.getFolderId());
            // log to event queue
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMFolderAddedEvent(f.getFolderId()));
            success = true;
            return ret;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            // The client uuid is logged as the array id here, so the audit entry's array name is
            // that uuid.
            makeUserLogEntry("Create", clientUuid, "Add folder " + folderName, msg, success);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#removeDevice(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void removeDevice(String clientUuid, String id)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // The event is queued only when the manager removes the device without an exception.
            mgr.removeDevice(id);
            // log to event queue
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceDeletedEvent(id));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            // The device name is looked up after removal, so the entry usually falls back to the
            // raw id.
            makeUserLogEntry("Delete", id, "Remove", msg, success);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#removeFolder(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void removeFolder(String clientUuid, String id)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // Removal is done by the manager. This call adds only the event and the audit entry.
            mgr.removeFolder(id);
            // log to event queue
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMFolderDeletedEvent(id));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Delete", id, "Remove folder", msg, success);
        }
    }

    /**
    * (non-Javadoc)
    *
    * @see com.dalritra.aa.arraymgt.client.ArrayDataService#move(java.lang.String,
    * java.lang.String, java.lang.String)
     */
    @Override
    public void move(String clientUuid, String objectId, String newFolderId)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // move the thing to it's new folder
            mgr.moveObjectToFolder(objectId, newFolderId);
            mgr.getFolder(newFolderId);
            // Checking for a device after the move decides which event is sent. Any id that is not
            // a device is treated as a folder.
            StorageDevice devMoved = mgr.getDevice(objectId);
            if (devMoved != null) {
                eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceMoveEvent(objectId, newFolderId));
            } else {
                // Folder moves include perspectives or any other non-device id passed in.
                eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMFolderMoveEvent(objectId, newFolderId));
            }
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", objectId, "Move object to folder", msg, success);
        }
    }

    @Override
    public void changeDevicePassword(String clientUuid, String id, String newPassWd)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            StorageDevice device = mgr.getDevice(id);
            if (device != null) {
                // Only the stored metadata password changes here. saveArrayData persists it,
                // unlike updateArrayMetaData, which calls device.changePassword.
                device.getInfo().setPasswd(newPassWd);
            }
            mgr.saveArrayData();
            // The event carries the new password text to other clients of the event manager.
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(id, true, newPassWd));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", id, "Change password", msg, success);
        }
    }

    @Override
    public void editFolder(String clientUuid, String folderId, String newName)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            Folder folder = mgr.getFolder(folderId);
            // An unknown folder id changes nothing and sends no event, but it is still logged as a
            // success.
            if (folder != null) {
                folder.setName(newName);
                mgr.saveArrayData();
                eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMFolderChangedEvent(folder.getFolderId(), folder.getName(), newName));
            }
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            // The client uuid is logged as the array id, so the audit entry names the uuid, not
            // the folder.
            makeUserLogEntry("Modify", clientUuid, "Edit folder", msg, success);
        }
    }

    @Override
    public List<StorageDeviceTreeData> getAllDevices()
        throws SanModelException {
        try {
            doValidUserCheck();
            List<StorageDeviceTreeData> ret = new ArrayList<>();
            StorageDeviceManager mgr = getMgr();
            // Lists every device in every folder, flattened. Each one is converted the same way as
            // in getChildData.
            Collection<StorageDevice> devices = mgr.listDevice();
            // convert each storage device to a storage device tree data
            for (StorageDevice d : devices) {
                HardwareManagementService service
                    = d.getService(HardwareManagementService.class);
                // make sure the service exists - if it does, get name/status from service
                StorageSystemStatus status = StorageSystemStatus.offline;
                // The unknown label is looked up again for each device. It is used only when the
                // device has no management service.
                String name = ArrayMgmtResourceBundle.getBundle(this.localePerCall.get()).getString("ArrayDataServiceImpl_Unknown").toLowerCase();
                if (service != null) {
                    name = d.getName();
                    status = service.getStatus();
                }
                ret.add(new StorageDeviceTreeData(name, d.getId(), status, d.getInfo()));
            }
            return ret;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    @Override
    public List<FolderTreeData> getAllFolders()
        throws SanModelException {
        try {
            doValidUserCheck();
            List<FolderTreeData> ret = new ArrayList<>();
            StorageDeviceManager mgr = getMgr();
            Collection<Folder> folders = mgr.listFolders();
            // convert each folder to a folder tree data
            for (Folder folder : folders) {
                // Every folder is reported as optimal. No status walk is done, to keep this flat
                // listing cheap.
                ret.add(new FolderTreeData(DeviceMetaStatus.optimal, folder.getName(), folder.getFolderId()));
            }
            return ret;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    @Override
    public Map<String, List<String>> getAllTags()
        throws SanModelException {
        try {
            doValidUserCheck();
            TagManager tagManager = TagManager.instance();
            // Each tag key maps to its list of known values, straight from the TagManager
            // singleton.
            return tagManager.getTagSets();
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    @Override
    public void modifyDeviceMetadata(String clientUuid, String id, Map<String, String> metaData)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // The metadata map is sent with the event, so other clients receive the new tag
            // values.
            mgr.modifyDeviceMetadata(id, metaData);
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(id, metaData));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
                makeUserLogEntry("Modify", id, "Modify Device Data", msg, success);
        }
    }

    @Override
    public void updateArrayMetaData(String clientUuid, ArrayMetaData arrayData)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        // These flags are declared outside the try block so that the finally block can list which
        // parts changed in the audit text.
        boolean passwordChanged = false;
        boolean tagsChanged = false;
        boolean ipChanged = false;
        try {
            doAdminCheck();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayData.getId());
            // Returning here still runs the finally block, which logs a failed "Modify Device "
            // entry with an empty message.
            if (device == null) {
                // device is not known - nothing to update
                return;
            }

            // compare the stored password with the new data's password.
            // if these are different, then the password has changed.
            String oldPassWd = device.getInfo().getPasswd();
            // A stored null password is never treated as changed, whatever the new data holds.
            if ((oldPassWd != null) && !oldPassWd.equals(arrayData.getPasswd())) {
                // the change has occurred!
                device.changePassword(arrayData);
                passwordChanged = true;
                // log to event queue
                eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(arrayData.getId(),
                    true, arrayData.getPasswd()));
            }

            // retrieve the tags from the old data object
            Map<String, String> oldTags = device.getInfo().getAllTags();
            Map<String, String> newTags = arrayData.getAllTags();
            // Different sizes mean the tags changed. Equal sizes need the key-by-key check,
            // because {a=1,b=2} and {a=1,c=2} have the same size but b is gone.
            tagsChanged = (oldTags.size() != newTags.size());
            if (!tagsChanged) {
                // we need to do a deeper comparison
                for (String key : oldTags.keySet()) {
                    // With equal sizes, every old key present in the new map with an equal value
                    // means the two maps hold the same entries.
                    if (newTags.containsKey(key)) {
                        if (!oldTags.get(key).equals(newTags.get(key))) {
                            // this tag value changed
                            tagsChanged = true;
                            break;
                        } else {
                            // tag value did not change
                        }
                    } else {
                        // tag no longer exists - it changed
                        tagsChanged = true;
                        break;
                    }
                }
            }
            // if tags changed - log it to the event queue
            if (tagsChanged == true) {
                // log to event queue
                eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(arrayData.getId(), arrayData.getAllTags()));
            }

            // compare the URLs of the existing device data against the new ones
            {
                // each entry in old must be in new and the sizes must match
                List<String> urls = device.getInfo().getUrls();
                // Order is ignored. Old [x,y] and new [y,x] match, while old [x] and new [x,y]
                // differ in size and count as changed.
                ipChanged = !((urls.size() == arrayData.getUrls().size()) && urls.containsAll(arrayData.getUrls()));

                if (ipChanged != false) {
                    // The new URLs are verified before the device is switched to them. A
                    // verification exception leaves the device on its old URLs.
                    mgr.verifyUrls(arrayData, true);
                    // change to the new URL
                    try {
                        device.changeUrls(arrayData.getUrls());
                    } catch (MissingDeviceWorkerException ex) {
                        // When the device has no worker to switch, the manager runs a heartbeat
                        // and loads a worker instead, and the URL event is still queued.
                        mgr.heartbeatAndWorkerLoad(device);
                    }
                    // log to event queue
                    eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMDeviceChangedEvent(arrayData.getId(), arrayData.getUrls()));
                }

                // The tags are written back whenever anything changed, so a password-only or
                // URL-only change also calls this.
                if (passwordChanged || tagsChanged || ipChanged) {
                    mgr.modifyDeviceMetadata(device.getId(), arrayData.getAllTags());
                }
            }
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            // For example, a change to tags and URL only is logged as "Modify Device Tag IP".
            makeUserLogEntry("Modify", arrayData.getId(), "Modify Device "
                + (tagsChanged ? "Tag " : "") + (passwordChanged ? "Password " : "") + (ipChanged ? "IP" : ""), msg, success);
        }
    }

    @Override
    public boolean verifyPassword(String id, String newPassWd)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        boolean isValidPwd = false;
        try {
            doAdminCheck();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(id);
            // An unknown device returns false. The finally block still runs and logs a failed
            // verify.
            if (device == null) {
                success = false;
                return false;
            }

            // Only a normal finish sets success, so the audit entry shows whether the check ran,
            // not whether the password was valid.
            isValidPwd = device.verifyNewPassword(newPassWd);
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
                makeUserLogEntry("Status", id, "Verify Password", msg, success);
        }
        // Reached only on the normal path. Every exception path rethrows before this line.
        return isValidPwd;
    }

    @Override
    public ArrayMgmtDetails[] getAllArrayDetails(List<String> ids)
        throws SanModelException {
        try {
            doValidUserCheck();
            // The results keep the order of ids. Each getArrayDetails call repeats the user check
            // and gives an empty details object for an unknown id.
            ArrayMgmtDetails[] ret = new ArrayMgmtDetails[ids.size()];
            int i = 0;
            for (String id : ids) {
                ret[i++] = getArrayDetails(id);
            }
            return ret;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    @Override
    public ArrayMgmtDetails getArrayDetails(String id)
        throws SanModelException {
        try {
            doValidUserCheck();
            ArrayMgmtDetails ret = new ArrayMgmtDetails();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(id);
            // An unknown id gives empty details instead of an exception, unlike getArrayInfo.
            if (device == null) {
                // return an empty set and leave it up to the user interface to show an appropriate string
                return ret;
            }
            // copy in the meta-data and set the id
            ret.setMetaData(new ArrayMetaData(device.getInfo()));
            ret.setId(id);
            // The stored array name is a fallback. It is replaced by the service's name when a
            // service exists.
            ret.setName(device.getInfo().getArrayName());

            HardwareManagementService service
                = device.getService(HardwareManagementService.class);
            // A device without a management service has metadata and the unknown status only, with
            // no WWN, controllers or model.
            if (service == null) {
                ret.setStatus(StorageSystemStatus.unknown);
                return ret;
            }

            ret.setWwn(service.getWwn());
            // The live name from the service replaces the stored name set above.
            ret.setName(service.getName());
            ret.setStatus(service.getStatus());
            ret.setPasswordStatus(device.getPasswordStatus());
            ret.setControllers(service.getControllers());
            ret.setModel(service.getModel());

            // the array type lives on the ports - use the first port whose type is not empty
            List<HbaPort> ports = service.getStoragePorts();
            // The type is taken from the first port whose type string is not empty. The type stays
            // unset when no port has one.
            for (HbaPort port : ports) {
                String type = port.getTypeString();
                if (type.isEmpty() == false) {
                    ret.setType(type);
                    break;
                }
            }

            return ret;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    @Override
    public void addPerspective(String clientUuid, String name, List<Rule> rules)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // A perspective is a folder created directly under "__root__" together with its rules.
            // No event is sent if the manager returns null.
            Folder f = mgr.addFolder("__root__", name, rules);
            if (f != null) {
                eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMPerspectiveAddedEvent(f.getFolderId()));
            }
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
                makeUserLogEntry("Create", clientUuid, "Add Perspective " + name, msg, success);
        }
    }

    @Override
    public void removePerspective(String clientUuid, String perspectiveId)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        String name = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // The name is read before removal so that the audit text can still name the
            // perspective.
            Folder perspective = mgr.getFolder(perspectiveId);
            if (perspective != null) {
                name = perspective.getName();
            }
            // Perspectives are removed the same way as folders.
            mgr.removeFolder(perspectiveId);
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMPerspectiveDeletedEvent(perspectiveId));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Delete", clientUuid, "Remove Perspective " + name, msg, success);
        }
    }

    @Override
    public void editPerspective(String clientUuid, String perspectiveId, String newName, List<Rule> newRules)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            Folder folder = mgr.getFolder(perspectiveId);
            if (folder != null) {
                folder.setName(newName);
                List<Rule> oldRules = mgr.getFolderRules(perspectiveId);
                // compareRules gives false when either list is null, so a missing old rule list
                // always counts as changed and the new rules are stored.
                boolean rulesChanged = !compareRules(oldRules, newRules);
                if (rulesChanged == true) {
                    // we save the rules back to the model so that change takes affect.
                    mgr.setFolderRules(perspectiveId, newRules);
                }
                mgr.saveArrayData();
                // The rulesChanged flag tells listening clients whether to reload the
                // perspective's members or only its name.
                eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMPerspectiveChangedEvent(perspectiveId, folder.getName(), newName, rulesChanged));
            }
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", clientUuid, "Modify Perspective " + newName, msg, success);
        }
    }

    /**
     * Order matters. [A,B] and [B,A] do not match, and if either list is null the result is false.
     */
    private boolean compareRules(List<Rule> rules1, List<Rule> rules2) {
        boolean ret = ((rules1 != null) && (rules2 != null));
        if (ret) {
            // A size mismatch makes the result false, and the loop does not run because its
            // condition checks the result.
            ret = (rules1.size() == rules2.size());
            // having gotten this far, we will assume success untill we find failure!
            for (int i = 0; (i < rules1.size()) && ret; i++) {
                // if they compare ok then we have not yet found a failure
                ret = rules1.get(i).equals(rules2.get(i));
            }
        }
        return ret;
    }

    @Override
    public void deleteTagKey(String clientUuid, String tagKey)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // Removing the key is left to the manager, which handles any values that depend on it.
            mgr.removeTagKey(tagKey);
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMTagDeletedEvent(tagKey));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Delete", clientUuid, "Delete tag key " + tagKey, msg, success);
        }
    }

    @Override
    public void deleteTagValue(String clientUuid, String tagKey, String tagValue)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.removeTagValue(tagKey, tagValue);
            // One changed-event type covers value add, rename and delete. The set method called on
            // it records which one happened.
            SMTagChangedEvent event = new SMTagChangedEvent(tagKey);
            event.setValueDeleted();
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, event);
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Delete", clientUuid, "Delete tag value " + tagValue + " of tag key " + tagKey, msg, success);
        }
    }

    @Override
    public void renameTagKey(String clientUuid, String tagKey, String tagNewKey)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // The event carries both the old and the new key, so clients can rename their copies.
            mgr.renameTagKey(tagKey, tagNewKey);
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMTagChangedEvent(tagKey, tagNewKey));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", clientUuid, "Rename tag key from " + tagKey + " to " + tagNewKey, msg, success);
        }
    }

    @Override
    public void renameTagValue(String clientUuid, String tagKey, String tagValue, String tagNewValue)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.renameTagValue(tagKey, tagValue, tagNewValue);
            SMTagChangedEvent event = new SMTagChangedEvent(tagKey);
            // Only the key is in the event, so clients reload that key's values.
            event.setValueChanged();
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, event);
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", clientUuid, "Rename tag key " + tagKey + " value " + tagValue + " to " + tagNewValue, msg, success);
        }
    }

    @Override
    public void addTagKey(String clientUuid, String tagKey)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            // The key starts with no values. addTagValue fills them in.
            mgr.addTagKey(tagKey);
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, new SMTagAddedEvent(tagKey));
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Create", clientUuid, "Add tag key " + tagKey, msg, success);
        }
    }

    @Override
    public void addTagValue(String clientUuid, String tagKey, String tagValue)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            StorageDeviceManager mgr = getMgr();
            mgr.addTagValue(tagKey, tagValue);
            SMTagChangedEvent event = new SMTagChangedEvent(tagKey);
            // Like the other value changes, the event names only the key.
            event.setValueAdded();
            eventManager.addEvent(this.getThreadLocalRequest(), clientUuid, event);
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Create", clientUuid, "Add tag key " + tagKey + " value " + tagValue, msg, success);
        }
    }

    @Override
    public List<PerspectiveTreeData> getPerspectives()
        throws SanModelException {
        try {
            doValidUserCheck();
            List<PerspectiveTreeData> perspectives = new ArrayList<>();
            StorageDeviceManager mgr = getMgr();
            Collection<Folder> folders = mgr.listFolders(); // get all folders
            for (Folder f : folders) {
                // get rules only if this is a perspective
                if (f.getParentFolderId().equals("__root__")) {
                    PerspectiveTreeData p;
                    List<Rule> rules = mgr.getFolderRules(f.getFolderId());
                    if (rules != null) {
                        // go through attr to see if we need to update it
                        for (Rule r : rules) {
                            // Null rule values become "*" here, as they do in getTreeData, so the
                            // client never gets a null value.
                            if (r.getValue() == null) {
                                r.setValue("*");
                            }
                        }
                        p = new PerspectiveTreeData(f.getName(), f.getFolderId(), rules);
                    } else {
                        p = new PerspectiveTreeData(f.getName(), f.getFolderId());
                    }
                    perspectives.add(p);
                }
            }
            return perspectives;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    @Override
    public ArrayInfo getArrayInfo(String id)
        throws SanModelException {
        try {
            doValidUserCheck();
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(id);
            // Unlike getArrayDetails, an unknown id is an error here. Its message is localized by
            // the catch below.
            if (device == null) {
                throw new UnknownSanObjectException("Unknown array " + id);
            }
            // The conversion may mark the device offline as a side effect when querying its
            // service fails.
            return convertDeviceToInfo(device);
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }

    /**
     *
     * @param device the model data holder for the storage device
     * @return a new Array Info to be used by the user interface for this specific array
     * @throws SanModelException
     */
    private ArrayInfo convertDeviceToInfo(final StorageDevice device)
        throws SanModelException {
        // create a new array info from the existing device data
        ArrayInfo ai = new ArrayInfo(device.getInfo());

        // The manager supplies the list of suppressed features, which are removed from what the
        // array reports.
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();

        // see if the device is online
        if (device.isOnline()) {
            // Any failure while querying an online device, including a missing service, marks the
            // device offline in the model and reports offline status.
            try {
                HardwareManagementService service
                    = device.getService(HardwareManagementService.class);

                List<PremiumFeatureType> supportedFeatureList = service.getSupportedFeatures();
                // A feature is shown only when the array supports it and it is not suppressed.
                Set<PremiumFeatureType> suppressedFeatures = mgr.getSuppressedFeatures();
                for (PremiumFeatureType f : supportedFeatureList) {
                    // if the feature is supported and legal then add it to the final list
                    if (!suppressedFeatures.contains(f)) {
                        ai.addFeature(f);
                    }
                }

                ai.setName(service.getName());
                ai.setStatus(service.getStatus());
                ai.setOnline(true);
                // The stored password is checked live against the array on each call.
                ai.setPasswordValid(device.verifyPassword());
            } catch (Throwable t) {
                // mark the storage device as offline
                device.setOnline(false);
                ai.setStatus(StorageSystemStatus.offline);
            }
        } else {
            // Known but unsupported devices get their own status, so the client can tell them
            // apart from devices that cannot be reached.
            if (device.isKnownButNotSupported()) {
                ai.setStatus(StorageSystemStatus.notsupported);
            } else {
                ai.setStatus(StorageSystemStatus.offline);
            }

            // device is not online - use already known info - set the string for array name
            String rawUrl = (device.getInfo().getUrls().size() > 0) ? device.getInfo().getUrls().get(0)
                : "<" + ArrayMgmtResourceBundle.getBundle(this.localePerCall.get()).getString("ArrayDataServiceImpl_Unknown").toLowerCase() + ">";
            // A device with no name shows the localized unknown word followed by its first URL in
            // parentheses. With no URL, the lower-case unknown word in angle brackets takes the
            // URL's place.
            String name = (device.getName() == null)
                ? (ArrayMgmtResourceBundle.getBundle(this.localePerCall.get()).getString("ArrayDataServiceImpl_Unknown") + "(" + rawUrl + ")")
                : device.getName();
            ai.setName(name);
        }
        return ai;
    }

    @Override
    public DiscoverArrayData discoverArrays(String clientUid, String startIP, String endIP)
        throws SanModelException {
        boolean success = false;
        // ret is created before the try block so that the finally block can count its discovered
        // arrays.
        DiscoverArrayData ret = new DiscoverArrayData();
        String msg = "";
        try {
            doAdminCheck();
            List<String> unknownIPList = new ArrayList<>();

            DiscoveryPortScanner scanner = null;
            DiscoverArraysReq ml = new DiscoverArraysReq();
            // The request is registered under the client id before scanning starts, so a
            // cancelDiscoverArrays call on another thread can find it and stop the scan or the
            // worker.
            discoveryMap.put(clientUid, ml);

            try {
                // create the scanner for the given address range and scan it
                InetV4AddrRangeIterator ipAddrRange = new InetV4AddrRangeIterator(startIP, endIP);
                scanner = new DiscoveryPortScanner(ipAddrRange);
                ml.setScanner(scanner);
                // The scan runs on this request thread and returns when the whole range is done or
                // the scanner is closed.
                scanner.run();
                // These addresses answered the scan. An IOException leaves the list empty, so the
                // worker then gets an empty list.
                unknownIPList = scanner.getAddresses();
            } catch (IOException ex) {
                debugLog.log(Level.WARNING, ex.getMessage());
            } finally {
                // The scanner is closed on every path. A close exception is logged only, so the
                // discovery result is not lost.
                if (scanner != null) {
                    try {
                        scanner.close();
                    } catch (Exception ex2) {
                        // don't need to do anything here - we are exiting the function anyway
                        debugLog.log(Level.INFO, ex2.getMessage());
                    }
                }
            }

            StorageDeviceManager mgr = StorageDeviceManager.getInstance();

            // A cancel that arrives during the scan skips the device worker and returns no
            // discovered arrays. Known arrays are still returned.
            if (ml.isCancelled()) {
                // return an empty list
                ret.setDiscoveredArrays(new ArrayMetaData[0]);
            } else {
                DiscoverDevicesWorker discWorker = mgr.getDiscoveryWorker();
                ml.setDiscoveryWorker(discWorker);
                // The worker is stored in the request first, so a cancel during device discovery
                // can stop it.
                List<ArrayMetaData> devData = discWorker.discoverDevices(unknownIPList, false);

                ArrayMetaData[] discoveredArrayData = devData.toArray(new ArrayMetaData[devData.size()]);

                ret.setDiscoveredArrays(discoveredArrayData);
            }

            // get the existing array meta data from the storage device mgr and return it as well (this field is non-null if cancelled)
            List<ArrayMetaData> knownArrayData = new ArrayList<>();
            Collection<StorageDevice> devList = mgr.listDevice();
            for (StorageDevice d : devList) {
                ArrayMetaData md = d.getInfo();
                // A missing WWN is filled from the live service into the stored metadata object.
                // The client can then match discovered arrays against known ones.
                if (md.getArrayWwn() == null) {
                    HardwareManagementService service
                        = d.getService(HardwareManagementService.class);
                    if (service != null) {
                        md.setArrayWwn(service.getWwn());
                    }
                }
                knownArrayData.add(md);
            }
            ArrayMetaData[] knownArrays = knownArrayData.toArray(new ArrayMetaData[knownArrayData.size()]);
            ret.setKnownArrays(knownArrays);
            success = true;
            return ret;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            try {
                // The entry is removed on every exit, so a later cancel for this client finds
                // nothing and does nothing.
                discoveryMap.remove(clientUid);
            } catch (Exception ex) {
                // we are just trying to clean up here
                debugLog.log(Level.WARNING, ex.getMessage());
            }

                // The count is used in the audit text, with the singular word when exactly one
                // array was found.
                int discoveredCount = ret.getDiscoveredArrays().length;
                makeUserLogEntry("Status", clientUid, "Discover " + resource.getString("arrays") +
                    " discovered " + discoveredCount + " " + ((discoveredCount == 1) ? resource.getString("array").toLowerCase() :
                    resource.getString("arrays").toLowerCase()),  msg, success);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dalritra.aa.arraymgt.client.ArrayDataService#cancelDiscoverArrays(java.lang.String)
     *
     * This function is used to cancel a discovery that was started by the
     * above function. It looks up the running request in the discovery map.
     */
    @Override
    public void cancelDiscoverArrays(String clientId)
        throws SanModelException {
        boolean success = false;
        String msg = "";
        try {
            doAdminCheck();
            // No entry means no discovery is running for this client. That is treated as success.
            DiscoverArraysReq devReq = discoveryMap.get(clientId);
            if (devReq != null) {
                // The flag is set first, so discoverArrays skips the worker even when the scanner
                // close below fails.
                devReq.setCancelled();

                // to speed the process up, we are going to go ahead and try to cancel both the scanner and the worker if they are available
                try {
                    // The scanner range is cleared and the scanner closed, which makes a scan in
                    // progress in discoverArrays return early.
                    DiscoveryPortScanner scanner = devReq.getScanner();
                    if (scanner != null) {
                        // set range to null so that any subsequent calls do nothing
                        scanner.setRange(null);
                        // close it to interrupt the thread.
                        scanner.close();
                    }
                } catch (Exception ex1) {
                    debugLog.log(Level.WARNING, ex1.getMessage());
                }

                // The worker is present only once discovery has moved past the port scan.
                DiscoverDevicesWorker worker = devReq.getDiscoveryWorker();
                if (worker != null) {
                    worker.cancelDiscovery();
                }
            } else {
                // it is not in the list - that's ok.
            }
            success = true;
        } catch (SanModelException ame) {
            msg = MsgFormatter.format(ame);
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        } catch (Throwable t) {
            msg = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
                makeUserLogEntry("Status", clientId, "Cancel Discover " + resource.getString("arrays"), msg, success);
        }
    }

    @Override
    public Map<String, List<ModelEvent>> getEvents(Map<String, Long> deviceReqMap)
        throws SanModelException {

        try {
            doValidUserCheck();
            // this is the hash map that will hold the events
            Map<String, List<ModelEvent>> eventsMap = new HashMap<>();
            // for each device id in the bundle
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            // The keys are device ids and the values are the last event id the client has seen.
            // Events are fetched per device from that id.
            for (String deviceId : deviceReqMap.keySet()) {
                // get the device's event list
                StorageDevice device = mgr.getDevice(deviceId);
                if (device != null) {
                    // The value is unboxed here, so every id in the request must map to a number.
                    long eventId = deviceReqMap.get(deviceId);
                    List<ModelEvent> events = device.getModelEvents(eventId);
                    // Known devices with no new events are left out. Unknown ids get an empty list
                    // below, so the client can tell the two apart.
                    if ((events != null) && (events.size() != 0)) {
                        eventsMap.put(deviceId, events);
                    }
                } else {
                    // unknown device - return an empty list
                    eventsMap.put(deviceId, new ArrayList<ModelEvent>());
                }
            }

            // return it
            return eventsMap;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }


    @Override
    public List<SMEvent> getConfigurationEvents(long lastEventId)
        throws SanModelException {

        try {
            doValidUserCheck();
            // this is the list that will hold the events
            List<SMEvent> eventsToReturn;

            // The request is passed so the event manager can select this caller's events after
            // lastEventId.
            HttpServletRequest hsr = this.getThreadLocalRequest();
            // call event manager to get latest configuration changes
            eventsToReturn = eventManager.getLatestEvents(hsr, lastEventId);

            // return it
            return eventsToReturn;
        } catch (SanModelException ame) {
            ame.setMessage(MsgFormatter.format(this.localePerCall.get(), ame));
            throw ame; // just rethrow
        }
    }


    /**
     * Parses a locale stored as "lang", "lang_COUNTRY" or "lang_COUNTRY_VARIANT". For example,
     * "fr_CA" gives French Canada.
     */
    private Locale getLocale(String localeStr) {
        Locale l = Locale.US;  // default
        // split never returns an empty array for a non-empty string, so the first branch is a
        // fallback.
        String[] tokens = localeStr.split("_");
        if (tokens.length == 0) {
            l = Locale.US; // unexpected - fall back to default
        } else if (tokens.length == 1) {
            l = new Locale(tokens[0]);
        } else if (tokens.length == 2) {
            l = new Locale(tokens[0], tokens[1]);
        } else if (tokens.length <= 3) {
            l = new Locale(tokens[0], tokens[1], tokens[2]);
        }

        return l;
    }

}
