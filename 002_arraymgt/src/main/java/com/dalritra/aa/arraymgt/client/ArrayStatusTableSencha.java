/*
 * Shows a table of storage arrays with status and password icons, controller addresses, WWN,
 * model, type, firmware and NVSRAM, plus a collapsible details panel for editing the selected
 * array's metadata. Tree and perspective events turn a folder or device into a list of array ids
 * through display, which stores the ids in currentArrays and asks the async service for the
 * details of ids not yet cached. The reply fills currentArrayCache, and loadTable then rebuilds
 * the rows from that cache in currentArrays order. Model events and SM configuration events change
 * cached entries in place, and updateTableEntry re-renders the matching row and schedules a
 * delayed refresh of the details panel. Both constructors run setupPanel, which caches the icon
 * HTML, builds the layout and registers the listeners with the shared UI mediator.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.ColumnSortList;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TreeItem;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.arraymgt.common.ArrayMgmtDetails;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.arraymgt.common.Utility;
import com.dalritra.aa.arraymgt.events.SMDeviceAddedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceChangedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMTagAddedEvent;
import com.dalritra.aa.arraymgt.events.SMTagChangedEvent;
import com.dalritra.aa.arraymgt.events.SMTagDeletedEvent;
import com.dalritra.aa.gwt.common.ui.DCSelectionEvent;
import com.dalritra.aa.gwt.common.ui.DCSelectionEventHandler;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha.ColInfo;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha.ColumnOption;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.NetAppContentPanel;
import com.dalritra.aa.gwt.common.ui.ReadOnlyValueProvider;
import com.dalritra.devicemgt.events.HeartbeatStatusChangeEvent;
import com.dalritra.devicemgt.events.ManagedObjectUpdateEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.ModelEventListener;
import com.dalritra.devicemgt.events.PasswordChangeEvent;
import com.dalritra.devicemgt.events.StorageSystemStatusChangeEvent;
import com.dalritra.devicemgt.events.UrlChangeEvent;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Controller;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.model.PasswordStatus;
import com.dalritra.devicemgt.model.StorageArray;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.sencha.gxt.core.client.ValueProvider;
import com.sencha.gxt.core.client.util.Margins;
import com.sencha.gxt.data.shared.ModelKeyProvider;
import com.sencha.gxt.data.shared.SortDir;
import com.sencha.gxt.data.shared.Store;
import com.sencha.gxt.widget.core.client.Composite;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.container.BorderLayoutContainer;
import com.sencha.gxt.widget.core.client.container.MarginData;
import com.sencha.gxt.widget.core.client.container.VerticalLayoutContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Composite widget that takes tree selections, perspective clicks and selections, reselections and
 * tab-order requests; it has to be added as a handler elsewhere for these calls to arrive.
 */
