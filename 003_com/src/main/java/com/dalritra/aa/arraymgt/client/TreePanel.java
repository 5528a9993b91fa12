/*
 * Shows the storage arrays as a stack of collapsible "perspective" trees and keeps them in step
 * with the server. Each refresh asks the async service for the tree under the "__root__" id.
 * generateDisplay then rebuilds one stack section per top-level folder, with the all-arrays folder
 * always placed first. That same rebuild also refills knownArrays and registers every array with
 * the mediator for status monitoring. A refresh starts at construction, on configuration events,
 * after a successful drop-move, and 1.5 seconds after an array's status changes. After each
 * rebuild, the previously open section is reopened and its expanded and selected items are copied
 * over by id from the old tree items. Listeners given to the add methods are kept in lists and
 * attached again to every newly built tree.
 */
package com.dalritra.aa.arraymgt.client;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.DragEndEvent;
import com.allen_sauer.gwt.dnd.client.DragHandler;
import com.allen_sauer.gwt.dnd.client.DragStartEvent;
import com.allen_sauer.gwt.dnd.client.VetoDragException;
import com.allen_sauer.gwt.dnd.client.drop.AbstractDropController;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ResourcePrototype;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.storage.client.Storage;
import com.google.gwt.user.cellview.client.TreeNode;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.StackLayoutPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.AllArrayTreeData;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.RootTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.arraymgt.events.SMDeviceAddedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMTagChangedEvent;
import com.dalritra.aa.gwt.common.ui.DCSelectionEvent;
import com.dalritra.aa.gwt.common.ui.DCSelectionEventHandler;
import com.dalritra.aa.gwt.common.ui.DCSelectionTree;
import com.dalritra.aa.gwt.common.ui.DndTreeItem;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.aa.gwt.common.ui.TreeDragController;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.ModelEventListener;
import com.dalritra.devicemgt.events.StorageSystemStatusChangeEvent;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Composite whose only child is a dock panel holding the stack of perspectives; all the tree state
 * below is replaced on every rebuild, so outside code should reach the trees only through the
 * add-handler methods and events.
 */
public class TreePanel extends Composite  {

    /**
     * Sizes in this dock, like the 2.5 header height used for stack sections, are in EM units.
     */
    private DockLayoutPanel main = new DockLayoutPanel(Style.Unit.EM);
    protected final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
    boolean rootSelected = false;

    // These data structures contain all the tree data currently loaded

    // storage for the tree's selection listeners
    List<SelectionHandler<TreeItem>> treeSelectionHandlers = new ArrayList<SelectionHandler<TreeItem>>();
    /**
     * Kept so generatePerspective can attach each handler to trees built by later refreshes, not
     * only to the trees present when it was added.
     */
    List<DCSelectionEventHandler<TreeItem>> treeDCSelectionHandlers = new ArrayList<DCSelectionEventHandler<TreeItem>>();
    // storage for the perspective selection listeners
    List<SelectionHandler<TreeItem>> perspectiveSelectionHandlers = new ArrayList<SelectionHandler<TreeItem>>();
    // storage for the reselection handlers
    List<ReselectionEventHandler> reelectionHandlers = new ArrayList<ReselectionEventHandler>();

    /**
     * perspectiveTrees, treeRoots and perspectiveList are parallel lists: index i of each refers
     * to the same stack section, and index 0 holds the all-arrays perspective when one exists.
     */
    protected List<DCSelectionTree> perspectiveTrees = null;
    protected List<TreeItem> treeRoots = null;
    protected List<FolderTreeData> perspectiveList = null;
    /**
     * Keyed by device id; generateDisplay replaces the whole map when it rebuilds the all-arrays
     * perspective, while setArrayList only adds or overwrites entries.
     */
    protected Map<String, StorageDeviceTreeData> knownArrays = new HashMap<String, StorageDeviceTreeData>();
    /**
     * Cache for getArrayInfos; null means it must be rebuilt from knownArrays.
     */
    protected List<ArrayInfo> arrayInfos = null;
    
    /**
     * Created and registered once in onLoadDone; null means no model listener is registered yet.
     */
    ModelEventListener modelEventListener = null;
    
    ArrayMgtUIMediator uim; 
    String clientUuid;
    
    /**
     * Both flags are read by copyTreeStatus during the next generateDisplay and cleared at its
     * end, so they affect exactly one rebuild.
     */
    private boolean sendFolderSelectEvent = false;
    private boolean sendReselectionEvent = false;
    
