/*
 * Shows storage devices as a GXT accordion of perspectives, each perspective panel holding a GWT
 * tree of folders and devices with status icons. The constructor starts handleRefresh, which asks
 * the service for the whole tree from "__root__". On success, onLoadDone registers one model-event
 * listener and generateDisplay rebuilds the accordion and every lookup map, reopens the previous
 * perspective, copies expansion and selection across, fires events and notifies loaded handlers.
 * Configuration events from the mediator lead back to handleRefresh. Model events either relabel
 * device items and recompute folder statuses in place, or schedule a delayed full reload.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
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
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.ScrollPanel;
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
import com.dalritra.aa.arraymgt.common.PerspectiveTreeData;
import com.dalritra.aa.arraymgt.common.RootTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.arraymgt.common.Utility;
import com.dalritra.aa.arraymgt.events.SMDeviceAddedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceChangedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMTagChangedEvent;
import com.dalritra.aa.gwt.common.ui.DCSelectionEventHandler;
import com.dalritra.aa.gwt.common.ui.DCSelectionTree;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.NetAppContentPanel;
import com.dalritra.devicemgt.events.ManagedObjectUpdateEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.ModelEventListener;
import com.dalritra.devicemgt.events.StorageSystemStatusChangeEvent;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.sencha.gxt.core.client.Style;
import com.sencha.gxt.core.client.dom.ScrollSupport;
import com.sencha.gxt.widget.core.client.Composite;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.container.AccordionLayoutContainer;
import com.sencha.gxt.widget.core.client.container.VerticalLayoutContainer;
import com.sencha.gxt.widget.core.client.event.ExpandEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wraps one header-less GXT ContentPanel that holds a vertically scrolling container with the
 * perspective accordion inside it.
 */
public class TreePanel extends Composite implements HasTabOrder {
	ContentPanel main = new ContentPanel();
	VerticalLayoutContainer scrollPanel = new VerticalLayoutContainer();
	VerticalLayoutContainer.VerticalLayoutData vld = new VerticalLayoutContainer.VerticalLayoutData();
	protected final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT.create(ArrayMgmtMessages.class);
	boolean rootSelected = false;
	Storage storage;
	Canvas canvas;
	boolean dndSupport = false;
	/**
	 * Pending delayed reload. It stays non-null while a reload is scheduled, so a burst of status
	 * events within the delay leads to one refresh.
	 */
	Timer reloadTimer;
	Object timerLock = new Object();
	/**
	 * Carries PerspectiveSelectionEvent and PerspectiveClickEvent, and the public add methods
	 * register on it. ReselectionEvent uses its own bus below.
	 */
	SimpleEventBus perspectiveEventBus = new SimpleEventBus();
	SimpleEventBus reselectionEventBus = new SimpleEventBus();
	/**
	 * Called in registration order at the end of every generateDisplay.
	 */
	List<TreePanelLoadedEventHandler> treePanelLoadedHandlers = new ArrayList<TreePanelLoadedEventHandler>();
	AccordionLayoutContainer stackPanel;
	/**
	 * HTML for the status icons, built once in the constructor and used only by TreeDataListCell.
	 */
	String attnIconHtml;
	String optimalIconHtml;
	String unknownIconHtml;
	/**
	 * Handlers are kept here as well as attached, so generatePerspective can attach them to each
	 * tree built by later rebuilds.
	 */
	List<SelectionHandler<TreeItem>> treeSelectionHandlers = new ArrayList<SelectionHandler<TreeItem>>();
	List<DCSelectionEventHandler<TreeItem>> treeDCSelectionHandlers = new ArrayList<DCSelectionEventHandler<TreeItem>>();
	List<SelectionHandler<TreeItem>> perspectiveSelectionHandlers = new ArrayList<SelectionHandler<TreeItem>>();
	List<ReselectionEventHandler> reelectionHandlers = new ArrayList<ReselectionEventHandler>();
	/**
	 * Both maps are keyed by the perspective's FolderTreeData and stay null until the first
	 * display is built. Each rebuild replaces them. The previous maps are kept only long enough to
	 * copy tree state across.
	 */
	protected Map<FolderTreeData, DCSelectionTree> perspectiveTrees = null;
	protected Map<FolderTreeData, TreeItem> perspectiveTreeItemRoots = null;
	/**
	 * Device id to device data, filled from the all-arrays perspective on each rebuild. Status
	 * updates change these entries in place.
	 */
	protected Map<String, StorageDeviceTreeData> knownArrays = new HashMap<String, StorageDeviceTreeData>();
	/**
	 * Maps each accordion panel to its perspective data. It is used by expand events,
	 * active-perspective lookups and the perspective queries.
	 */
	protected Map<ContentPanel, FolderTreeData> perspectiveSelectionMap;
	/**
	 * Panels in tab order: the all-arrays panel at index 0, reserved perspectives at index 1, then
	 * the others in the order they arrive.
	 */
	protected List<NetAppContentPanel> contentPanels = new ArrayList<NetAppContentPanel>();
	protected Map<ContentPanel, DCSelectionTree> cpToTreeMap;
	/**
	 * Set before generatePerspective runs, so that method can record the panel-to-tree pair in
	 * cpToTreeMap.
	 */
	private NetAppContentPanel currentContentPanel;
	/**
	 * Device id to every tree item showing that device. One device can appear in several
	 * perspectives, and a status change must relabel all of them.
	 */
	protected Map<String, List<TreeItem>> storageTreeItemMap = new HashMap<String, List<TreeItem>>();
	protected List<ArrayInfo> arrayInfos = null;
	ModelEventListener modelEventListener = null;
	ArrayMgtUIMediator uim;
	private boolean sendFolderSelectEvent = false;
	private boolean sendReselectionEvent = false;
	/**
	 * Last height passed to setHeight. It is reapplied after each rebuild when it is positive.
	 */
	int setPanelHeight;