public class ArrayStatusTableSencha extends Composite implements PerspectiveSelectionEventHandler,
                                                          PerspectiveClickEventHandler,
                                                          SelectionHandler<TreeItem>, DCSelectionEventHandler<TreeItem>, ReselectionEventHandler, HasTabOrder {
	/**
	 * Localized message bundle that supplies column headers, tooltips, panel headings and the wait
	 * and error labels.
	 */
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	/**
	 * Async RPC proxy for fetching array details and saving array metadata; each call reports back
	 * through an AsyncCallback.
	 */
	private final ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
	/**
	 * Lets setupPanel collapse the details panel only once, so the panel starts out collapsed.
	 */
	private boolean firstCollapse = true;
	/**
	 * Column definitions in display order, given to the grid in setupPanel; each entry pairs a
	 * localized header with a value provider and, for some, column options, a comparator or a
	 * custom cell renderer.
	 */
	ColInfo[] columns = new ColInfo[] { 
	            new ColInfo(resource.ArrayStatusTable_0(), new ReadOnlyValueProvider<ArrayMgmtDetails,String>() {
					@Override
					public String getValue(ArrayMgmtDetails info) {
						// Goes through getArrayName, so a null row shows the unknown label rather
						// than failing.
						return getArrayName(info);
					}
	            }, 100, new ColumnOption[] {ColumnOption.NonHideable}, new Comparator<String>() {

					@Override
					public int compare(String o1, String o2) {
						// Case-insensitive name order, so "array2" and "ARRAY2" compare equal and
						// "Alpha" sorts before "beta".
						return o1.compareToIgnoreCase(o2);
					}}), 
	            new ColInfo(resource.ArrayStatusTable_1(), new ValueProvider<ArrayMgmtDetails,StorageSystemStatus>() {

					@Override
					public StorageSystemStatus getValue(ArrayMgmtDetails info) {
						// Passes the raw status enum; the cell below turns it into an icon and a
						// tooltip.
						return info.getStatus();
					}

					// Left empty because the grid only reads from this column; a value written
					// here is dropped.
					@Override
					public void setValue(ArrayMgmtDetails object, StorageSystemStatus value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100, new ColumnOption[] {ColumnOption.NonHideable}, 
					new AbstractCell<StorageSystemStatus>() {

						@Override
						public void render(
								com.google.gwt.cell.client.Cell.Context context,
								StorageSystemStatus value, SafeHtmlBuilder sb)
						{
							// Every branch below assigns both values, so this empty default never
							// reaches the output.
							String toolTip = "";
							String statusIcon;

							if (value != null) {
								switch (value) {
								case optimal:
									statusIcon = icon_StatusArrayOptimal_Html;
									toolTip = resource.ArrayStatusOptimalToolTip();
									break;
								case notsupported:
									statusIcon = icon_StatusArrayNotSupported_Html;
									toolTip = resource.ArrayStatusNotSupportedToolTip();
									break;
								case needsAttn:
									statusIcon = icon_StatusArrayNeedsAttn_Html;
									toolTip = resource.ArrayStatusNeedAttnToolTip();
									break;
								case offline:
									statusIcon = icon_StatusArrayOffline_Html;
									toolTip = resource.ArrayStatusOfflineToolTip();
									break;
								// An unknown status is shown with the same icon and tooltip as
								// offline.
								case unknown:
									statusIcon = icon_StatusArrayOffline_Html;
									toolTip = resource.ArrayStatusOfflineToolTip();
									break;
								// Any status without its own case here, such as failed, gets the
								// needs-attention icon and tooltip.
								default:
									statusIcon = icon_StatusArrayNeedsAttn_Html;
									toolTip = resource.ArrayStatusNeedAttnToolTip();
									break;
								}
							} else {
								// A null status shows as offline.
								statusIcon = icon_StatusArrayOffline_Html;
								toolTip = resource.ArrayStatusOfflineToolTip();
							}
							// The tooltip becomes the title attribute of the centering element, so
							// hovering over the icon shows the localized text.
							toolTip = " title =\"" + toolTip + "\"";
							sb.appendHtmlConstant("<CENTER " + toolTip + ">");
							sb.appendHtmlConstant(statusIcon);
							sb.appendHtmlConstant("</CENTER>");
						}
						
					}), 
	            new ColInfo(resource.ArrayStatusTable_3(), new ValueProvider<ArrayMgmtDetails,PasswordStatus>() {

					@Override
					public PasswordStatus getValue(ArrayMgmtDetails info) {
						return info.getPasswordStatus();
					}

					@Override
					public void setValue(ArrayMgmtDetails object, PasswordStatus value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100, 					
					new AbstractCell<PasswordStatus>() {

						@Override
						public void render(
								com.google.gwt.cell.client.Cell.Context context,
								PasswordStatus value, SafeHtmlBuilder sb)
						{
					      StringBuilder toolTip = new StringBuilder();
					      // The helper returns the icon HTML and appends the tooltip text to the
					      // builder, so a null status gives the no-app-password icon with an empty
					      // title.
					      String statusIcon = getPasswordStatusImage(value, toolTip);
					      String toolTipStr = " title = \"" +  toolTip.toString() + "\"";
					      sb.appendHtmlConstant("<CENTER " + toolTipStr + ">");
					      sb.appendHtmlConstant(statusIcon);
					      sb.appendHtmlConstant("</CENTER>");
						}
						
					}),
	            new ColInfo(resource.ArrayStatusTable_5(), new ValueProvider<ArrayMgmtDetails,String>() {

					@Override
					public String getValue(ArrayMgmtDetails info) {
						String result;
						if (info != null) {
							// Controller 1 address; a row whose address is null shows "---".
							result = info.getIp1() == null ? "---" : info.getIp1();
						} else {
							result = "";
						}
						return result;
					}

					@Override
					public void setValue(ArrayMgmtDetails object, String value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100, new Comparator<String>() {

					@Override
					public int compare(String o1, String o2) {
						// Both values go through Utility.getControllerIpForCompare and are
						// compared as longs; if either result is not a plain decimal number,
						// Long.parseLong throws and the raw strings are compared instead.
						int result = 0;
						if ((o1 != null) && (o2 != null)) {
							try {
								Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(o1));
								Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(o2));
								result = ip0.compareTo(ip1);
							} catch (NumberFormatException nfe) {
								result = o1.compareTo(o2);
							}
						} else {
							result = -1;
						}
						return result;
					}}), 
	            new ColInfo(resource.ArrayStatusTable_7(), new ValueProvider<ArrayMgmtDetails,String>() {

					@Override
					public String getValue(ArrayMgmtDetails info) {
						String result;
						if (info != null) {
							// A discovered second address is wrapped in square brackets, so an
							// address A shows as "[A]"; otherwise a null address shows "---".
							if (info.isIp2Discovered()) {
								result = "[" + info.getIp2()+ "]";
							} else {
								if (null == info.getIp2()) {
									result = "---";
								} else {
									result = info.getIp2();
								}
							}
						} else {
							result = "";
						}
						return result;
					}

					@Override
					public void setValue(ArrayMgmtDetails object, String value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100, new Comparator<String>() {

					@Override
					public int compare(String o1, String o2) {
						int result = 0;
						if ((o1 != null) && (o2 != null)) {
							try {
								// Same ordering as the controller 1 column: numeric when both
								// helper results parse as longs, plain string order when they do
								// not.
								Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(o1));
								Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(o2));
								result = ip0.compareTo(ip1);
							} catch (NumberFormatException nfe) {
								result = o1.compareTo(o2);
							}
						} else {
							result = -1;
						}
						return result;
					}}), 
	            new ColInfo(resource.ArrayStatusTable_9(), new ValueProvider<ArrayMgmtDetails,String>() {

					@Override
					public String getValue(ArrayMgmtDetails info) {
						String result;
						if (info != null) {
							// A missing WWN shows the unknown label; a null row shows an empty
							// string.
							result = info.getWwn();
							if (result == null) {
								result = resource.unknownLabel();
							}
						} else {
							result = "";
						}
						return result;
					}

					@Override
					public void setValue(ArrayMgmtDetails object, String value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100),
	            new ColInfo(resource.ArrayStatusTable_11(), new ValueProvider<ArrayMgmtDetails,String>() {

					@Override
					public String getValue(ArrayMgmtDetails info) {
						String result;
						if (info != null) {
							// Unlike the WWN column, a null row here shows the unknown label as
							// well.
							result = info.getModel();
							if (result == null) {
								result = resource.unknownLabel();
							}
						} else {
							result = resource.unknownLabel();
						}
						return result;
					}

					@Override
					public void setValue(ArrayMgmtDetails object, String value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100),
	            new ColInfo(resource.ArrayStatusTable_13(), new ValueProvider<ArrayMgmtDetails,String>() {

					@Override
					public String getValue(ArrayMgmtDetails info) {
						String result;
						if (info != null) {
							result = info.getType();
							if (result == null) {
								result = resource.unknownLabel();
							}
						} else {
							result = resource.unknownLabel();
						}
						return result;
					}

					@Override
					public void setValue(ArrayMgmtDetails object, String value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100, new Comparator<String>() {

					@Override
					public int compare(String o1, String o2) {
						int result = 0;
						if ((o1 != null) && (o2 != null)) {
							// Both sides are lower-cased first, so "RAID" and "raid" compare
							// equal.
							result = o1.toLowerCase().compareTo(o2.toLowerCase());
						} else {
							result = -1;
						}
						return result;
					}}),
	            new ColInfo(resource.ArrayStatusTable_14(), new ValueProvider<ArrayMgmtDetails,String>() {

					@Override
					public String getValue(ArrayMgmtDetails info) {
							// A null firmware version shows the unknown label.
							String result = info.getFirmware();
							result = (result == null) ? resource.unknownLabel() : result;
						return result;
					}

					@Override
					public void setValue(ArrayMgmtDetails object, String value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100), 
	            new ColInfo(resource.ArrayStatusTable_15(), new ValueProvider<ArrayMgmtDetails,String>() {

					@Override
					public String getValue(ArrayMgmtDetails info) {
							// A null NVSRAM version shows the unknown label.
							String result = info.getNvsram();
							result = (result == null) ? resource.unknownLabel() : result;
						return result;
					}

					@Override
					public void setValue(ArrayMgmtDetails object, String value) {
					}

					@Override
					public String getPath() {
						return "";
					}}, 100)
	            };
	
	/**
	 * The grid's store keys rows by array id, so store.update in updateTableEntry finds and
	 * re-renders the row with the same id.
	 */
	ModelKeyProvider<ArrayMgmtDetails> keyProvider = new ModelKeyProvider<ArrayMgmtDetails>() {
		@Override
		public String getKey(ArrayMgmtDetails item) {
			return item.getId();
		}};
		
	/**
	 * The grid that holds one ArrayMgmtDetails per displayed array; it is created in setupPanel
	 * from the columns above.
	 */
	DataGridTableWidgetSencha<ArrayMgmtDetails> arrayListTable;
	
	/**
	 * Receives double-clicked array ids; it stays null when the no-argument constructor is used.
	 */
	ArrayStatusTableCallback callback;
	/**
	 * Shared UI mediator used for the wait indicator, error reporting, the client id and event
	 * registration.
	 */
	ArrayMgtUIMediator uim;
	/**
	 * Client id read from the mediator, used here only in log output.
	 */
	String clientUuid;
	VerticalLayoutContainer basePanel;
	/**
	 * Border layout holding the title (north), the grid (center) and the details panel (south).
	 */
	BorderLayout borderLayout;
	NetAppContentPanel detailsContentPanel;
	
	/**
	 * Delayed refresh of the details panel; GWT's Timer.schedule cancels a pending run first, so
	 * three updates 500 ms apart lead to a single refresh 1500 ms after the last one.
	 */
	Timer refreshTimer = new Timer() {
		@Override
		public void run() {
			// Guards against a timer firing before setupPanel has built the grid.
			if (arrayListTable != null) {
				handleRowSelection();
			}
		}};
		
	Resources resources = Resources.INSTANCE;

	
	/**
	 * Details already fetched, keyed by array id; entries outlive a display call, so returning to
	 * a folder reuses them instead of calling the service again.
	 */
	private Map<String,ArrayMgmtDetails> currentArrayCache = new HashMap<String,ArrayMgmtDetails>();
	/**
	 * Ids of the arrays currently shown, in the order the tree gave them; loadTable builds the
	 * rows from this list.
	 */
	private List<String> currentArrays = new ArrayList<String>();
	/**
	 * North-region title, set by each display call.
	 */
	Label titleLabel = new Label();
	/**
	 * Details editor shown in the south panel; it shows the selected row's metadata and calls
	 * handleConfigSave on save.
	 */
	ConfigureArrayWidget configArrayPanel;

	
	/**
	 * Icon HTML strings filled once in setupPanel and read by the cell renderers and
	 * getPasswordStatusImage on every render.
	 */
	String icon_NoAppPassword_Html;
	String icon_PasswordNoneSet_Html;
	String icon_PasswordsMatch_Html;
	String icon_PasswordsSetNomatch_Html;
	String icon_StatusArrayNeedsAttn_Html;
	String icon_StatusArrayNotSupported_Html;
	String icon_StatusArrayOffline_Html;
	String icon_StatusArrayOptimal_Html;
	String icon_ArrowDown_Html;
	String icon_ArrowUp_Html;

	/**
	 * Registered with the mediator in setupPanel; passes each batch of model events for one array
	 * to updateArrayStatus.
	 */
	ModelEventListener arrayStatusEventListener = new ModelEventListener() {

		@Override
		public void handleEvents(String arrayId, List<ModelEvent> evt) {
			updateArrayStatus(arrayId, evt);
		}};
		
		/**
		 * Registered with the mediator in setupPanel; applies device and tag configuration changes
		 * to the cache and the table.
		 */
		SMEventHandler smEventHandler = new SMEventHandler() {

			@Override
			public void configChange(SMEvent event) {
				// Any tag add, delete or change empties the whole cache; the rows on screen stay
				// as they are, but the next display call fetches every id again because none is
				// cached.
				if ((event instanceof SMTagAddedEvent) ||
					(event instanceof SMTagDeletedEvent) || 
					(event instanceof SMTagChangedEvent)) {
					// force the array cache to clear out
					synchronized (currentArrayCache) {
						currentArrayCache.clear();
					}
				} else if (event instanceof SMDeviceChangedEvent) {
					SMDeviceChangedEvent changeEvent = (SMDeviceChangedEvent) event;
					String devId = changeEvent.getDeviceId();
					// Only tag, password and URL changes are applied here; a device change event
					// without any of them does nothing.
					if (changeEvent.hasTagChange() || changeEvent.hasPasswordChanged() || changeEvent.hasUrlChange()) {
						Map<String, String> newDeviceTags = changeEvent.getTags();
						synchronized (currentArrayCache) {
						if (currentArrayCache.containsKey(devId)) {
							ArrayMgmtDetails details = currentArrayCache.get(devId);
							// Apply the change to the cached metadata
							if (changeEvent.hasTagChange())
							{
								details.getMetaData().setTags(newDeviceTags);
							}
							else if (changeEvent.hasPasswordChanged())
							{
								details.getMetaData().setPasswd(changeEvent.getNewPassword());
							}
							else if (changeEvent.hasUrlChange())
							{
								details.getMetaData().setUrls(changeEvent.getUrls());
							}
						}
						}
						// Refreshes the details panel at once, whether or not the device was in
						// the cache.
						handleRowSelection();
					} 
				} else if (event instanceof SMDeviceDeletedEvent) {
					// A deleted device is dropped from both the cache and the displayed id list,
					// and the table is rebuilt without it.
					SMDeviceDeletedEvent delEvent = (SMDeviceDeletedEvent) event;
					String devId = delEvent.getDeviceId();
					// Remove from map
					if (currentArrayCache != null) {
						synchronized (currentArrayCache) {
							if (currentArrayCache.containsKey(devId)) {
								currentArrayCache.remove(devId);
							}
						}
						synchronized (currentArrays) {
							if (currentArrays.contains(devId)) {
								currentArrays.remove(devId);
							}
						}
						// Rebuilds the rows from the remaining cached ids in currentArrays order.
						loadTable(null);
					}
				} else if (event instanceof SMDeviceAddedEvent) {
					SMDeviceAddedEvent addEvent = (SMDeviceAddedEvent) event;
					addEvent.getDeviceId();
				}
			}};

	/**
	 * Kept as a field so the details panel's collapse and expand overrides can resize the south
	 * region.
	 */
	private BorderLayoutContainer.BorderLayoutData southData;
	
	/**
	 * The callback gets the id of a double-clicked row; setupPanel builds the whole widget.
	 */
	public ArrayStatusTableSencha(ArrayStatusTableCallback command) {
		callback = command;
		setupPanel();
	}

	/**
	 * Without a callback, double clicks on a row have no effect.
	 */
	public ArrayStatusTableSencha() {
		setupPanel();
	}
	
	/**
	 * Builds the grid, caches the icon HTML, wires the handlers, registers with the mediator and
	 * lays out title, grid and details panel before calling initWidget.
	 */
	private void setupPanel()
	{
		// The columns field is already set here because field initializers run before the
		// constructor body.
		arrayListTable = new DataGridTableWidgetSencha<ArrayMgmtDetails>(columns);
	       uim = ArrayMgtUIMediator.getInstance();
	       clientUuid = uim.getClientUuid();
	       
	       { // Start cache icon
	          // Each ImageResource is turned into HTML once and kept, so the cell renderers only
	          // append a stored string.
	          ImageResource ires = resources.no_app_password();
	          AbstractImagePrototype iconProto = AbstractImagePrototype.create(ires);
	          icon_NoAppPassword_Html = iconProto.getHTML();
	          
	          ires = resources.password_none_set();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_PasswordNoneSet_Html = iconProto.getHTML();
	          
	          ires = resources.passwords_match();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_PasswordsMatch_Html = iconProto.getHTML();

	          ires = resources.passwords_set_nomatch();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_PasswordsSetNomatch_Html = iconProto.getHTML();
	          
	          ires = resources.status_array_needsattn();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_StatusArrayNeedsAttn_Html = iconProto.getHTML();
	          
	          ires = resources.status_array_notsupported();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_StatusArrayNotSupported_Html = iconProto.getHTML();
	          
	          ires = resources.status_array_offline();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_StatusArrayOffline_Html = iconProto.getHTML();
	          
	          ires = resources.status_array_optimal();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_StatusArrayOptimal_Html = iconProto.getHTML();
	          
	          ires = resources.arrowdown();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_ArrowDown_Html = iconProto.getHTML();
	          
	          ires = resources.arrowup();
	          iconProto = AbstractImagePrototype.create(ires);
	          icon_ArrowUp_Html = iconProto.getHTML();
	       } // end cache icon
	       
		titleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		titleLabel.setHeight("1em");
		titleLabel.setWidth("100%");
		titleLabel.setStyleName("title-label");
		arrayListTable.setHeight("100%");
		arrayListTable.setWidth("100%");
		arrayListTable.setColumnReordering(true);
		arrayListTable.setAutoFill(true);
		arrayListTable.setForceFit(true);
		arrayListTable.setStripeRows(true);
		arrayListTable.setColumnLines(true);
		arrayListTable.setBorders(false);
		// Single selection: getSelectedItem returns at most one row, the one the details panel
		// shows.
		arrayListTable.setSingleSelectionModel();
		// Any selection change redraws the details panel for the new row, or resets its heading
		// when nothing is selected.
		arrayListTable.addSelectionHandler(new SelectionHandler<ArrayMgmtDetails>() {

			@Override
			public void onSelection(SelectionEvent<ArrayMgmtDetails> event) {
				handleRowSelection();
			}});
		
		// Double clicks are caught as DOM events on the whole grid and act on the current
		// selection.
		arrayListTable.addDomHandler(new DoubleClickHandler() {

			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				System.out.println("Double Click ");
				handleDoubleClick();
			}}, DoubleClickEvent.getType());
		
		 // Default order: ascending, case-insensitive by array name, registered as the store's
		 // sort.
		 Comparator<ArrayMgmtDetails> initialSort = new Comparator<ArrayMgmtDetails>() {
		      @Override
		      public int compare(ArrayMgmtDetails s1, ArrayMgmtDetails s2) {
		        return getArrayName(s1).compareToIgnoreCase(getArrayName(s2));
		      }
		    };
		    
		    arrayListTable.getStore().addSortInfo(new Store.StoreSortInfo(initialSort, SortDir.ASC));
		configArrayPanel = new ConfigureArrayWidget();
		
		// Saving in the details editor fetches the selected array again so its row shows the new
		// credentials and status.
		configArrayPanel.setSaveCallback(new Command(){
			@Override
			public void execute() {
				handleConfigSave();
			}

		});
		uim.addModelEventListener(arrayStatusEventListener);
		uim.addSMEventHandler(smEventHandler);
		borderLayout = new BorderLayout();
		borderLayout.setBorders(true);
		// North region has a fixed size of 35 and can neither collapse nor be resized by a
		// splitter.
		BorderLayoutContainer.BorderLayoutData northData = new BorderLayoutContainer.BorderLayoutData(35);
		northData.setCollapsible(false);
		northData.setSplit(false);
		borderLayout.setNorthWidget(titleLabel, northData);
		// South region starts at size 275 with a margin of 5 on each side and can be collapsed.
		southData = new BorderLayoutContainer.BorderLayoutData(275);
		southData.setMargins(new Margins(5));
		southData.setCollapsible(true);
		southData.setHidden(false);
		// The collapse and expand overrides change southData's size (30 collapsed, 275 expanded),
		// set the south widget again so the container picks up the new data, and force a layout so
		// the grid fills the space freed or taken.
		detailsContentPanel = new NetAppContentPanel() {
			@Override
			protected void onCollapse() {
				super.onCollapse();
				borderLayout.collapseSouth(this);
				southData.setSize(30);
				borderLayout.setSouthWidget(detailsContentPanel, southData);
				borderLayout.forceLayout();
			}
	
			@Override
			protected void onExpand() {
				super.onExpand();
				borderLayout.expandSouth(this);
				southData.setSize(275);
				borderLayout.setSouthWidget(detailsContentPanel, southData);
				borderLayout.forceLayout();
			}
		};
		detailsContentPanel.setHeadingText(resource.ArrayStatusTable_20());
		detailsContentPanel.setWidget(configArrayPanel);
		borderLayout.setSouthWidget(detailsContentPanel, southData);
		// The grid fills the center region with a margin of 5.
		MarginData centerData = new MarginData(5);
		borderLayout.setCenterWidget(arrayListTable, centerData);
		basePanel = new VerticalLayoutContainer();
		// Layout data of 1.0 by 1.0 makes the border layout take the container's full width and
		// height.
		basePanel.add(borderLayout, new VerticalLayoutContainer.VerticalLayoutData(1.0, 1.0));
		initWidget(basePanel);
		// Runs after initWidget, so the panel is part of the widget tree when it collapses; the
		// widget starts with only the grid fully visible.
		if (firstCollapse)
		{
			detailsContentPanel.collapse();
			firstCollapse = false;
		}
	}

	/**
	 * Puts the selected row's metadata into the editor and its name into the panel heading; with
	 * no selection only the heading resets and the editor keeps what it last showed.
	 */
	private void handleRowSelection() {
		ArrayMgmtDetails selected = arrayListTable.getSelectedItem();
		if (selected != null) {
			configArrayPanel.display(selected.getMetaData());
			String arrayName = getArrayName(selected);
			detailsContentPanel.setHeadingText(resource.ArrayStatusTable_2(arrayName));
		} else {
			detailsContentPanel.setHeadingText(resource.ArrayStatusTable_20());
		}
	}

	/**
	 * Only works while attached and visible; the sizes read here go to the log line, and the grid
	 * refresh lets it pick up the new layout.
	 */
	public void resizeComponents(String resizeType)
	{
		if (isAttached() && isVisible())
		{
			int winHeight = Window.getClientHeight();
			int winWidth = Window.getClientWidth();			
			int areaHeight = basePanel.getOffsetHeight();
			int areaWidth = basePanel.getOffsetWidth();
			int blHeight = borderLayout.getOffsetHeight();
			int blWidth = borderLayout.getOffsetWidth();
			int detailHeight = configArrayPanel.getOffsetHeight();
			int detailWidth = configArrayPanel.getOffsetWidth();
			
			arrayListTable.refresh();			
			System.out.println("StatusTable " +  resizeType + " -- WindowSize:" + winWidth + "x" + winHeight + "  AreaSize:" + areaWidth + "x" + areaHeight+ "  BL Size:" +
					blWidth + "x" + blHeight + "  Details:" + detailWidth + "x" + detailHeight);
		}
	}

	/**
	 * Applies a batch of model events, in list order, to the cached details of one array; events
	 * for an array that is not cached are ignored.
	 */
	private void updateArrayStatus(String arrayId, List<ModelEvent> list) {
		try {
			// Find the array object - if it is there
			ArrayMgmtDetails details = currentArrayCache.get(arrayId);
			if (details != null) {
				for (ModelEvent e : list) {
					// A password change updates both the shown password status and the password
					// stored in the metadata.
					if (e instanceof PasswordChangeEvent) {
						PasswordChangeEvent pwdEvent = (PasswordChangeEvent) e;
						details.setPasswordStatus(pwdEvent.getPwdStatus());
						details.getMetaData().setPasswd(pwdEvent.getPassword());
						updateTableEntry(details);
					}
					else if (e instanceof UrlChangeEvent) {
						UrlChangeEvent urlChange = (UrlChangeEvent) e;
						details.getMetaData().setUrls(urlChange.getUrls());
						updateTableEntry(details);

					} else if (e instanceof ManagedObjectUpdateEvent) {
						ManagedObjectUpdateEvent objEvent = (ManagedObjectUpdateEvent) e;
						// For a name change, the new name comes from the event's updated
						// StorageArray whose id equals this row's WWN; it is set on the row and
						// its metadata and then saved through the service.
						if (isArrayNameChange(objEvent)) {
							details.setName(getNewArrayName(details.getWwn(), objEvent));
							details.getMetaData().setArrayName(getNewArrayName(details.getWwn(), objEvent));
							handleArrayNameChange(details);
							updateTableEntry(details);
						} 
					} else if (e instanceof StorageSystemStatusChangeEvent){
						StorageSystemStatusChangeEvent evt = (StorageSystemStatusChangeEvent) e;
						// While the cached status is failed, offline or unknown, status events
						// never set the status directly; only a heartbeat event does something, by
						// fetching the whole record again. For example, a cached offline array
						// getting a heartbeat change to optimal is refetched rather than updated
						// in place.
						if ((details.getStatus() == StorageSystemStatus.failed) ||
							(details.getStatus() == StorageSystemStatus.offline) ||
							(details.getStatus() == StorageSystemStatus.unknown)) {
							// update the whole array mgmt details
							if (evt instanceof HeartbeatStatusChangeEvent) {
								updateArrayMgmtDetails(arrayId);
							}
							continue;
						}
						// An event that repeats the current status changes nothing.
						if (details.getStatus() == evt.getNewStatus()) {
							continue;
						}
						// Failed or offline may only come from heartbeat events; any other new
						// status is taken from either kind of event. For example, a non-heartbeat
						// event saying offline for an optimal array is ignored.
						if ((evt.getNewStatus() == StorageSystemStatus.failed) ||
							(evt.getNewStatus() == StorageSystemStatus.offline)){
							// Only heartbeat events may set a failed or offline status
							if (evt instanceof HeartbeatStatusChangeEvent){
								details.setStatus(evt.getNewStatus());
								updateTableEntry(details);
							}
						} else {
							details.setStatus(evt.getNewStatus());
							updateTableEntry(details);
						}
					} 
				}
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Sends a copy of the row's metadata to the service under the wait indicator; a failure is
	 * reported through the mediator with the update action label.
	 */
	private void handleArrayNameChange(ArrayMgmtDetails details) {
		final String action = resource.UpdateArrayData();
		uim.turnOnWait(action);
		ArrayMetaData info = new ArrayMetaData(details.getMetaData());
        service.updateArrayMetaData(uim.getClientUuid(), info,
                new AsyncCallback<Void>() {
                    public void onFailure(Throwable caught) {
                    	uim.turnOffWait();
                    	uim.handleError(action, caught);
                    }

                    public void onSuccess(Void result) {
                    	uim.turnOffWait();
                   }
                });
	}

	/**
	 * Shows one array with its name as title; null empties the table and sets the title to a
	 * single space.
	 */
	public void display(ArrayInfo info) {
		if (info != null) {
			List<ArrayInfo> infoList = new ArrayList<ArrayInfo>();
			infoList.add(info);
			display(infoList, info.getName());
		} else {
			display(null, " ");
		}	
	}
	
	/**
	 * Runs once every displayed id has cached details, then rebuilds the rows from the cache.
	 */
	private Runnable displayLoadCallback = new Runnable() {
		@Override
		public void run() {
			synchronized (currentArrayCache) {
				loadTable(null);
			}
		}};
		
	/**
	 * Sets the title, empties the id list and the table at once, then loads details in the
	 * background; a null list leaves the table empty.
	 */
	public void display(List<ArrayInfo> infoList, String title) {
		titleLabel.setText(title);
		synchronized (currentArrays) {
		currentArrays.clear();
		arrayListTable.setEmptyData();
		if (infoList != null) {
			List<String> ids = convertInfoList(infoList);
			// The ids are stored before loading starts because the load callback rebuilds the
			// table from currentArrays; if another display call comes in before the reply, the
			// rows follow the newer list.
			currentArrays.addAll(ids);
			// Load the details, then fill the table from the callback
			loadArrayMgmtDetails(ids, displayLoadCallback);
		}
		}
	}
	
	/**
	 * @return true when every displayed array has cached details
	 */
	private boolean isLoadComplete()
	{
		// An empty id list counts as complete.
		for (String id : currentArrays) {
			if (currentArrayCache.get(id) == null) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Convert from the object array to the string array for processing
	 * @param arrayInfos
	 * @return List of String ids for the associated arrays
	 */
	private List<String> convertInfoList(List<ArrayInfo> arrayInfos)
	{
		// Null input gives an empty list and null entries are skipped; each id is taken from the
		// entry's metadata.
		List<String> ids = new ArrayList<String>();
		if (arrayInfos == null) {
			return ids;
		}
		for (ArrayInfo info : arrayInfos) {
			if (info != null) {
				ids.add(info.getMetaData().getId());
			}
		}
		return ids;
	}
	
	/**
	 * Find the table entry that has the same id value and schedule a delayed
	 * refresh of the selection details.
	 * @param newInfo -- The new ArrayMgmtDetails object
	 */
	private void updateTableEntry(ArrayMgmtDetails newInfo) {
		// Matches on id, then re-posts the store's own row object, so callers change the cached
		// instance (the one loadTable put in the table) before calling.
		List<ArrayMgmtDetails> tableData = arrayListTable.getAllData();
		for (ArrayMgmtDetails tableInfo : tableData) {
			if (tableInfo != null) {
				if (tableInfo.getId().equals(newInfo.getId())) {
					arrayListTable.getStore().update(tableInfo);
					// A burst of updates leads to a single details-panel refresh 1500 ms after the
					// last one, because rescheduling cancels the pending run.
					refreshTimer.schedule(1500);
					break;
				}
			}
		}
	}

	/**
	 * Nothing is done on hide.
	 */
	public void hide() {
	}
	
	/**
	 * The one selected row, or null when nothing is selected.
	 */
	public ArrayMgmtDetails getSelection()
	{
		return arrayListTable.getSelectedItem();
	}
	
	/**
	 * Passes the selected row's id to the callback; it does nothing if there is no selection or no
	 * callback.
	 */
	private void handleDoubleClick()
	{
		ArrayMgmtDetails detail = arrayListTable.getSelectedItem();
		if (detail != null) {
			if (callback != null) {
				callback.onTableDoubleClick(detail.getId());
			}
		}
	}
	
	/**
	 * Load the table with data from the collection of currently displayed arrays
	 */
	private void loadTable(ColumnSortList sortList) {
		ArrayMgmtDetails oldSel = null;
		ArrayMgmtDetails newSel = null;
		List<ArrayMgmtDetails> list = new ArrayList<ArrayMgmtDetails>();
		for (String id : currentArrays) {
			if (currentArrayCache.get(id) != null) {
				list.add(currentArrayCache.get(id));
			}
			if (oldSel != null) {
				if (id.equals(oldSel.getId())) {
					newSel = currentArrayCache.get(id);
				}
			}
		}
		arrayListTable.replaceAllData(list);
	}
	
	/**
	 * Null status: no-app-password icon with no tooltip. fail: mismatch icon. set: match icon. Any
	 * other status: no-app-password icon with the not-set tooltip.
	 */
	private String getPasswordStatusImage(PasswordStatus status, StringBuilder toolTip) {
		String image = icon_NoAppPassword_Html;
		if (status != null) {
			if (status == PasswordStatus.fail) {
				image = icon_PasswordsSetNomatch_Html;
				toolTip.append(resource.PasswordSetMismatchToolTip());
			} else if (status == PasswordStatus.set) {
				image = icon_PasswordsMatch_Html;
				toolTip.append(resource.PasswordSetMatchToolTip());
			} else {
				toolTip.append(resource.PasswordNotSetToolTip());
			}
		}
		return image;
	}
	
	/**
	 * Returns the name of the first updated StorageArray whose id equals arrayId, or an empty
	 * string when the event is not array-typed or nothing matches; each updated object is cast to
	 * StorageArray.
	 */
	private String getNewArrayName(String arrayId, ManagedObjectUpdateEvent arrayEvent) {
		String result = "";
		if (arrayEvent.getType() != ManagedObjectType.array) {
			return result;
		}
		Iterator<Map.Entry<String, ManagedObject>> iter = arrayEvent.getUpdatedOnlyObjects().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ManagedObject> obj = iter.next();
			if (obj != null) {
				StorageArray eventArrayObj = (StorageArray) obj.getValue();
				if (arrayId.equals(eventArrayObj.getId())) {
					return eventArrayObj.getName();
				}
			}
		}
		return result;
	}

	/**
	 * The first selected row, or null when nothing is selected; with single selection this is the
	 * same row as getSelection.
	 */
	public ArrayMgmtDetails getSelectedArray() {
		ArrayMgmtDetails selectObj = null;
		List<ArrayMgmtDetails> selectedRows = arrayListTable.getSelectedItems();
		if (selectedRows.size() > 0) {
			selectObj = selectedRows.get(0);
		}
		return selectObj;
	}
	
	/**
	 * Retrieve the ArrayMgmtDetails for all arrays in the list that are not
	 * cached yet and cache the results.
	 * @param arrayIds -- List of Array Ids
	 * @param onDoneRun -- Run once all details are available
	 */
	private void loadArrayMgmtDetails(List<String> arrayIds, final Runnable onDoneRun) {
		// filter out cached items
		final List<String> arraysToLoad = new ArrayList<String>();
		for (String id : arrayIds) {
			if (!currentArrayCache.containsKey(id)) {
				arraysToLoad.add(id);
			}
		}
		
		// now create the callback method
		AsyncCallback<ArrayMgmtDetails[]> detailsCallback = new AsyncCallback<ArrayMgmtDetails[]>() {

			@Override
			public void onFailure(Throwable caught) {
				// On failure the error is reported and onDoneRun does not run, so the table stays
				// empty after display.
				uim.turnOffWait();
				uim.handleError(resource.ArrayContextTab_LoadArrayDet(), caught);
			}

			@Override
			public void onSuccess(ArrayMgmtDetails[] result) {
				uim.turnOffWait();
				// On success, cache each one from the array
				for (ArrayMgmtDetails detail : result) {
					currentArrayCache.put(detail.getId(), detail);
				}
				//Now display it on the screen
				if (onDoneRun != null) {
					onDoneRun.run();
				}
			}};
			
			// Finally, call the array details and cache methods
		if (arraysToLoad.size() > 0) {
			uim.turnOnWait(resource.ArrayContextTab_LoadArrayDet());
			service.getAllArrayDetails(arraysToLoad, detailsCallback);
		} else if (onDoneRun != null) {
			onDoneRun.run();
		}
	}
	
	/**
	 * Load the details of an array and update the current status table entry
	 * @param arrayId -- Id of the array to be loaded and updated
	 */
	private void updateArrayMgmtDetails(final String arrayId) {
		// now create the callback method
		AsyncCallback<ArrayMgmtDetails> detailsCallback = new AsyncCallback<ArrayMgmtDetails>() {

			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(ArrayMgmtDetails result) {
				// Copy the refreshed values into the cached entry
				ArrayMgmtDetails details = currentArrayCache.get(arrayId);
				details.setIp1(result.getIp1());
				details.setIp2(result.getIp2());
				details.setModel(result.getModel());
				details.setWwn(result.getWwn());
				details.setType(result.getType());
				details.setName(result.getName());
				details.setStatus(result.getStatus());
				details.setPasswordStatus(result.getPasswordStatus());
				details.setFirmware(result.getFirmware());
				details.setNvsram(result.getNvsram());
				updateTableEntry(details);
			}};
			
			// Finally, request the array details
		if (arrayId != null) {
			service.getArrayDetails(arrayId, detailsCallback);
		}
	}

	/**
	 * Get Controller Ip address
	 * @param controllers
	 * @param urls
	 * @param slot
	 * @return the address for the slot, or "---" if none
	 */
	private String getControllerIp(List<Controller> controllers, List<String> urls, int slot) {
		String ip = "---";
		Collections.sort(controllers, new Comparator<Controller>() {
			@Override
			public int compare(Controller arg0, Controller arg1) {
				return arg0.getSlot() - arg1.getSlot();
			}});
		for (Controller controller : controllers) {
			String[] controllerIps = controller.getIp();
			if (controllerIps != null) {
				for (int i = 0; i < controllerIps.length; i++) {
					for (String url : urls) {
						if (controllerIps[i].equals(url)) {
							if (controller.getSlot() - 1 == slot) {
								ip = url;
							}
							return ip;
						}
					}
				}
			}
		}		
		// The url array is coming from the metadata, not the controller list.
		if ((slot < urls.size()) && (urls.get(slot) != null) && (!urls.get(slot).isEmpty())) {
			ip = urls.get(slot);
		}
		return ip;
		}
	
	/**
	 * After a save, fetches the selected array again; on success its metadata, password status and
	 * status are copied into the cached entry, and the row with that id is re-rendered.
	 */
	private void handleConfigSave() {
		// call the array service to load the array object with passed credentials
		if (arrayListTable.getSelectedItem() != null) {
			List<ArrayMgmtDetails> details = arrayListTable.getSelectedItems();
			if (details.size() > 0) {
				// Create the callback
				AsyncCallback<ArrayMgmtDetails> detailsCallback = new AsyncCallback<ArrayMgmtDetails>() {

					@Override
					public void onFailure(Throwable caught) {
						uim.turnOffWait();
					}

					@Override
					public void onSuccess(ArrayMgmtDetails result) {
						uim.turnOffWait();
						// update the cache with the new object - Both meta-data and details
						ArrayMgmtDetails d = currentArrayCache.get(result.getId());
						if (d != null) {
							d.setMetaData(result.getMetaData());
							d.setPasswordStatus(result.getPasswordStatus());
							d.setStatus(result.getStatus());
						}
						
						updateTableEntry(result);
					}};
					
					// finally, call the service
				uim.turnOnWait(resource.ArrayContextTab_LoadArrayDet());
				service.getArrayDetails(details.get(0).getId(), detailsCallback);
			}
		}
	}

	@Override
	public void onDCSelection(DCSelectionEvent<TreeItem> event) {
		// get the new item and display it
		TreeItem item = event.getSelectedItem();
		// Tree items whose user object is not TreeData are ignored.
		if (item.getUserObject() instanceof TreeData) {
			handleTreeSelection((TreeData)item.getUserObject());
		}
	}

	@Override
	public void onSelection(SelectionEvent<TreeItem> event) {
		// A folder goes through the perspective path; a single storage device shows just that
		// device; other user objects are ignored.
		TreeItem item = event.getSelectedItem();
		Object userObj = item.getUserObject();
		System.out.println("ArrayStatusTable (" + clientUuid + ") -- onSelection Event:" + userObj.toString());
		if (userObj instanceof FolderTreeData) {
			handlePerspectiveEvent((TreeData) userObj);
		} else if (userObj instanceof StorageDeviceTreeData) {
			handleTreeSelection(((StorageDeviceTreeData) userObj));
		}
	}
	
	/////////////////////////////////////////////
	// Perspective Event Handling
	/////////////////////////////////////////////

	@Override
	public void onClick(PerspectiveClickEvent event) {
		// Perspective clicks and selections both rebuild the table from the chosen tree node.
		TreeData treeData = event.getPerspectiveData();
		handlePerspectiveEvent(treeData);
		arrayListTable.refresh();
	}

	@Override
	public void onSelection(PerspectiveSelectionEvent event) {
		TreeData treeData = event.getPerspectiveData();
		handlePerspectiveEvent(treeData);
		arrayListTable.refresh();
	}
	
	private void handlePerspectiveEvent(TreeData treeData) {
		List<ArrayInfo> infos = new ArrayList<ArrayInfo>();
		// Only folders give rows; any other node still sets the title, so the table is emptied
		// under that node's name.
		if (treeData instanceof FolderTreeData) {
			List<StorageDeviceTreeData> deviceList = ((FolderTreeData) treeData).getStorageDevices();
			for (StorageDeviceTreeData data : deviceList) {
				infos.add(data.toArrayInfo());
			}
		} 
		display(infos, treeData.getName());
		arrayListTable.refresh();
	}
	
	public void refreshTable() {
		arrayListTable.refresh();
	}
	
	/////////////////////////////////////////////
	// End Perspective Event Handling
	/////////////////////////////////////////////

	private void handleTreeSelection(TreeData treeData) {
		// A folder shows all its devices and a device shows itself; for any other node the table
		// is left as it is and only refreshed.
		List<ArrayInfo> infos = new ArrayList<ArrayInfo>();
		if (treeData instanceof FolderTreeData) {
			List<StorageDeviceTreeData> deviceList = ((FolderTreeData) treeData).getStorageDevices();
			for (StorageDeviceTreeData data : deviceList) {
				infos.add(data.toArrayInfo());
			}
			display(infos, treeData.getName());
		} else if (treeData instanceof StorageDeviceTreeData) {
			infos.add(((StorageDeviceTreeData) treeData).toArrayInfo());
			display(infos, treeData.getName());
		}
		arrayListTable.refresh();
	}

	
	/**
	 * Reselecting the same item changes nothing.
	 */
	@Override
	public void onReselection(ReselectionEvent event) {
	}
	@Override
	public int setTabOrder() {
		return setTabOrder(1);
	}
	
	/**
	 * Returns how many tab indexes were used. The table takes one, and the panel adds what it
	 * reports. For example, starting at 1 with the panel using 2, the result is 3.
	 */
	@Override
	public int setTabOrder(int startTabIndex) {
		int index = startTabIndex;
		
		// Post-increment gives the grid startTabIndex, and the details panel numbers its fields
		// from the next index.
		arrayListTable.setTabIndex(index++);
		index += detailsContentPanel.setTabOrder(index);
		
		return index - startTabIndex;
	}

	/**
	 * GXT border layout whose south panel collapses and expands on the panel's own request.
	 */
	private static class BorderLayout extends BorderLayoutContainer {
		/**
		 * Makes the container's protected collapse and expand hooks callable from the details
		 * panel overrides, which are not subclasses of the container.
		 */
		void collapseSouth(ContentPanel panel) {
			onCollapse(panel);
		}

		void expandSouth(ContentPanel panel) {
			onExpand(panel);
		}
	}

	/**
	 * Null rows get the unknown label; otherwise the row's own name is returned as is.
	 */
	private String getArrayName(ArrayMgmtDetails info) {
		return (info != null) ? info.getName() : resource.unknownLabel();
	}

	/**
	 * True for an array-type event with an updated field whose name contains
	 * resource.ArrayStatusTable_31().
	 */
	private boolean isArrayNameChange(ManagedObjectUpdateEvent arrayEvent) {
		if (arrayEvent.getType() != ManagedObjectType.array) {
			return false;
		}
		// Checks every updated field under every key and returns true at the first field name that
		// contains the message text; it is a substring match, not an exact one.
		Set<String> keys = arrayEvent.getUpdatedFields().keySet();
		for (String key : keys) {
			for (String field : arrayEvent.getUpdatedFields().get(key)) {
				if (field.contains(resource.ArrayStatusTable_31())) {
					return true;
				}
			}
		}
		return false;
	}
}