    public TreePanel() {
        super();
        initWidget(main);

        // Both helpers return null when the browser lacks the feature.
        storage = Storage.getLocalStorageIfSupported();
        canvas = Canvas.createIfSupported();

        // Pre-renders the three status icons to HTML strings once, for use by TreeDataListCell;
        // the cast assumes each named resource is an image.
        Resources resources = Resources.INSTANCE;
        ResourcePrototype proto = resources.getResource("status_array_needsattn");
        ImageResource res = (ImageResource) proto;
        AbstractImagePrototype iconProto = AbstractImagePrototype.create(res);
        attnIconHtml = iconProto.getHTML();

        proto = resources.getResource("status_array_optimal");
        res = (ImageResource) proto;
        iconProto = AbstractImagePrototype.create(res);
        optimalIconHtml = iconProto.getHTML();

        proto = resources.getResource("status_array_offline");
        res = (ImageResource) proto;
        iconProto = AbstractImagePrototype.create(res);
        unknownIconHtml = iconProto.getHTML();

        // The mediator singleton supplies configuration events, array monitoring and model event
        // delivery.
        uim = ArrayMgtUIMediator.getInstance();
        clientUuid = uim.getClientUuid();

        stackPanel = new StackLayoutPanel(Style.Unit.EM);
        stackPanel.addSelectionHandler(new SelectionHandler<Integer>() {

            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // The stack index maps directly to perspectiveList because both are filled in the
                // same order; an index outside the list fires nothing.
                if ((perspectiveList != null) && (event.getSelectedItem() < perspectiveList.size())) {
                    FolderTreeData data = perspectiveList.get(event.getSelectedItem());
                    // Only listeners registered through addPerspectiveSelectionHandler hear this,
                    // since the event goes on the private perspective bus.
                    perspectiveEventBus.fireEventFromSource(new PerspectiveSelectionEvent(data), this);
                }
            }
        });
        // The stack panel is the only widget in the dock, so it fills the whole composite.
        main.add(stackPanel);

        // get notified about configuration changes
        uim.addSMEventHandler( new SMEventHandler() {
            @Override
            public void configChange(SMEvent event) {
                // Runs for every configuration event the mediator broadcasts, including those not
                // aimed at a tree shown here.
                handleConfigurationChange(event);
            }
        });