	/**
	 * Callback pair for loadTreeData: exactly one method is called per load, with the root data or
	 * the failure.
	 */
	public abstract static class TreeLoadListener {
		public abstract void loadSuccessful(TreeData root);

		public abstract void loadFailed(Throwable caught);
	}

	/**
	 * Renders a status icon followed by the HTML-escaped name. A status other than needsattn or
	 * optimal gets the offline icon.
	 */
	class TreeDataListCell extends AbstractCell<TreeData> {
		TreeDataListCell() {
		}

		@Override
		public void render(Cell.Context context, TreeData value, SafeHtmlBuilder sb) {
			String iconHtml = unknownIconHtml;
			if (value.getStatus().equals(DeviceMetaStatus.needsattn))
				iconHtml = attnIconHtml;
			else if (value.getStatus().equals(DeviceMetaStatus.optimal))
				iconHtml = optimalIconHtml;
			else if (value.getStatus().equals(DeviceMetaStatus.unknown))
				iconHtml = unknownIconHtml;
			// The icon markup comes from an image prototype and is appended as is, while the name
			// goes through escaping.
			sb.appendHtmlConstant(iconHtml);
			sb.appendEscaped(" " + value.getName());
		}
	}

	/**
	 * When a perspective panel expands, looks up its data and fires a PerspectiveClickEvent. The
	 * source is this handler object.
	 */
	private ExpandEvent.ExpandHandler perspectiveExpandHandler = new ExpandEvent.ExpandHandler() {
		@Override
		public void onExpand(ExpandEvent event) {
			ContentPanel cp = (ContentPanel) event.getSource();
			FolderTreeData treeData = perspectiveSelectionMap.get(cp);		
			perspectiveEventBus.fireEventFromSource(new PerspectiveClickEvent(treeData), this);
		}
	};

    /**
     * Gives the active panel the full height of main and makes the accordion taller by one header
     * for each perspective beyond three. Example: main 600 px, header 25 px, 5 perspectives gives
     * an accordion of 600 + 2*25 = 650 and a panel of 600. With 3 or fewer perspectives the
     * accordion is 600. It does nothing unless the active widget is a ContentPanel.
     */
    private void setupHeights() {
        Widget w = stackPanel.getActiveWidget();
        if(w != null && w instanceof ContentPanel) {
                ContentPanel cp = (ContentPanel) w;
                int headerHeight = cp.getHeader().getElement().getHeight(false);
                int mainHeight = main.getOffsetHeight();
                int perspectiveCount = stackPanel.getWidgetCount();
                int stackHeight = mainHeight;
                if(perspectiveCount > 2) { 
                        stackHeight += (perspectiveCount - 3) * headerHeight;
                }
                stackPanel.setHeight(stackHeight);
                cp.setHeight(mainHeight);
        	// Forces GXT to lay the children out again with the new sizes.
        	main.forceLayout();
        }
    }
	