        // build trees, root nodes, and tree data for perspectives
        handleRefresh();
    }

    StackLayoutPanel stackPanel;

    String attnIconHtml;
    String optimalIconHtml;
    String unknownIconHtml;


    /**
     * A tag change that only added a value skips the refresh; any other event refreshes. A
     * device-added event also sets sendFolderSelectEvent, so when the rebuild restores a selected
     * folder, that selection fires tree selection events. A deletion is handled like an unknown
     * event, by a plain refresh.
     */
    private void handleConfigurationChange(SMEvent event) {
        boolean needsRefresh=true;
        if(event instanceof SMTagChangedEvent) {
            // if the change was a value added then we don't need to refresh;
            // refresh on delete b/c we may be effected
            SMTagChangedEvent tagChg = (SMTagChangedEvent)event;
            if(tagChg.hasValueAdded()) {
                needsRefresh = false;
            }
        } else if(event instanceof SMDeviceAddedEvent) {
            // Consumed by copyTreeStatus in the coming rebuild, which then re-fires selection for
            // a restored folder item.
            sendFolderSelectEvent=true;
        } else if(event instanceof SMDeviceDeletedEvent) {
            // needsRefresh is true
        }
        if(needsRefresh) {
            handleRefresh();
        }
    }

    public List<ArrayInfo> getArrayInfos() {

        // Built lazily from knownArrays and cached. setArrayList or a tree reload sets it back to null so the next
        // call rebuilds it.
        if(arrayInfos==null) {
            arrayInfos = new ArrayList<ArrayInfo>();
            for(StorageDeviceTreeData d : knownArrays.values()) {
                // Each entry is built fresh from the device metadata, with the tree status
                // converted to a StorageSystemStatus; list order follows HashMap iteration and is
                // not defined.
                ArrayInfo info = new ArrayInfo(d.getMetaData());
                info.setStatus(StorageSystemStatus.convertMetaStatus(d.getStatus()));
                arrayInfos.add(info);
            }
        }
        return arrayInfos;
    }

    private void handleAddArrayEvent() {

        TreePanel.this.getService().getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {

            @Override
            public void onFailure(Throwable caught) {
                TreePanel.this.handleError(resource.TreePanel_7(), caught);
            }

            @Override
            public void onSuccess(List<StorageDeviceTreeData> result) {
                setArrayList(result);
            }
        });
    }

    /**
     * Adds or replaces entries by id; later items with the same id win, and nothing is removed.
     * Clearing arrayInfos makes the next getArrayInfos reflect the merge.
     */
    protected void setArrayList(List<StorageDeviceTreeData> dlist) {

        for(StorageDeviceTreeData d : dlist) {
            knownArrays.put(d.getId(), d);
        }
        arrayInfos = null;
    }

    /**
     * Orders by name ignoring case; if either item or either name is null, the pair compares as
     * equal.
     */
    private Comparator<TreeData> treeDataComparator = new Comparator<TreeData> () {
        public int compare(TreeData arg0, TreeData arg1) {
            if(arg0!=null && arg0.getName()!=null && arg1!=null && arg1.getName()!=null) {
                return arg0.getName().compareToIgnoreCase(arg1.getName());
            }
            return 0;
        }
    };

    /**
     * Depth-first, parent before children, stopping at the first item whose TreeData id equals the
     * given id. It returns null when no item matches. The id must not be null, and every visited
     * item must carry a TreeData user object.
     */
    protected TreeItem findTreeItemById(String id, TreeItem tree)  {

        TreeItem found = null;
        TreeData data = (TreeData) tree.getUserObject();
        if(id.equals(data.getId())) {
            found = tree;
        } else {
            for(int i=0; i<tree.getChildCount() && found==null; i++) {
                TreeItem child = tree.getChild(i);
                found = findTreeItemById(id, child);
            }
        }
        return found;
    }


    /**
     * The flag makes every selection restored by the coming rebuild fire tree selection events;
     * generateDisplay clears it again when done.
     */
    public void handleRefresh(boolean sendReselectionEvents) {
        sendReselectionEvent=sendReselectionEvents;
        handleRefresh();
    }

    /**
     * Loads from the root asynchronously; on success the whole display is rebuilt. On failure only
     * an error dialog is shown and the current trees stay as they were.
     */
    public void handleRefresh() {
        loadTreeData(new TreeLoadListener() {

            @Override
            public void loadSuccessful(TreeData root) {
                generateDisplay(root);
            }

            @Override
            public void loadFailed(Throwable e) {
                ErrorDialog.showError(resource.TreePanel_8(), e.getLocalizedMessage(),null);
            }
        });
    }

    /**
     * Rebuilds every stack section from a freshly loaded root, then restores which section was
     * open and that section's expanded and selected items. Only a RootTreeData root produces
     * sections; any other root leaves the stack empty.
     */
    protected void generateDisplay(TreeData rootData) {
        // Read before stackPanel.clear() so the old open section can be matched by id after the
        // rebuild.
        int openPerspectiveIdx = stackPanel.getVisibleIndex();

        // The old lists are kept only so the previous open section and its item state can be
        // copied into the new trees.
        List<FolderTreeData> oldPerspectiveList = perspectiveList;
        List<DCSelectionTree> oldPerpectiveTrees = perspectiveTrees;
        List<TreeItem> oldTreeRoots = treeRoots;

        perspectiveTrees = new ArrayList<DCSelectionTree>();
        perspectiveList = new ArrayList<FolderTreeData>();
        treeRoots = new ArrayList<TreeItem>();

        stackPanel.clear();
        if(rootData instanceof RootTreeData) {
            // create lists of perspective roots for trees
            List<TreeData> children = ((RootTreeData) rootData).getChildren();
            for(TreeData child : children) {
                if(child instanceof FolderTreeData) {
                    // The flag tells generatePerspective to put the tree at index 0 of its lists,
                    // keeping them parallel with perspectiveList.
                    Widget perspectiveContents = generatePerspective((FolderTreeData)child, (child instanceof AllArrayTreeData) ? true : false);
                    int devCount = ((FolderTreeData)child).getStorageDeviceCount();
                    // For a folder named "Site A" holding 3 devices the header reads "Site A (3)";
                    // the name is HTML-escaped because it is rendered as HTML.
                    HTML perspectiveLabel = new HTML(escapeName(child.getName()) + " (" + devCount + ")");
                    perspectiveLabel.setStylePrimaryName("OrganizationStackPanelLabel");

                    if(child instanceof AllArrayTreeData) {
                        // The all-arrays section is inserted at position 0 with a 2.5 EM header,
                        // and its data goes to the front of perspectiveList to match.
                        stackPanel.insert(perspectiveContents, perspectiveLabel, 2.5, 0);
                        perspectiveList.add(0, (FolderTreeData)child);

                        // reset the list of known arrays since we either have a FULL load or a FULL update
                        knownArrays = new HashMap<String, StorageDeviceTreeData>();
                        // Walks the whole all-arrays subtree, so only arrays under that
                        // perspective reach knownArrays and get monitored.
                        monitorArrays(child);
                        arrayInfos = null;
                    } else {
                        stackPanel.add(perspectiveContents, perspectiveLabel, 2.5);
                        perspectiveList.add((FolderTreeData) child);
                    }
                    // Every section header shares one click handler, which works out which section
                    // is open from the stack itself.
                    Widget w = stackPanel.getHeaderWidget(perspectiveContents);
                    w.addDomHandler(perspectiveClickHandler, ClickEvent.getType());
                } else {
                    // Non-folder children get no section and are only logged.
                    System.out.println("TreePanel Error - Received non folder/perspective child node under root node: '" +  child.getName() + "'");
                }
            }
        } else if(rootData instanceof FolderTreeData && rootData.getParentId().equals("__root__")) {
            // single node that represents a perspective
            // TO-DO: need to finish code for processing single root perspective data
        }

        // recreate the tree data based on the tree items stored here
        boolean foundOpenPerspective = false;
        // Restoring needs a previous display; on the first load this block is skipped and the
        // fallback below opens section 0.
        if(oldPerspectiveList!=null && oldPerspectiveList.size()>0) {
            // The old open index is looked up in the old list, because sections may have been
            // added, removed or reordered since.
            FolderTreeData openPerspective = oldPerspectiveList.get( openPerspectiveIdx);
            for(int i=0; i<perspectiveList.size(); i++) {
                FolderTreeData ftd = perspectiveList.get(i);
                if(ftd.getId().equals(openPerspective.getId())) {
                    // Passing false shows the section without firing a stack selection event, so
                    // no PerspectiveSelectionEvent is sent for a section that was already open.
                    stackPanel.showWidget(i, false);
                    // Copies expansion and selection from the old root at the old index into the
                    // new root at the matching new index.
                    boolean selectionOccurred = copyTreeStatus(oldTreeRoots.get(openPerspectiveIdx), treeRoots.get(i), perspectiveTrees.get(i));
                    if(!selectionOccurred) {
                        // A null ReselectionEvent tells listeners that nothing in the reopened
                        // section is selected any more.
                        reselectionEventBus.fireEventFromSource(new ReselectionEvent(null), this);
                    }
                    perspectiveTrees.get(i).ensureSelectedItemVisible();
                    foundOpenPerspective = true;
                    break;
                }
            }
        }

        // if nothing was open before, open the first perspective in the list
        if(!foundOpenPerspective && stackPanel.getWidgetCount()>0) {
            // Also reached when the previously open perspective no longer exists. With fireEvents
            // true, the stack's own selection handler also runs for section 0.
            stackPanel.showWidget(0, true);
            perspectiveEventBus.fireEventFromSource(new PerspectiveSelectionEvent(perspectiveList.get(0)), this);
        }

        // Reset here so the flags only influence the restore in this rebuild.
        sendFolderSelectEvent=false;
        sendReselectionEvent=false;
    }

    /**
     * Builds one perspective section: a DCSelectionTree holding a single top item for the folder,
     * placed in an AbsolutePanel inside a bordered ScrollPanel. The tree and its top item are
     * added to perspectiveTrees and treeRoots, at the front when firstInLists is true, otherwise
     * at the end. It returns the scroller, which becomes the stack section's content.
     */
    protected Widget generatePerspective(FolderTreeData perspectiveRoot, boolean firstInLists) {

       boolean supportDnD=false;
        TreeDragController treeDragController = null;

        MainTreeModel treeModel = new MainTreeModel();
        DCSelectionTree perspectiveTree = new DCSelectionTree();
        HTML htmlLabel = new HTML(escapeName(perspectiveRoot.getName()));

        perspectiveTree.addDCSelectionHandler(new DCSelectionEventHandler<TreeItem>() {

            @Override
            public void onDCSelection(DCSelectionEvent<TreeItem> event) {
                TreeData td = (TreeData) event.getSelectedItem().getUserObject();
            }
        });

        perspectiveTree.addSelectionHandler(new SelectionHandler<TreeItem>() {

            @Override
            public void onSelection(SelectionEvent<TreeItem> event) {
                TreeData td = (TreeData) event.getSelectedItem().getUserObject();
            }
        });
        // The tree fills the AbsolutePanel, and the ScrollPanel around it supplies the scrolling.
        perspectiveTree.setSize("100%", "100%");
        AbsolutePanel treePanel = new AbsolutePanel();
        treePanel.add(perspectiveTree);
        // perspectiveTree may want to be the thing that's scrollable .... in which case, this is not needed
        ScrollPanel treeScroller = new ScrollPanel(treePanel);
        treeScroller.addStyleName("bordered");
        treeScroller.addStyleName("margin-4");
        treeScroller.addStyleName("margin-bottom-4");
        treeScroller.setSize("95%", "95%");
        
        if(supportDnD) {
            // create the drag support at the level of the AbsolutePanel, but the drop at the level of the tree
            treeDragController = new TreeDragController(treePanel, perspectiveTree);
            DragHandler dragHandler = new DragHandler() {

                @Override
                public void onDragStart(DragStartEvent event) {
                    for(Widget widget : event.getContext().selectedWidgets) {
                        widget.addStyleName("tree-dragable-dragging");
                    }
                }

                @Override
                public void onDragEnd(DragEndEvent event) {
                    for(Widget widget : event.getContext().selectedWidgets) {
                        widget.removeStyleName("tree-dragable-dragging");
                    }
                }


                @Override
                public void onPreviewDragEnd(DragEndEvent event) throws VetoDragException {
                }

                @Override
                public void onPreviewDragStart(DragStartEvent event) throws VetoDragException {
                }
            };
            treeDragController.addDragHandler(dragHandler);
        }
        // The top tree item stands for the perspective folder itself, so each perspective tree has
        // exactly one top-level item.
        TreeItem builtTreeItems = buildTreeItems(perspectiveRoot, perspectiveTree, treeDragController);
        perspectiveTree.addItem(builtTreeItems );

        // should we really be caching the tree data here? depends on if we can get it from the stack panel easily
        if(firstInLists) {
            // Index 0 matches the perspectiveList.add(0, ...) done for the all-arrays folder in
            // generateDisplay.
            perspectiveTrees.add(0, perspectiveTree);
            treeRoots.add(0, builtTreeItems);
        } else {
            perspectiveTrees.add(perspectiveTree);
            treeRoots.add(builtTreeItems);
        }

        // Re-attaches every handler added through addTreeSelectionHandler; the registrations are
        // not kept, so these handlers stay on the tree for its lifetime.
        for(SelectionHandler<TreeItem> handler : treeSelectionHandlers) {
            HandlerRegistration reg = perspectiveTree.addSelectionHandler(handler);
        }
        for(DCSelectionEventHandler<TreeItem> handler : treeDCSelectionHandlers) {
            HandlerRegistration reg = perspectiveTree.addDCSelectionHandler(handler);
        }

        return treeScroller;
    }

    /**
     * Builds the item for dataRoot and, for a folder, its children recursively. Devices come
     * first, then subfolders, and each group is sorted by name ignoring case. Children that are
     * neither devices nor folders are left out. For example, children [folder "Zeta", device "b1",
     * device "A2"] become A2, b1, Zeta.
     */
    protected TreeItem buildTreeItems(TreeData dataRoot, Tree tree, TreeDragController dragController) {

        TreeItem treeItem = createTreeItem(dataRoot, tree, dragController);

        if(dataRoot instanceof FolderTreeData) {

            List<TreeData> dataList = new ArrayList<TreeData>();
            // add the storage devices to the treenode first
            for(TreeData child : ((FolderTreeData)dataRoot).getChildren()) {
                if(child instanceof StorageDeviceTreeData) {
                    dataList.add(child);
                }
            }
            // Collections.sort is stable, so items whose names compare equal keep the order the
            // server sent.
            Collections.sort(dataList, treeDataComparator);
            for(TreeData entry : dataList) {
                TreeItem childItem = createTreeItem(entry, tree, dragController);
                treeItem.addItem(childItem);
            }

            // then add the sub-folders
            dataList = new ArrayList<TreeData>();
            for(TreeData child : ((FolderTreeData)dataRoot).getChildren()) {
                if(child instanceof FolderTreeData) {
                    dataList.add(child);
                }
            }
            Collections.sort(dataList, treeDataComparator);
            for(TreeData entry : dataList) {
                // Subfolders recurse so their own devices and folders are added beneath them;
                // devices are leaves built with createTreeItem.
                TreeItem childItem = buildTreeItems(entry, tree, dragController);
                treeItem.addItem(childItem);
            }
        }

        return treeItem;
    }

    /**
     * Makes one tree item whose label is an optional status icon followed by the escaped name.
     * With a drag controller, the item is a draggable DndTreeItem and folders also become drop
     * targets. Without one, it is a plain HTML label item.
     */
    protected TreeItem createTreeItem(TreeData data, Tree tree, TreeDragController dragController) {
        // we may want to use the 'render' method of the underlying cell renderer so that the icons on the hierarchy
        // have the same look and feel as the grid. this could be TREE specific or COMMON to both
        String htmlStr;

        // For resource tag "array" and status optimal the name is "status_array_optimal", matching
        // an icon loaded in the constructor; the status must not be null.
        String imgResourceName="status_"+data.getResourceTag()+"_"+data.getStatus().name();
        Resources resources = Resources.INSTANCE;
        ResourcePrototype proto = resources.getResource(imgResourceName);
        ImageResource res = (ImageResource) proto;
        // When the bundle has no resource of that name, the label is the escaped name alone.
        if(res!=null) {
            AbstractImagePrototype iconProto = AbstractImagePrototype.create(res);
            htmlStr = iconProto.getHTML() + " " + escapeName(data.getName());
        } else {
            htmlStr = escapeName(data.getName());
        }



        TreeItem item;
        if(dragController!=null) {
            item = new DndTreeItem(htmlStr);
            // Every item can be dragged, but only folder items get a drop controller, so only
            // folders accept drops.
            dragController.makeDraggable(item.getWidget());
            if(data instanceof FolderTreeData) {
                TreeItemDropController dropController = new TreeItemDropController(tree, (DndTreeItem)item);
                dragController.registerDropController(dropController);
            }
        } else {
            HTML label = new HTML(htmlStr);
            // The label font is set to 1 EM so it does not take the size of the surrounding tree
            // item.
            label.getElement().getStyle().setFontSize(1, Style.Unit.EM);
            item = new TreeItem(label);
        }
        // findTreeItemById, copyTreeStatus and the drop controller all read the TreeData back from
        // this user object.
        item.setUserObject(data);
        
        // this works to reset the font style INSIDE the item, and when put before 
        // the 'DOM.setStyleAttribute' works !!!!
        item.getElement().getStyle().clearFontSize();
        // change the display type for the TreeItem title element
        DOM.setStyleAttribute(((Element)item.getElement().getFirstChildElement()), "display", "block");
        
        return item;
    }

    private static String escapeName(String name) {
        return (name == null) ? null : SafeHtmlUtils.htmlEscape(name);
    }

    /**
     * Walks a folder subtree and records every device in knownArrays by id. A device not yet
     * monitored is registered with the mediator with -1L. A device that appears under several
     * folders is recorded only once, because the map key is its id.
     */
    protected void monitorArrays(TreeData item) {
        if(item instanceof FolderTreeData) {
            for(TreeData child : (((FolderTreeData)item).getChildren())) {
                if(child instanceof StorageDeviceTreeData) {
                    StorageDeviceTreeData storageDevice = (StorageDeviceTreeData)child;
                    knownArrays.put(storageDevice.getId(), storageDevice);
                    if(!uim.isArrayMonitored(storageDevice.getId())) {
                        uim.putArrayEntry(storageDevice.getId(),-1L);
                    }
                } else if(child instanceof FolderTreeData) {
                    monitorArrays((FolderTreeData)child);
                }
            }
        }
    }


    /**
     * Walks the old subtree. For each item, it finds the item with the same id anywhere under the
     * new root, copies its open state and, if the old item was selected, selects the new one and
     * fires a ReselectionEvent. It returns true when any old item in the subtree was selected.
     * Every lookup searches from the new root, so the cost grows with the product of the two tree
     * sizes.
     */
    protected boolean copyTreeStatus(TreeItem source, TreeItem destTreeRoot, Tree destTree) {
        boolean itemSelected = false;
        if(source!=null && destTreeRoot!=null) {
            // set the new widget's state
            TreeData data = (TreeData)source.getUserObject();
            TreeItem found = findTreeItemById(data.getId(), destTreeRoot);
            if(found!=null) {
                found.setState(source.getState());
                if(source.isSelected()) {
                    itemSelected=true;
                    // The selection fires tree selection events only when a reselection refresh
                    // was asked for, or when a device was just added and the restored item is a
                    // folder; otherwise the tree changes silently.
                    destTree.setSelectedItem(found, sendReselectionEvent || (sendFolderSelectEvent && found.getUserObject() instanceof FolderTreeData));            
                    reselectionEventBus.fireEventFromSource(new ReselectionEvent(found), this);
                }
            }
            for(int i=0; i<source.getChildCount(); i++) {
                TreeItem child = source.getChild(i);
                // The recursive call comes before ||, so every child is visited even after a
                // selection has already been found.
                itemSelected = copyTreeStatus(child, destTreeRoot, destTree) || itemSelected;
            }
        }
        return itemSelected;
    }

    public TreeData getSelection() {
        return null;
    }

    private TreeNode findTreeNodeFor(TreeNode loc, TreeData data) {

        TreeNode foundNode = null;
        TreeData treeData = (TreeData)loc.getValue();
        String locId = treeData.getId();
        if(locId.equals(data.getId())) {
            foundNode = loc;
        } else {
            for(int i=0; i<loc.getChildCount(); i++) {

            }
        }
        return foundNode;

    }

    private Map<String, Widget> dndSourceMap;
    
    public void addDndSource(String dndId, Widget source) {
        if(dndSupport) {
            dndSourceMap.put(dndId, source);
        }
    }
    public void removeDndSource(String dndId) {
        if(dndSupport) {
            dndSourceMap.remove(dndId);
        }
    }


    Storage storage;
    Canvas canvas;
    boolean dndSupport = false;
    /**
     * Non-null while a delayed refresh is scheduled; the timer sets it back to null when it runs.
     */
    Timer reloadTimer;
     Boolean timerLock = new Boolean(true);

    /**
     * GWT.create builds a new service proxy on each call.
     */
    public static ArrayDataServiceAsync getService() {
        return GWT.create(ArrayDataService.class);
    }

    /**
     * Callback pair used by loadTreeData; exactly one method is called for each load.
     */
    public abstract static class TreeLoadListener {
        public abstract void loadSuccessful(TreeData root);
        public abstract void loadFailed(Throwable caught);
    }
    
    /**
     * Stores the handler for trees built later and adds it to each current tree. The returned
     * registration belongs only to the last current tree, and is null when no trees exist yet.
     */
    public HandlerRegistration addTreeSelectionHandler(SelectionHandler<TreeItem> handler) {
        HandlerRegistration reg = null;
        treeSelectionHandlers.add(handler);
        if(perspectiveTrees != null) {
            for(DCSelectionTree t : perspectiveTrees) {
                reg = t.addSelectionHandler(handler);
            }
        }
        return reg;
    }

    /**
     * Same pattern as addTreeSelectionHandler, for double-click style DC selection events.
     */
    public HandlerRegistration addTreeDCSelectionHandler(DCSelectionEventHandler<TreeItem> handler) {
        HandlerRegistration reg = null;
        treeDCSelectionHandlers.add(handler);
        if(perspectiveTrees != null) {
            for(DCSelectionTree t : perspectiveTrees) {
                reg = t.addDCSelectionHandler(handler);
            }
        }
        return reg;
    }

    /**
     * Carries both PerspectiveSelectionEvent and PerspectiveClickEvent; handlers are told apart by
     * event type.
     */
    SimpleEventBus perspectiveEventBus = new SimpleEventBus();
    /**
     * Carries ReselectionEvents from copyTreeStatus and generateDisplay.
     */
    SimpleEventBus reselectionEventBus = new SimpleEventBus();
    

    public HandlerRegistration addPerspectiveSelectionHandler(PerspectiveSelectionEventHandler handler) {
        return perspectiveEventBus.addHandler(PerspectiveSelectionEvent.TYPE, handler);
    }

    public HandlerRegistration addPerspectiveClickHandler(PerspectiveClickEventHandler handler) {
        return perspectiveEventBus.addHandler(PerspectiveClickEvent.TYPE, handler);
    }    
    
    public HandlerRegistration addReselectionEventHandler(ReselectionEventHandler handler) {
        return reselectionEventBus.addHandler(ReselectionEvent.TYPE, handler);
    }

    /**
     * retrieve the treedata object for a given SelectionChangeEvent
     * it's possible this is a second-best way to retrieve this stuff for non-tree elements
     * where we want to deal with a more broad level object and the workings of the underlying data
     * structure
     * @param event
     */
    public TreeData getDataForChangeSelection(SelectionChangeEvent event) {
        // Assumes the event came from a SingleSelectionModel of TreeData; any other source fails
        // the cast.
        SingleSelectionModel<TreeData> selectionModel = (SingleSelectionModel<TreeData>) event.getSource();
        return selectionModel.getSelectedObject();
    }

    /**
     * Loads the full tree, devices included, starting at the root.
     */
    public void loadTreeData(final TreeLoadListener notified) {
        loadTreeData(null, false, notified);
     }

    /**
     * A null startingNode means the "__root__" id. foldersOnly picks the folder-only service call
     * instead of the full tree. The listener is always told of the outcome, but onLoadDone runs
     * only after a successful load.
     */
    public void loadTreeData(FolderTreeData startingNode, boolean foldersOnly, final TreeLoadListener notified) {

        AsyncCallback<TreeData> callback = new AsyncCallback<TreeData>() {

            @Override
            public void onFailure(Throwable caught) {
                notified.loadFailed(caught);
            }

            @Override
            public void onSuccess(TreeData result) {
                onLoadDone();
                notified.loadSuccessful(result);
            }
        };

        String startingNodeId;

        if(startingNode==null) {
            startingNodeId="__root__";
        } else {
            startingNodeId=startingNode.getId();
        }

        // TO-DO - this might want to use ids of perspectives as well ?? 
        if(!foldersOnly) {
            getService().getTree(startingNodeId, callback);
        } else {
            getService().getFolderTree(startingNodeId, callback);
        }
    }

    /**
     * The null check makes sure the model listener is registered and the event timer started only
     * once, on the first successful load; later loads do nothing here.
     */
    public void onLoadDone() {
        if(modelEventListener==null) {
            ArrayMgtUIMediator uim = ArrayMgtUIMediator.getInstance();
            modelEventListener = new ModelEventListener() {

                @Override
                public void handleEvents(String arrayId, List<ModelEvent> evt) {
                    handleStatusUpdate(arrayId, evt);
                }
            };
            uim.addModelEventListener(modelEventListener);
            uim.kickEventTimer();
        }
        
        
    }
    
    /**
     * Looks for a status-change event for an array in knownArrays whose new meta status differs
     * from the stored one. The first such difference stops the scan and schedules a refresh 1500
     * ms later. Events for unknown arrays are skipped. While a refresh is pending, further changes
     * add no new timer, so changes at 0 s and 1 s lead to one refresh at 1.5 s.
     */
    private void handleStatusUpdate(String arrayId, List<ModelEvent> events) {
        boolean needsReload = false;
        for(ModelEvent e : events) {
            if(e instanceof StorageSystemStatusChangeEvent) {
                StorageSystemStatusChangeEvent evt = (StorageSystemStatusChangeEvent)e;
                StorageSystemStatus newStatus = evt.getNewStatus();
                StorageDeviceTreeData array=null;
                // all status updates will be for storage devices
                if(knownArrays!=null) {
                    array = knownArrays.get(arrayId);                    
                }
                
                if(array == null)
                    continue;
                
                DeviceMetaStatus oldStatus = array.getStatus();
                if(!newStatus.getMetaStatus().equals(oldStatus)) {
                    needsReload = true;     
                    break;
                }
            } 
        }
        
        if(needsReload) {
            synchronized(timerLock) {
                // Only one delayed refresh is scheduled at a time; the timer itself clears
                // reloadTimer before refreshing.
                if(reloadTimer==null) {
                    reloadTimer = new Timer() {

                        @Override
                        public void run() {
                            synchronized(timerLock) {
                                reloadTimer = null;
                                handleRefresh(); 
                            }
                        }                    
                    };
                    reloadTimer.schedule(1500);
                }
            }
        }
    }

    void updateTreeArrayStatus(StorageDeviceTreeData data) {
    }

    /**
     * Shows the throwable's localized message under the given action title.
     */
    private void handleError(String action, Throwable t) {
        ErrorDialog.showError(action, t.getLocalizedMessage(), null);
    }
    private void handleError(String action, String message) {
        ErrorDialog.showError(action, message, null);
    }

    /**
     * Works out the clicked section from the stack's visible index, which lines up with
     * perspectiveList, and fires a PerspectiveClickEvent for it.
     */
    ClickHandler perspectiveClickHandler = new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
            // determine the open panel
            int selected = stackPanel.getVisibleIndex();
            if(perspectiveList!=null && selected < perspectiveList.size()) {
                FolderTreeData data = perspectiveList.get(selected);
                perspectiveEventBus.fireEventFromSource(new PerspectiveClickEvent(data), this);
            }
        }
    };    
    /**
     * Zero before the first successful load, when perspectiveList is still null.
     */
    public int getPerspectiveCount() {
        return (perspectiveList != null) ? perspectiveList.size() : 0;
    }
    
    /**
     * Names come in section order, all-arrays first, and are not escaped.
     */
    public List<String> getPerspectiveNames() {
        List<String> names = new ArrayList<String>();
        if(getPerspectiveCount()>0) {
            for(FolderTreeData p : perspectiveList) {
                names.add(p.getName());
            }
        }
        return names;
    }

    /**
     * Renders a TreeData as a status icon and its name, using the icon HTML built in the
     * constructor.
     */
    class TreeDataListCell extends AbstractCell<TreeData> {
        TreeDataListCell() {
        }
        @Override
        public void render(Context context, TreeData value, SafeHtmlBuilder sb) {
            String iconHtml;

            // needsattn and optimal get their own icons; unknown and any other status share the
            // offline icon.
            if(value.getStatus().equals(DeviceMetaStatus.needsattn)) iconHtml = attnIconHtml;
            else if(value.getStatus().equals(DeviceMetaStatus.optimal)) iconHtml = optimalIconHtml;
            else if(value.getStatus().equals(DeviceMetaStatus.unknown)) iconHtml = unknownIconHtml;
            else iconHtml = unknownIconHtml;

            // The icon is appended as trusted HTML, while the name on the next line is escaped.
            sb.appendHtmlConstant(iconHtml);
            sb.appendEscaped(" "+value.getName()+"");
        }
    }

    /**
     * Drop target for one folder tree item. Dropping a tree item label on it asks the server to
     * move the dragged item into this folder, then refreshes the panel when the move succeeds.
     */
    public class TreeItemDropController extends AbstractDropController {

        Tree tree;
        TreeItem targetTreeItem;

        public TreeItemDropController(Tree tree, DndTreeItem item) {
            super(item.getWidget());
            this.tree = tree;
            this.targetTreeItem = item;
        }

        @Override
        public void onDrop(DragContext context) {
            // Only tree item labels are acted on; any other dragged widget is ignored.
            if(context.draggable instanceof DndTreeItem.TreeItemLabel) {

                // TO-DO : should send a confirmation dialog...
                // the drop creates an immediate move event
                TreeItem droppedItem = ((DndTreeItem.TreeItemLabel)context.draggable).getTreeItem();

                if(droppedItem!=null) {
                    TreeData droppedData = (TreeData) droppedItem.getUserObject();
                    TreeData targetData = (TreeData) targetTreeItem.getUserObject();
                    // The move is sent only when both items carry data, the target is a folder,
                    // and the ids differ, so an item is never moved into itself.
                    if(droppedData!=null && targetData!=null && (targetData instanceof FolderTreeData) && !droppedData.getId().equals(targetData.getId())) {
                        CommandOperations.performMove(droppedData.getId(), targetData.getId(),new AsyncCallback<Void>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                TreePanel.this.handleError(resource.TreePanel_0(), caught);
                            }

                            @Override
                            public void onSuccess(Void result) {
                                // The rebuild after a successful move picks up the new hierarchy,
                                // and the old open state is copied across by id.
                                TreePanel.this.handleRefresh();
                            }
                        });

                    }
                }
            }
        }

        @Override
        public void onEnter(com.allen_sauer.gwt.dnd.client.DragContext context) {
            super.onEnter(context);
            // The gray border marks the folder under the pointer and is taken off in onLeave.
            getDropTarget().addStyleName("bordered-gray");
        };

        @Override
        public void onLeave(DragContext context) {
            getDropTarget().removeStyleName("bordered-gray");
            super.onLeave(context);
        }
    }
}