	/**
	 * The order matters. Icons, the mediator and the first accordion must exist before the resize
	 * and configuration handlers can use them, and handleRefresh comes last because it replaces
	 * the accordion asynchronously once the service replies.
	 */
	public TreePanel() {
		initWidget(main);

		// initialize main structures
		storage = Storage.getLocalStorageIfSupported();
		canvas = Canvas.createIfSupported();

		Resources resources = Resources.INSTANCE;
		// Looks resources up by name and casts them to ImageResource. Each name here must be an
		// image in Resources.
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

		uim = ArrayMgtUIMediator.getInstance();
		stackPanel = new AccordionLayoutContainer();
		scrollPanel.add(stackPanel, vld);
		// AUTOY gives vertical scrolling only when the content is taller than the panel.
		scrollPanel.setScrollMode(ScrollSupport.ScrollMode.AUTOY);
		main.setWidget(scrollPanel);
		main.setHeaderVisible(false);
		// Every resize of main recomputes the accordion and panel heights.
		main.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				setupHeights();
			}
		});

		// Routes configuration changes reported through the mediator to the refresh logic.
		uim.addSMEventHandler(new SMEventHandler() {
			@Override
			public void configChange(SMEvent event) {
				handleConfigurationChange(event);
			}
		});

		// Starts the first load. The widget shows only an empty accordion until the reply arrives.
		handleRefresh();

	}

	/**
	 * A tag change refreshes only when it did not add a value. A device addition sets
	 * sendFolderSelectEvent and then refreshes, and generateDisplay clears that flag afterwards.
	 * Any other event refreshes.
	 */
	private void handleConfigurationChange(SMEvent event) {
		boolean needsRefresh = true;
		if (event instanceof SMTagChangedEvent) {
			needsRefresh = !((SMTagChangedEvent)event).hasValueAdded();
		}
		else if (event instanceof SMDeviceAddedEvent) {
			sendFolderSelectEvent = true;
		}
		else if (event instanceof SMDeviceDeletedEvent || event instanceof SMDeviceChangedEvent) {
		}
		if (needsRefresh) {
			handleRefresh();
		}
	}

	/**
	 * Built lazily from knownArrays and cached until setArrayList or a tree reload clears it.
	 */
	public List<ArrayInfo> getArrayInfos() {
		if (arrayInfos == null) {
			arrayInfos = new ArrayList<ArrayInfo>();
			// Each entry's status is converted from the device meta status. List order follows the
			// HashMap, not the tree's sorted order.
			for(StorageDeviceTreeData d : knownArrays.values()) {
				ArrayInfo info = new ArrayInfo(d.getMetaData());
				info.setStatus(StorageSystemStatus.convertMetaStatus(d.getStatus()));
				arrayInfos.add(info);
			}
		}
		return arrayInfos;
	}

	/**
	 * Fetches every device from the service and merges the result into knownArrays through
	 * setArrayList. A failure shows an error dialog.
	 */
	private void handleAddArrayEvent() {
		getService().getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {
			@Override
			public void onFailure(Throwable caught) {
				handleError(resource.TreePanel_7(), caught);
			}

			@Override
			public void onSuccess(List<StorageDeviceTreeData> result) {
				setArrayList(result);
			}

		});
	}

	/**
	 * Entries are keyed by id, so a repeated id replaces the earlier entry, and devices missing
	 * from dlist stay in the map. The cached ArrayInfo list is cleared so it is rebuilt on the
	 * next request.
	 */
	protected void setArrayList(List<StorageDeviceTreeData> dlist) {
		for (StorageDeviceTreeData d : dlist) {
			knownArrays.put(d.getId(), d);
		}
		arrayInfos = null;
	}

	/**
	 * Sorts by name ignoring case, character by character. Example: "array10" comes before
	 * "Array2" because '1' < '2'. A null item or null name compares equal to everything.
	 */
	private Comparator<TreeData> treeDataComparator = new Comparator<TreeData>() {
		@Override
		public int compare(TreeData arg0, TreeData arg1) {
			if (arg0 !=  null && arg0.getName() != null && arg1 != null && arg1.getName() != null) {
				return arg0.getName().compareToIgnoreCase(arg1.getName());
			}
			else 
				return 0;
		}
	};

	/**
	 * Searches the subtree depth-first, node before children, and returns the first item whose
	 * data id matches, or null. Every item's user object must be a TreeData, and id must be
	 * non-null.
	 */
	protected TreeItem findTreeItemById(String id, TreeItem tree) {
		TreeItem found = null;
		TreeData data = (TreeData) tree.getUserObject();
		if (id.equals(data.getId())) {
			found = tree;
		}
		else {
			for(int i=0; i < tree.getChildCount() && found == null; i++) {
				TreeItem child = tree.getChild(i);
				found = findTreeItemById(id, child);
			}
		}
		return found;
	}

	/**
	 * At each node the id is tested first and then the name, and the search stops at the first
	 * hit. So a name match at an earlier node wins over an id match found later in the walk.
	 */
	protected TreeItem findTreeItemByIdOrName(String id, String name, TreeItem tree) {
		TreeItem found = null;
		TreeData data = (TreeData) tree.getUserObject();
		if (id.equals(data.getId())) {
			found = tree;
		}
		else if (name != null && data.getName() != null && name.equals(data.getName())) {
			found = tree;
		}
		else {
			for(int i=0; i < tree.getChildCount() && found == null; i++) {
				TreeItem child = tree.getChild(i);
				found = findTreeItemByIdOrName(id, name, child);
			}
		}
		return found;
	}

	/**
	 * Stores the flag before reloading. generateDisplay sets it back to false once the rebuild
	 * finishes.
	 */
	public void handleRefresh (boolean sendReselectionEvents) {
		sendReselectionEvent = sendReselectionEvents;		
		handleRefresh();
	}
	
	/**
	 * Always reloads the full tree from the root. On success the whole display is rebuilt; on
	 * failure an error dialog shows the message.
	 */
	public void handleRefresh() {
		loadTreeData(
				new TreeLoadListener() {
					public void loadSuccessful(TreeData root) {
						generateDisplay(root);
					}

					public void loadFailed(Throwable e) {
						ErrorDialog.showError(resource.TreePanel_8(), e.getLocalizedMessage(), null);
					}
				});
	}

	/**
	 * Rebuilds everything rather than patching it. It keeps the old trees and the active
	 * perspective, builds a fresh accordion and fresh maps with one panel per folder child of the
	 * root, reopens the same perspective by id or falls back to all-arrays, restores tree state,
	 * fires perspective events, then reattaches, resizes, clears the flags and notifies loaded
	 * handlers.
	 */
	protected void generateDisplay(TreeData rootData) {
		Map<FolderTreeData, DCSelectionTree> oldPerspectiveTrees = perspectiveTrees;
		Map<FolderTreeData, TreeItem> oldTreeRoots = perspectiveTreeItemRoots;
		FolderTreeData oldOpenPerspective = null;
		FolderTreeData newOpenPerspective = null;
		// The active perspective must be read before stackPanel is replaced, because afterwards
		// the old panel is no longer reachable.
		Widget activeCP = stackPanel.getActiveWidget();
		if (activeCP != null && activeCP instanceof ContentPanel) {
			oldOpenPerspective = perspectiveSelectionMap.get(activeCP);
		}
		perspectiveTrees = new HashMap<FolderTreeData, DCSelectionTree>();
		perspectiveTreeItemRoots = new HashMap<FolderTreeData, TreeItem>();
		// The old accordion is removed now, and the new one is added back only after it has been
		// filled.
		scrollPanel.remove(stackPanel);
		stackPanel = new AccordionLayoutContainer();
		stackPanel.setId("Perspectives");
		stackPanel.setTitleCollapse(true);
		storageTreeItemMap = new HashMap<String, List<TreeItem>>();
		Map<ContentPanel, FolderTreeData> oldPerspectiveMap = perspectiveSelectionMap;
		perspectiveSelectionMap = new HashMap<ContentPanel, FolderTreeData>();
		contentPanels = new ArrayList<NetAppContentPanel>();
		cpToTreeMap = new HashMap<ContentPanel, DCSelectionTree>();

		// Only a RootTreeData result creates perspective panels. Its children arrive already
		// sorted.
		if (rootData instanceof RootTreeData) {
			List<TreeData> data = ((RootTreeData) rootData).getSortedChildren();
			for (TreeData child : data) {
				if (child instanceof FolderTreeData) {
					// Assigned before generatePerspective because that method records this panel
					// in cpToTreeMap.
					currentContentPanel = new NetAppContentPanel(Style.LayoutRegion.NORTH);
					Widget perspectiveContents = generatePerspective((FolderTreeData) child, child instanceof AllArrayTreeData);
					int devCount = ((FolderTreeData) child).getStorageDeviceCount();
					// Example: a perspective named "Lab" with 3 devices gets the heading "Lab
					// (3)".
					String perspectiveLabel = child.getName() + " (" + devCount + ")";
					currentContentPanel.setHeadingText(perspectiveLabel);
					currentContentPanel.setWidget(perspectiveContents);
					perspectiveSelectionMap.put(currentContentPanel, (FolderTreeData) child);
					currentContentPanel.addExpandHandler(perspectiveExpandHandler);
					if (child instanceof AllArrayTreeData) {
						stackPanel.insert(currentContentPanel, 0);
						// knownArrays is rebuilt only from the all-arrays perspective, and the
						// ArrayInfo cache is cleared to match it.
						knownArrays = new HashMap<String, StorageDeviceTreeData>();
						monitorArrays(child);
						arrayInfos = null;
						contentPanels.add(0, currentContentPanel);
					} else if (child  instanceof PerspectiveTreeData) {
						if (((PerspectiveTreeData) child).isReserved()) {
							stackPanel.insert(currentContentPanel, 1);
							contentPanels.add(1, currentContentPanel);
						}
						else {
							stackPanel.add(currentContentPanel);
							contentPanels.add(currentContentPanel);
						}
					} else {
						// Folder children that are neither all-arrays nor perspectives are shown
						// but not added to contentPanels, so they get no tab index.
						stackPanel.add(currentContentPanel);
					}
				} else {
					// Children of the root that are not folders are logged and skipped.
					System.out.println("TreePanel Error - Received non folder/perspective child node under root node: '" + child.getName() + "'");
				}
			}
		} else if (rootData instanceof FolderTreeData) {
			if (rootData.getParentId().equals("__root__")) {
			}
		}
		ContentPanel newOpenPerspectiveCP = null;
		// The match is done by id because the reloaded FolderTreeData objects are new instances
		// and would not be equal to the old keys.
		if (oldOpenPerspective != null){
			String oldOpenPerspectiveId = oldOpenPerspective.getId();
			for(Iterator<ContentPanel> cpIter = perspectiveSelectionMap.keySet().iterator(); cpIter.hasNext(); ) {
				ContentPanel cp = cpIter.next();
				FolderTreeData ftd = perspectiveSelectionMap.get(cp);
				if (ftd != null && ftd.getId().equals(oldOpenPerspectiveId)) {
					// open the same perspective again
					stackPanel.setActiveWidget(cp);
					newOpenPerspectiveCP = cp;
					newOpenPerspective = ftd;				
					break;
				}
			}
		}
		// When the old perspective is gone or none was open, the all-arrays panel is opened and
		// announced with a PerspectiveSelectionEvent.
		if (newOpenPerspectiveCP == null) {
			// open all array perspective by default
			for(Iterator<ContentPanel> cpIter = perspectiveSelectionMap.keySet().iterator(); cpIter.hasNext(); ) {
				ContentPanel cp = cpIter.next();
				FolderTreeData ftd = perspectiveSelectionMap.get(cp);
				if (ftd instanceof AllArrayTreeData) {
					stackPanel.setActiveWidget(cp);
					newOpenPerspectiveCP = cp;
					newOpenPerspective = ftd;
					perspectiveEventBus.fireEventFromSource(new PerspectiveSelectionEvent(newOpenPerspective), this);
					break;
				}
			}
		} else {
			// restore the position in the previous perspective tree when perspective isn't changed
			boolean selectionOccurred = false;
			// These lookups use the old maps with the old key object taken from the old
			// perspectiveSelectionMap, so they find the previous tree and root.
			DCSelectionTree oldTree = oldPerspectiveTrees.get(oldOpenPerspective);
			TreeItem oldTreeRoot    = oldTreeRoots.get(oldOpenPerspective);
			DCSelectionTree newTree = perspectiveTrees.get(newOpenPerspective);
			TreeItem newTreeRoot    = perspectiveTreeItemRoots.get(newOpenPerspective);
			TreeItem oldOpenPerspectiveSelectedItem = oldTree.getSelectedItem();
			selectionOccurred = copyTreeStatus(oldTreeRoot, oldOpenPerspectiveSelectedItem, newTreeRoot, newTree);
			if (newOpenPerspective != null && oldOpenPerspective != null && newOpenPerspective.getChildCount() != oldOpenPerspective.getChildCount()) {
				perspectiveEventBus.fireEventFromSource(new PerspectiveSelectionEvent(newOpenPerspective), this);
			} else if (!selectionOccurred) {
				perspectiveEventBus.fireEventFromSource(new PerspectiveSelectionEvent(oldOpenPerspective), this);
			}
		}
		// The accordion is attached only now, after all panels and the active widget are set.
		scrollPanel.add(stackPanel, vld);
		// A resize through setHeight before this rebuild would otherwise be lost, because the new
		// content could change the size of main.
		if(setPanelHeight > 0)
			main.setHeight(setPanelHeight);
		setupHeights();
		main.forceLayout();
		// Both one-shot flags cover just the rebuild that follows them.
		sendFolderSelectEvent = false;
		sendReselectionEvent = false;
		notifyTreePanelLoadedHandlers();
	}

	/**
	 * Linear scan of the given list that matches only items whose user object is a FolderTreeData
	 * with this id. It returns null when none matches.
	 */
	private TreeItem getTreeItemById(List<TreeItem> list, String id) {
		for (TreeItem t : list) {
			Object o = t.getUserObject();
			if (o instanceof FolderTreeData) {
				if (((FolderTreeData) o).getId().equals(id))
					return t;
			}
		}
		return null; // no tree item with matching id was found
	}

	/**
	 * Nests the tree in an absolute panel inside a styled scroll panel. It records the tree and
	 * its root item under the perspective, pairs the tree with currentContentPanel, and attaches
	 * every stored selection handler.
	 */
	protected Widget generatePerspective(FolderTreeData perspectiveRoot, boolean firstInLists) {
		DCSelectionTree perspectiveTree = new DCSelectionTree();
		perspectiveTree.setSize("100%","100%");
		AbsolutePanel treePanel = new AbsolutePanel();
		treePanel.add(perspectiveTree);
		ScrollPanel treeScroller = new ScrollPanel(treePanel);
		treeScroller.addStyleName("bordered");
		treeScroller.addStyleName("margin-4");
		treeScroller.addStyleName("margin-bottom-4");
		treeScroller.setSize("95%", "95%");
		TreeItem builtTreeItems = buildTreeItems(perspectiveRoot, perspectiveTree);
		perspectiveTree.addItem(builtTreeItems);
		perspectiveTreeItemRoots.put(perspectiveRoot, builtTreeItems);
		perspectiveTrees.put(perspectiveRoot, perspectiveTree);
		cpToTreeMap.put(currentContentPanel, perspectiveTree);
		for (SelectionHandler<TreeItem> handler : treeSelectionHandlers) {
			perspectiveTree.addSelectionHandler(handler);
		}
		for (DCSelectionEventHandler<TreeItem> handler : treeDCSelectionHandlers) {
			perspectiveTree.addDCSelectionHandler(handler);
		}
		return treeScroller;
	}

	/**
	 * Builds an item for dataRoot and, for folders, adds the sorted device children first and then
	 * the sorted subfolders recursively. Children of other types are skipped. Example: children
	 * folder "b", device "Z", device "a" give the order a, Z, b.
	 */
	protected TreeItem buildTreeItems(TreeData dataRoot, Tree tree) {
		TreeItem treeItem = createTreeItem(dataRoot, tree);
		if (dataRoot instanceof FolderTreeData) {
			List<TreeData> dataList = new ArrayList<TreeData>();
			for (TreeData child : ((FolderTreeData) dataRoot).getChildren()) {
				if (child instanceof StorageDeviceTreeData) {
					// A device with a null or empty name is renamed in its data to the localized
					// unknown-name label, so sorting and labels see that text.
					if(child.getName() == null || child.getName().isEmpty()) {
						((StorageDeviceTreeData) child).setName(resource.unknownNameLabel());
					}
					dataList.add(child);
				}
			}
			// sort and add storage device nodes first
			Collections.sort(dataList, treeDataComparator);
			for (TreeData entry : dataList) {
				TreeItem childItem = createTreeItem(entry, tree);
				treeItem.addItem(childItem);
			}
			// add child folders
			dataList = new ArrayList<TreeData>();
			for (TreeData child : ((FolderTreeData) dataRoot).getChildren()) {
				if (child instanceof FolderTreeData) {
					dataList.add(child);
				}
			}
			// sort and add folder nodes second
			Collections.sort(dataList, treeDataComparator);
			for (TreeData entry : dataList) {
				TreeItem childItem = buildTreeItems(entry, tree);
				treeItem.addItem(childItem);
			}
		}
		return treeItem;
	}

	/**
	 * Wraps the generated label in an HTML widget and stores the data as the item's user object.
	 * Each device item is appended to storageTreeItemMap under its id, so repeated devices keep a
	 * list of all their items.
	 */
	protected TreeItem createTreeItem(TreeData data, Tree tree) {
		String htmlStr = generateTreeItemLabel(data);
		HTML htmlLabel = new HTML(htmlStr);
		// The label gets a 1 em font size and the item's own font size is cleared, so the text
		// size comes from the label.
		htmlLabel.getElement().getStyle().setFontSize(1.0, com.google.gwt.dom.client.Style.Unit.EM);
		TreeItem item = new TreeItem(htmlLabel);
		item.setUserObject(data);
		item.getElement().getStyle().clearFontSize();
		DOM.setStyleAttribute((Element) item.getElement().getFirstChildElement(), "display", "block");		
		if (data instanceof StorageDeviceTreeData) {
			String id = ((StorageDeviceTreeData) data).getId();
			List<TreeItem> items;
			if (!storageTreeItemMap.containsKey(id)) {
				items = new ArrayList<TreeItem>();
				storageTreeItemMap.put(id, items);
			} else {
				items = storageTreeItemMap.get(id);
			}
			items.add(item);
		}
		return item;
	}

	/**
	 * Builds the resource name from the tag and the status name; for example, tag "array" with
	 * status optimal gives "status_array_optimal". A folder with no children uses
	 * "status_folder_empty".
	 */
	private String generateTreeItemLabel(TreeData data) {
		String imgResourceName = "status_" + data.getResourceTag() + "_" + data.getStatus().name();
		if (imgResourceName.contains("folder")) {
			// The cast is inside a try block, so data whose name contains "folder" but is not a
			// FolderTreeData keeps the name it was built with.
			try {
				if (((FolderTreeData) data).getChildCount() == 0)
					imgResourceName = "status_folder_empty";
			} catch (Exception e) {
			}
		}
		Resources resources = Resources.INSTANCE;
		ResourcePrototype proto = resources.getResource(imgResourceName);
		ImageResource res = (ImageResource) proto;
		String htmlStr;

		if (res != null) {
			String toolTip = getIconPathToolTip(res);
			AbstractImagePrototype iconProto = AbstractImagePrototype.create(res);
			// String.valueOf turns a null name into the text "null" here, while the branch without
			// an icon returns null for a null name.
			htmlStr = iconProto.getHTML() + " " + SafeHtmlUtils.htmlEscape(String.valueOf(data.getName()));
			String toolTipImg = "<img title=\"" + toolTip + "\"";
			// The tooltip is added by rewriting each "<img" tag in the icon markup to start with a
			// title attribute.
			htmlStr = htmlStr.replace("<img", toolTipImg);

		} else {
			htmlStr = data.getName() == null ? null : SafeHtmlUtils.htmlEscape(data.getName());
		}
		return htmlStr;
	}

	/**
	 * Constant names match image resource names one to one, so getIconPathToolTip can switch on
	 * res.getName(). valueOf throws IllegalArgumentException for any name not listed.
	 */
	private static enum FolderIcon {
		status_folder_needsattn,
		status_folder_notsupported,
		status_folder_offline,
		status_folder_optimal,
		status_folder_empty,
		status_array_needsattn,
		status_array_notsupported,
		status_array_offline,
		status_array_optimal;
	}
	
	/**
	 * Maps the icon's resource name to its localized tooltip text through FolderIcon.
	 */
	private String getIconPathToolTip(ImageResource res) {
		String toolTip = "";
		switch(FolderIcon.valueOf(res.getName())) {
		case status_folder_needsattn:
			toolTip = resource.FolderStatusNeedAttnToolTip();
			break;
		case status_folder_notsupported:
			toolTip = resource.FolderStatusNotSupportedToolTip();
			break;
		case status_folder_offline:
			toolTip = resource.FolderStatusOfflineToolTip();
			break;
		case status_folder_optimal:
			toolTip = resource.FolderStatusOptimalToolTip();
			break;
		case status_folder_empty:
			toolTip = resource.FolderStatusEmptyToolTip();
			break;
		case status_array_needsattn:
			toolTip = resource.ArrayStatusNeedAttnToolTip();
			break;
		case status_array_notsupported:
			toolTip = resource.ArrayStatusNotSupportedToolTip();
			break;
		case status_array_offline:
			toolTip = resource.ArrayStatusOfflineToolTip();
			break;
		case status_array_optimal:
			toolTip = resource.ArrayStatusOptimalToolTip();
			break;
		}
		return toolTip;
	}

	/**
	 * Walks the folder recursively and puts every device into knownArrays. A device the mediator
	 * does not yet monitor is registered with the entry value -1.
	 */
	protected void monitorArrays(TreeData item) {
		if (item instanceof FolderTreeData) {
			for (TreeData child : ((FolderTreeData) item).getChildren()) {
				if (child instanceof StorageDeviceTreeData) {
					StorageDeviceTreeData storageDevice = (StorageDeviceTreeData) child;
					knownArrays.put(storageDevice.getId(), storageDevice);
					if (!uim.isArrayMonitored(storageDevice.getId())) {
						uim.putArrayEntry(storageDevice.getId(), -1l);
					}
				} else if (child instanceof FolderTreeData) {
					monitorArrays((FolderTreeData) child);
				}
			}
		}
	}

	/**
	 * Walks the old tree node before children. Each old item is matched in the new tree, folders
	 * by id or name and other items by id only, and its open state is copied. If the old item was
	 * selected, the match is selected, and selection events fire only for folders; then a
	 * ReselectionEvent fires. It returns true if any item was reselected. Each match searches the
	 * whole new tree from destRoot.
	 */
	protected boolean copyTreeStatus(TreeItem source, TreeItem oldSelectedItem, TreeItem destRoot, Tree destTree) {
		boolean itemSelected = false;
		if (source != null && destRoot != null) {
			TreeData data = (TreeData) source.getUserObject();
			TreeItem found = null;
			if (data != null) {
				if (data instanceof FolderTreeData) {
					found = findTreeItemByIdOrName(data.getId(), data.getName(), destRoot);				
				}
				else {
					found = findTreeItemById(data.getId(), destRoot);
				}
				
			}
			if (found != null) {
				found.setState(source.getState());
				if (source.isSelected() || source.equals(oldSelectedItem)) {
					itemSelected = true;
					destTree.setSelectedItem(found, found.getUserObject() instanceof FolderTreeData);
					reselectionEventBus.fireEventFromSource(new ReselectionEvent(found), this);
				}
			}
			for (int i = 0; i < source.getChildCount(); i++) {
				TreeItem child = source.getChild(i);
				// The recursive call is placed before the || so it runs for every child. With the
				// operands swapped, a true itemSelected would skip the rest of the subtree.
				itemSelected = copyTreeStatus(child, oldSelectedItem, destRoot, destTree) || itemSelected;
			}
		}
		return itemSelected;
	}

	private TreeNode findTreeNodeFor(TreeNode loc, TreeData data) {
		TreeNode foundNode = null;
		TreeData treeData = (TreeData) loc.getValue();
		String locId = treeData.getId();
		if (locId.equals(data.getId())) {
			foundNode = loc;
		} else {
			for (int i = 0; i < loc.getChildCount(); i++) {

			}
		}
		return foundNode;
	}

	/**
	 * Creates the async service proxy through GWT.create on every call.
	 */
	public static ArrayDataServiceAsync getService() {
		return GWT.create(ArrayDataService.class);
	}

	/**
	 * Attaches the handler to every current tree and stores it for trees built later. The return
	 * value is the registration on the last tree visited, or null when no trees exist yet.
	 */
	public HandlerRegistration addTreeSelectionHandler(SelectionHandler<TreeItem> handler) {
		HandlerRegistration reg = null;
		treeSelectionHandlers.add(handler);
		if (perspectiveTrees != null) {
			for (DCSelectionTree t : perspectiveTrees.values()) {
				reg = t.addSelectionHandler(handler);
			}
		}
		return reg;
	}

	public HandlerRegistration addTreeDCSelectionHandler(DCSelectionEventHandler<TreeItem> handler) {
		HandlerRegistration reg = null;
		treeDCSelectionHandlers.add(handler);
		if (perspectiveTrees != null) {
			for (DCSelectionTree t : perspectiveTrees.values()) {
				reg = t.addDCSelectionHandler(handler);
			}
		}
		return reg;
	}

	public HandlerRegistration addPerspectiveSelectionHandler(PerspectiveSelectionEventHandler handler) {
		return perspectiveEventBus.addHandler(PerspectiveSelectionEvent.TYPE, handler);
	}

	public HandlerRegistration addPerspectiveClickHandler(PerspectiveClickEventHandler handler) {
		return perspectiveEventBus.addHandler(PerspectiveClickEvent.TYPE, handler);
	}

	public void addLoadedHandler(TreePanelLoadedEventHandler handler) {
		treePanelLoadedHandlers.add(handler);
	}

	public HandlerRegistration addReselectionEventHandler(ReselectionEventHandler handler) {
		return reselectionEventBus.addHandler(ReselectionEvent.TYPE, handler);
	}

	/**
	 * The event source must be a SingleSelectionModel whose selected object is a TreeData.
	 */
	public TreeData getDataForChangeSelection(SelectionChangeEvent event) {
		TreeData data = (TreeData) ((SingleSelectionModel) event.getSource()).getSelectedObject();
		return data;
	}



	public void loadTreeData(TreeLoadListener notified) {
		loadTreeData(null, false, notified);
	}

	/**
	 * onLoadDone runs before the listener, so the model-event listener is in place before the
	 * display is built. No starting node means "__root__", and foldersOnly selects the folder-only
	 * service call.
	 */
	public void loadTreeData(FolderTreeData startingNode, boolean foldersOnly, final TreeLoadListener notified) {
		AsyncCallback<TreeData> callback = new AsyncCallback<TreeData>() {
			public void onFailure(Throwable caught) {
				notified.loadFailed(caught);
			}

			public void onSuccess(TreeData result) {
				onLoadDone();
				notified.loadSuccessful(result);
			}
		};

		String startingNodeId = "";
		if (startingNode == null) {
			startingNodeId = "__root__";
		} else {
			startingNodeId = startingNode.getId();
		}
		if (!foldersOnly)
			getService().getTree(startingNodeId, callback);
		else
			getService().getFolderTree(startingNodeId, callback);
	}

	/**
	 * Registers the model-event listener only on the first successful load, then starts the
	 * mediator's event timer.
	 */
	public void onLoadDone() {
		if (modelEventListener == null) {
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
	 * For a status change of a known array whose meta status differs, it updates the data,
	 * relabels every item showing that array, and then asks for a redraw or, when offline is
	 * involved, a reload. An array rename asks for a reload and stops scanning the events. A
	 * reload wins over a redraw.
	 */
	private void handleStatusUpdate(String arrayId, List<ModelEvent> events) {
		boolean needsReload = false;
		boolean needsRedraw = false;
		for (ModelEvent e : events) {
			if (e instanceof StorageSystemStatusChangeEvent) {
				StorageSystemStatusChangeEvent evt = (StorageSystemStatusChangeEvent) e;
				StorageSystemStatus newStatus = evt.getNewStatus();
				StorageDeviceTreeData array = null;
				if (knownArrays != null) {
					array = (StorageDeviceTreeData) knownArrays.get(arrayId);
				}
				if (array != null) {
					DeviceMetaStatus oldStatus = array.getStatus();
					if (!newStatus.getMetaStatus().equals(oldStatus)) {
						array.setStatus(newStatus);
						// The label is built once from the updated array. The status is also set
						// on each item's own data, because other perspectives can hold separate
						// objects for the same device.
						List<TreeItem> treeItems = storageTreeItemMap.get(arrayId);
						if (treeItems != null) {
							String htmlStr = generateTreeItemLabel(array);
							for (TreeItem item : treeItems) {
								item.setHTML(htmlStr);
								((StorageDeviceTreeData)item.getUserObject()).setStatus(newStatus);
							}
						}
						// Example: optimal to needsattn only redraws the folder statuses. A change
						// to or from a status whose text is "offline" reloads the whole tree.
						if (!oldStatus.toString().equalsIgnoreCase("offline") && !newStatus.toString().equalsIgnoreCase("offline")) {
							needsRedraw = true;
						} else
							needsReload = true;
					}
				}
			} else if (e instanceof ManagedObjectUpdateEvent) {
				ManagedObjectUpdateEvent objEvent = (ManagedObjectUpdateEvent) e;
				if (Utility.isArrayNameChange(objEvent)) {
					needsReload = true;
					break;
				}
			}
		}
		if (needsReload) {
			synchronized (timerLock) {
				if (reloadTimer == null) {
					reloadTimer = new Timer() {
						public void run() {
							synchronized (timerLock) {
								reloadTimer = null;
								handleRefresh();
							}
						}
					};
					// The reload runs after 1500 ms. Events arriving meanwhile find reloadTimer
					// set and add nothing.
					reloadTimer.schedule(1500);
				}
			}
		} else if (needsRedraw) {
			updatePerspectiveStatuses();
		}
	}

	/**
	 * Recomputes folder statuses for each perspective starting from its single root item. Trees
	 * with no items are skipped.
	 */
	private void updatePerspectiveStatuses() {
		for (Tree pTree : perspectiveTrees.values()) {
			if (pTree.getItemCount() > 0) {
				TreeItem root = pTree.getItem(0);
				updateTreeStatus(root);
			}
		}
	}

	/**
	 * A folder takes the worst status of its children, where a lower getRelativeSeverity value
	 * counts as worse. Subfolders are computed first, recursively. It starts from optimal, so a
	 * folder with no children becomes optimal. The label is regenerated only when the status
	 * changes.
	 */
	private DeviceMetaStatus updateTreeStatus(TreeItem rootItem) {
		DeviceMetaStatus status = DeviceMetaStatus.optimal;

		for (int c = 0; c < rootItem.getChildCount(); c++) {
			TreeItem child = rootItem.getChild(c);
			TreeData td = (TreeData) child.getUserObject();
			DeviceMetaStatus childStatus;
			if (td instanceof StorageDeviceTreeData) {
				childStatus = ((StorageDeviceTreeData) td).getStatus();
			} else if (td instanceof FolderTreeData) {
				childStatus = updateTreeStatus(child);
			} else {
				childStatus = td.getStatus();
			}
			status = (childStatus.getRelativeSeverity() < status.getRelativeSeverity()) ? childStatus : status;
		}
		TreeData data = (TreeData) rootItem.getUserObject();
		if (!data.getStatus().equals(status)) {
			data.setStatus(status);
			String htmlStr = generateTreeItemLabel(data);
			rootItem.setHTML(htmlStr);
		}
		return status;
	}

	void updateTreeArrayStatus(StorageDeviceTreeData data) {

	}

	private void handleError(String action, Throwable t) {
		ErrorDialog.showError(action, t.getLocalizedMessage(), null);
	}

	/**
	 * The value is kept so generateDisplay can apply it again after rebuilding.
	 */
	public void setHeight(int pixels) {
		setPanelHeight = pixels;
		main.setHeight(setPanelHeight);
	}

	public int getPerspectiveCount() {
		return perspectiveSelectionMap != null ? perspectiveSelectionMap.size() : 0;
	}

	/**
	 * Linear search of the current perspectives by id. It returns null for a null id, before the
	 * first display, or when nothing matches.
	 */
	public FolderTreeData getPerspective(String id) {
		FolderTreeData ret = null;
		if (id != null && perspectiveSelectionMap != null) {
			for (FolderTreeData p : perspectiveSelectionMap.values()) {
				if (p.getId().equals(id)) {
					return p;
				}
			}

		}
		return ret;
	}

	/**
	 * Names come back in HashMap order, not in accordion order.
	 */
	public List<String> getPerspectiveNames() {
		List<String> names = new ArrayList<String>();
		if (perspectiveSelectionMap != null) {
			for (FolderTreeData p : perspectiveSelectionMap.values()) {
				names.add(p.getName());
			}
		}
		return names;
	}

	/**
	 * Searches only the perspective that is currently open. It selects the first item with this
	 * id, firing selection events, and returns whether one was found.
	 */
	public boolean setSelectedArray(String id) {
		boolean arrayFound = false;
		if (id != null) {			
			Widget activeCP = stackPanel.getActiveWidget();
			if (activeCP != null && activeCP instanceof ContentPanel) {
				FolderTreeData openPerspective = (FolderTreeData) perspectiveSelectionMap.get(activeCP);
				if (openPerspective != null) {
					Tree openPerspectiveTree = perspectiveTrees.get(openPerspective);
					if (openPerspectiveTree != null) {
						TreeItem openPerspectiveTreeRoot = openPerspectiveTree.getItem(0);
						if (openPerspectiveTreeRoot != null) {
							TreeItem arrayTreeItem = findTreeItemById(id, openPerspectiveTreeRoot);
							if (arrayTreeItem != null) {
								((DCSelectionTree)openPerspectiveTree).setSelectedItem(arrayTreeItem, true);
								arrayFound = true;
							}
						}
					}
				}
			}
		}
		return arrayFound;
	}

	protected void notifyTreePanelLoadedHandlers() {
		for(TreePanelLoadedEventHandler handler : treePanelLoadedHandlers) {
			handler.treePanelLoaded();
		}
	}

	@Override
	public int setTabOrder() {
		// Numbering starts at tab index 1.
		return setTabOrder(1);
	}

	/**
	 * The accordion takes the first index. Each panel in contentPanels order then uses as many
	 * indices as its own setTabOrder reports, and its tree takes the next one. Example: start 1
	 * and one panel using one index gives accordion 1, panel 2, tree 3, and a return value of 3.
	 */
	@Override
	public int setTabOrder(int startTabIndex) {
		int index = startTabIndex;
		stackPanel.setTabIndex(index++);
		for (NetAppContentPanel cp:contentPanels) {
			index += cp.setTabOrder(index);
			DCSelectionTree tree = cpToTreeMap.get(cp);
			tree.setTabIndex(index++);
		}
		return (index - startTabIndex);
	}

}
