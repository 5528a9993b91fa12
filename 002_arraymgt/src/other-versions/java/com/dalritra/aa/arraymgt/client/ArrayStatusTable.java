/*
 * Shows a sortable grid of storage arrays, with columns for status, password state, the two
 * controller addresses, WWN, model, type, firmware and NVSRAM, above a collapsible details panel
 * that edits the selected array's configuration. Tree and perspective events become a list of
 * array ids through display(). display() fetches any ids missing from currentArrayCache through
 * ArrayDataService, then rebuilds the rows in loadTable. Model events and SM configuration events
 * all work on that same cache: they change cached entries in place, clear them or remove them, and
 * then either reload the table or schedule a deferred redraw through refreshTimer. The selected
 * row drives the details panel, and a double-click passes its id to the constructor's callback.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortList;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.view.client.SelectionChangeEvent;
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
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;
import com.dalritra.devicemgt.events.HeartbeatStatusChangeEvent;
import com.dalritra.devicemgt.events.ManagedObjectUpdateEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.ModelEventListener;
import com.dalritra.devicemgt.events.PasswordChangeEvent;
import com.dalritra.devicemgt.events.StorageSystemStatusChangeEvent;
import com.dalritra.devicemgt.events.UrlChangeEvent;
import com.dalritra.devicemgt.model.Controller;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.model.PasswordStatus;
import com.dalritra.devicemgt.model.StorageArray;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the tree, perspective and reselection handler interfaces so the panel itself can be
 * registered as the listener; every tree or perspective event ends in a call to display().
 */
public class ArrayStatusTable extends DockLayoutPanel 
                        implements PerspectiveSelectionEventHandler, 
                                   PerspectiveClickEventHandler,
                                   SelectionHandler<TreeItem>,
                                   DCSelectionEventHandler<TreeItem>, 
    							   ReselectionEventHandler {
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	/**
	 * Asynchronous RPC proxy used to fetch one or many ArrayMgmtDetails; every call's result comes
	 * back through an AsyncCallback.
	 */
	private final ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);

	/**
	 * Ten columns, each pairing a header, a width, a cell renderer and the comparator that
	 * loadTable uses when that column heads the sort list. The widths add up to 100%
	 * (13+7+8+9+9+22+6+6+8+12). Cells read icon HTML fields that setupPanel assigns in the
	 * constructor, before any row can be rendered.
	 */
	DataGridTableWidget.ColInfo columns[] = {
	        new DataGridTableWidget.ColInfo( resource.ArrayStatusTable_0(), "13%", new TextColumn<ArrayMgmtDetails>() {
                @Override
                public String getValue(ArrayMgmtDetails info){
                    return Utility.getArrayName(info);
                }
            }, new Comparator<ArrayMgmtDetails>(){
                // Sorts case-insensitively on the same name text the cell shows.
                public int compare(ArrayMgmtDetails obj1, ArrayMgmtDetails obj2) {
                    return Utility.getArrayName(obj1).compareToIgnoreCase(Utility.getArrayName(obj2));
                }
            }),
            new DataGridTableWidget.ColInfo( resource.ArrayStatusTable_1(), "7%", new Column<ArrayMgmtDetails,SafeHtml>((Cell) new SafeHtmlCell()){
                @Override
                public SafeHtml getValue(ArrayMgmtDetails info){
                    SafeHtmlBuilder sb = new SafeHtmlBuilder();

                    String img = null;
                    String title = null;
                    // A null row is drawn as offline. loadTable produces a null row when a listed
                    // id has no cache entry.
                    if (info != null) {
                        StorageSystemStatus status = info.getStatus();
                        // A StorageSystemStatus value without a case here, such as failed, falls
                        // to the default and shows the needs-attention icon and tooltip.
                        switch(status) {
                              case optimal:
                                  img = icon_StatusArrayOptimal_Html; 
                                  title = resource.ArrayStatusOptimalToolTip();
                                  break;
                              case notsupported:
                                  img = icon_StatusArrayNotSupported_Html;
                                  title = resource.ArrayStatusNotSupportedToolTip();
                                  break;
                              case needsAttn:
                                  img = icon_StatusArrayNeedsAttn_Html;
                                  title = resource.ArrayStatusNeedAttnToolTip();
                                  break;
                              case offline:
                                  img = icon_StatusArrayOffline_Html;
                                  title = resource.ArrayStatusOfflineToolTip();
                                  break;
                              case unknown:
                                  // No dedicated icon for unknown; shown as offline
                                  img = icon_StatusArrayOffline_Html;
                                  title = resource.ArrayStatusOfflineToolTip();
                                  break;
                              default:
                                  img = icon_StatusArrayNeedsAttn_Html;
                                  title = resource.ArrayStatusNeedAttnToolTip();
                        }
                    } else {
                        img = icon_StatusArrayOffline_Html;
                        title = resource.ArrayStatusOfflineToolTip();
                    }

                    // The tooltip travels as a title attribute on the CENTER wrapper, so hovering
                    // anywhere in the cell shows it.
                    title = " title =\"" + title +  "\"";


                    sb.appendHtmlConstant("<CENTER " + title + ">"); 
                    sb.appendHtmlConstant(img); 
                    sb.appendHtmlConstant("</CENTER>"); 
                    return sb.toSafeHtml();
                }
            }, new Comparator<ArrayMgmtDetails>(){
                public int compare(ArrayMgmtDetails obj1, ArrayMgmtDetails obj2) {
                    int result = 0;
                    // Orders by the declaration order of StorageSystemStatus. When either row or
                    // obj1's status is null it returns -1 instead of comparing.
                    if ((obj1 != null) && (obj2 != null) && obj1.getStatus() != null) {
                        StorageSystemStatus status1 = obj1.getStatus();
                        StorageSystemStatus status2 = obj2.getStatus();
                        result = status1.compareTo(status2);
                    } else {
                        result = -1;
                    }
                    return result;
                }
            }
            ),
            new DataGridTableWidget.ColInfo( resource.ArrayStatusTable_3(), "8%", new Column<ArrayMgmtDetails,SafeHtml>((Cell) new SafeHtmlCell()){
                @Override
                public SafeHtml getValue(ArrayMgmtDetails info){
                    StringBuilder buf = new StringBuilder();
                    SafeHtmlBuilder sb = new SafeHtmlBuilder();

                    // getPasswordStatusImage appends the tooltip text to buf as a side effect, so
                    // buf is read only after the call.
                    String img = getPasswordStatusImage(info,buf);
                    String title = buf.toString();

                    title = " title = \"" + title + "\"";
                    sb.appendHtmlConstant("<CENTER " + title + ">"); 
                    sb.appendHtmlConstant(img); 
                    sb.appendHtmlConstant("</CENTER>"); 
                    return sb.toSafeHtml();
                }
            },new Comparator<ArrayMgmtDetails>(){
                public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2) {
                    int result = 0;
                    if ((obj1 != null) && (obj2 != null)) {
                        // Compares the icon HTML strings. Rows with the same password state
                        // therefore group together, but the order of the groups follows the text
                        // of those strings, not a ranking of states.
                        String pass1 = getPasswordStatusImage(obj1); 
                        String pass2 = getPasswordStatusImage(obj2); 
                        result = pass1.compareTo(pass2); 
                    } else {
                        result = -1;
                    }
                    return result;
                }
            }),
            new DataGridTableWidget.ColInfo( resource.ArrayStatusTable_5(),"9%",new TextColumn<ArrayMgmtDetails>() {
               @Override
               public String getValue(ArrayMgmtDetails info){
                   String result;
                   if ( info != null ){
                       // Shows the first controller address, or --- when it is absent; a null row
                       // shows an empty cell.
                       result = (info.getIp1() == null) ? "---" : info.getIp1();
                   }else{
                       result = "";
                   }
                   return result;
               }
            }, new Comparator<ArrayMgmtDetails>(){
                public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2){
                    int result = 0;
                    // Sorting uses entry 0 of the metadata URL list rather than the getIp1 text
                    // the cell shows; a null row or a null URL list on obj1 yields -1.
                    if ( (obj1 != null) && (obj2 != null) && (obj1.getMetaData().getUrls() != null) ) {
                        String ip0Str = Utility.getUrl(obj1.getMetaData().getUrls(), 0);
                        String ip1Str = Utility.getUrl(obj2.getMetaData().getUrls(), 0);
                        try{
                            // Each address is reduced by Utility.getControllerIpForCompare and
                            // parsed as a long. If either parse fails, the two raw strings are
                            // compared instead.
                            Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(ip0Str));
                            Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(ip1Str));
                            result = ip0.compareTo(ip1);
                        }catch(NumberFormatException e){
                            result = ip0Str.compareTo(ip1Str);
                        }
                    }else{
                        result = -1;
                    }
                    return result;
                }
            }
        ),
        new DataGridTableWidget.ColInfo(
                resource.ArrayStatusTable_7(), "9%", new TextColumn<ArrayMgmtDetails>() {
                    @Override
                    public String getValue(ArrayMgmtDetails info){
                        String result;
                        if ( info != null ){
                            // A second address flagged as discovered is wrapped in square
                            // brackets; a missing one shows ---.
                            if (info.isIp2Discovered()){
                                result = "[" + info.getIp2() + "]";
                            }else if ( null == info.getIp2() ){
                                result = "---";
                            }else{
                                result = info.getIp2();
                            }
                        }else{
                            result = "";
                        }
                        return result;
                    }
                }, new Comparator<ArrayMgmtDetails>(){
                    public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2) {
                        int result = 0;
                        // Same numeric-then-text ordering as the first address column, applied to
                        // URL entry 1.
                        if ( obj1 != null && obj2 != null && (obj1.getMetaData().getUrls() != null)  ){
                            String ip0Str = Utility.getUrl(obj1.getMetaData().getUrls(), 1);
                            String ip1Str = Utility.getUrl(obj2.getMetaData().getUrls(), 1);
                            try{
                                Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(ip0Str));
                                Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(ip1Str));
                                result = ip0.compareTo(ip1);
                            }catch (NumberFormatException e){
                                result = ip0Str.compareTo(ip1Str);
                            }
                        }else{
                            result = -1;
                        }
                        return result;
                    }
                }
        ),
        new DataGridTableWidget.ColInfo(
                resource.ArrayStatusTable_9(),"22%", new TextColumn<ArrayMgmtDetails>() {
                    @Override
                    public String getValue(ArrayMgmtDetails info){
                        String result;
                        if ( info != null ){
                            // A missing WWN shows the localized unknown label, while a null row
                            // shows an empty cell.
                            result = info.getWwn();
                            if ( result == null ){
                                result = resource.unknownLabel();
                            }
                        }else{
                            result = "";
                        }
                        return result;
                    }
                }, new Comparator<ArrayMgmtDetails>(){
                    public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2){
                        int result = 0;
                        // Any null row or null WWN on either side returns -1 instead of comparing.
                        if ( (obj1 != null) && (obj2 != null) && (obj1.getWwn() != null) 
                                && (obj2.getWwn() != null) ){
                            result = obj1.getWwn().compareTo(obj2.getWwn());
                        }else{
                            result = -1;
                        }
                        return result;
                    }
                }
        ),
        new DataGridTableWidget.ColInfo(
        	resource.ArrayStatusTable_11(),"6%", new TextColumn<ArrayMgmtDetails>() {
                    @Override
                    public String getValue(ArrayMgmtDetails info){
                        String result;
                        if ( info != null ){
                            result = info.getModel();
                            if ( result == null ){
                                // Unlike the WWN column, a null row here also shows the unknown
                                // label rather than an empty cell.
                                result = resource.unknownLabel();
                            }
                        }else{
                            result = resource.unknownLabel();
                        }
                        return result;
                    }
                }, new Comparator<ArrayMgmtDetails>(){
                    public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2){
                        int result = 0;
                        if ((obj1 != null) && (obj2 != null) && (obj1.getModel() != null) && (obj2.getModel() != null) ){
                            result = obj1.getModel().compareTo(obj2.getModel());
                        }else{
                            result = -1;
                        }
                        return result;
                    }
                }
        ),
        new DataGridTableWidget.ColInfo(
        	resource.ArrayStatusTable_13(),"6%", new TextColumn<ArrayMgmtDetails>() {
                @Override
                public String getValue(ArrayMgmtDetails info){
                    String result;
                    if ( info != null ){
                        result = info.getType();
                        if ( result == null ){
                            result = resource.unknownLabel();
                        }
                    }else{
                        result = resource.unknownLabel();
                    }
                    return result;
                }
            }, new Comparator<ArrayMgmtDetails>(){
                public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2){
                    int result = 0;
                    if ((obj1 != null) && (obj2 != null) && (obj1.getType() != null) && (obj2.getType() != null) ){
                        // Both types are lowercased before comparing, so differences in case do
                        // not affect the order.
                        result = obj1.getType().toLowerCase().compareTo(obj2.getType().toLowerCase());
                    }else{
                        result = -1;
                    }
                    return result;
                }
            }
        ),

        new DataGridTableWidget.ColInfo(
            resource.ArrayStatusTable_14(),"8%", new TextColumn<ArrayMgmtDetails>() {
                @Override
                public String getValue(ArrayMgmtDetails info){
                    String result = (info == null ? null : info.getFirmware());
                    // A null row and a null firmware both fall back to the localized unknown
                    // label.
                    result = (result == null ? resource.unknownLabel() : result);
                    return result;
                }
            }, new Comparator<ArrayMgmtDetails>(){
                public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2){
                    final String cfw1 = (obj1 == null ? null : obj1.getFirmware());
                    final String cfw2 = (obj2 == null ? null : obj2.getFirmware());
                    // Null firmware sorts after any present value. Present values compare in
                    // reverse string order: for "08" against "07" it returns "07".compareTo("08"),
                    // which is negative, so an ascending sort shows "08" first.
                    return (cfw1 == null ? 1 : (cfw2 == null ? -1 : cfw2.compareTo(cfw1)));
                }
            }
      ),
      new DataGridTableWidget.ColInfo(
          resource.ArrayStatusTable_15(),"12%", new TextColumn<ArrayMgmtDetails>() {
              @Override
              public String getValue(ArrayMgmtDetails info){
                  String result = (info == null ? null : info.getNvsram());
                  result = (result == null ? resource.unknownLabel() : result);
                  return result;
              }
          }, new Comparator<ArrayMgmtDetails>(){
              public int compare(ArrayMgmtDetails obj1,ArrayMgmtDetails obj2){
                  final String nvr1 = (obj1 == null ? null : obj1.getNvsram());
                  final String nvr2 = (obj2 == null ? null : obj2.getNvsram());

                  // Same rule as firmware: nulls go last and present values compare in reverse
                  // string order.
                  return (nvr1 == null ? 1 : (nvr2 == null ? -1 : nvr2.compareTo(nvr1)));
              }
          }
    )    };
	/**
	 * Receives the id of a double-clicked row. It stays null with the no-argument constructor, and
	 * double-clicks are then ignored.
	 */
	ArrayStatusTableCallback callback;
	/**
	 * Java runs field initializers in textual order, so columns must stay declared above this
	 * line; otherwise the table would be built from a null array.
	 */
	DataGridTableWidget<ArrayMgmtDetails> arrayListTable = new DataGridTableWidget<ArrayMgmtDetails>(columns);
	
	ArrayMgtUIMediator uim;
	String clientUuid;
	
	HidingPanel detailsHidePanel;
	
	/**
	 * Deferred redraw scheduled by updateTableEntry. Scheduling a GWT Timer again cancels the
	 * pending run, so a burst of updates within 1.5 seconds ends in a single refresh, followed by
	 * a refresh of the details panel from the selected row.
	 */
	Timer refreshTimer = new Timer(){
		public void run() {
			if ( arrayListTable != null ){
				arrayListTable.refresh();
				handleRowSelection();
			}
		}
	};
	
	// Variable used to have all images
	Resources resources = Resources.INSTANCE;

	/**
	 * Array id to fetched details. It outlives each display() call, so switching between views
	 * reuses rows already fetched. Only tag events, device deletion and the RPC handlers change
	 * its membership.
	 */
	private Map<String, ArrayMgmtDetails> currentArrayCache = new HashMap<String, ArrayMgmtDetails>();

    /**
     * Ids the current view lists, in the order loadTable adds rows before sorting. An id may lack
     * a cache entry, and loadTable then adds a null row for it.
     */
    private List<String> currentArrays = new ArrayList<String>();

	// A label displaying the title
	Label titleLabel = new Label();
	
	/**
	 * Editor for the selected array's metadata, shown inside detailsHidePanel; its save command
	 * leads to handleConfigSave.
	 */
	ConfigureArrayWidget configArrayPanel;
	
	
	// Html source code of some images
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
	 * Registered with the mediator in setupPanel; hands each batch of model events for one array
	 * id to updateArrayStatus.
	 */
	ModelEventListener arrayStatusEventListener = new ModelEventListener(){
		public void handleEvents(String arrayId,List<ModelEvent> list) {
			updateArrayStatus(arrayId,list);
		}
	};
	
	/**
	 * Applies SM configuration changes to currentArrayCache; registered with the mediator at the
	 * end of setupPanel.
	 */
	SMEventHandler smEventHandler = new SMEventHandler (){

		@Override
		public void configChange(SMEvent event) {
			// Any tag add, delete or change empties the whole cache, so the next display() fetches
			// every listed array again. Rows already on screen are left as they are.
			if ( event instanceof SMTagAddedEvent 
				|| event instanceof SMTagDeletedEvent 
				|| event instanceof SMTagChangedEvent){
				synchronized (currentArrayCache) {
					currentArrayCache.clear();
				}
			}else if ( event instanceof SMDeviceChangedEvent ){
				SMDeviceChangedEvent changeEvent = (SMDeviceChangedEvent)event;
				String devId = changeEvent.getDeviceId();
				// Only tag, password and URL changes are acted on. If an event carries several of
				// them, only the first in that order is copied into the cached metadata.
				if ( changeEvent.hasTagChange() ||
				     changeEvent.hasPasswordChanged() ||
				     changeEvent.hasUrlChange()
				   ){
					Collection<TagContainer> newDeviceTags = changeEvent.getTags();
					synchronized (currentArrayCache) {
						if ( currentArrayCache.containsKey(devId) ){
							ArrayMgmtDetails details = currentArrayCache.get(devId);
							if ( changeEvent.hasTagChange() ){
								details.getMetaData().setTags(newDeviceTags);
							}else if ( changeEvent.hasPasswordChanged() ){
								details.getMetaData().setPasswd(changeEvent.getNewPassword());
							}else if ( changeEvent.hasUrlChange() ){
								details.getMetaData().setUrls(changeEvent.getUrls());
							}
						}
					}
					// Refreshes the details panel from the selected row so it reflects the new
					// metadata; this runs even when the changed device is not cached.
					handleRowSelection();
				}
			}else if ( event instanceof SMDeviceDeletedEvent ){
				SMDeviceDeletedEvent delEvent = (SMDeviceDeletedEvent)event;
				String devId = delEvent.getDeviceId();
				if ( currentArrayCache != null ){
					synchronized (currentArrayCache) {
						if ( currentArrayCache.containsKey(devId) ){
							currentArrayCache.remove(devId);
							ColumnSortList sortList = arrayListTable.getColumnSortList();
							// The table is reloaded with the current sort. The deleted id stays in
							// currentArrays, so loadTable puts a null row where the array was.
							loadTable(sortList);
						}
					}
				}
			}else if ( event instanceof SMDeviceAddedEvent ){
				SMDeviceAddedEvent addEvent = (SMDeviceAddedEvent)event;
				addEvent.getDeviceId();
			}
			
			
		}};

	/**
	 * Builds the panel with a callback that receives double-clicked array ids.
	 */
	public ArrayStatusTable(ArrayStatusTableCallback command){
		super(Style.Unit.PX);
		this.callback = command;
		setupPanel();
	}
	
	/**
	 * Builds the panel without a double-click callback.
	 */
	public ArrayStatusTable(){
		super(Style.Unit.PX);
		setupPanel();
	}
	
	/**
	 * Order matters. The mediator and client id come first, then the icon HTML for the cell
	 * renderers, then the north title and the south details panel before the centre table, because
	 * DockLayoutPanel accepts no widget after its centre one. The model and SM listeners are added
	 * last, once every field they touch exists.
	 */
	private void setupPanel(){
		
		uim = ArrayMgtUIMediator.getInstance();
		clientUuid = uim.getClientUuid();
		
		ImageResource ires;
		AbstractImagePrototype iconProto;
		
		// Each image is turned into an HTML string once, so cell renderers append it as a constant
		// instead of building a widget per row.
		ires = resources.no_app_password();
		iconProto = AbstractImagePrototype.create(ires);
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

       	titleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
    	titleLabel.setHeight("1em");
    	titleLabel.setWidth("100%");
    	titleLabel.setStyleName("title-label");
    	// The panel's unit is pixels: 2.5em at the 13 px font.
    	addNorth(titleLabel, 33);
    	
    	arrayListTable.setHeight("100%");
    	arrayListTable.setWidth("100%");
    	// initialize table so we have width and height.
    	arrayListTable.setEmptyData();
    	
    	// Double-clicks are caught as DOM events on the whole table widget. They act on whatever
    	// row is selected when the event arrives.
    	arrayListTable.addDomHandler(new DoubleClickHandler(){

            public void onDoubleClick(DoubleClickEvent event) {
                handleDoubleClick();
                
            }}, DoubleClickEvent.getType());
    	// Single selection: each change of the selected row repaints the details panel through
    	// handleRowSelection.
    	arrayListTable.setSingleSelectionModel(new SelectionChangeEvent.Handler(){
			public void onSelectionChange(SelectionChangeEvent event) {
				handleRowSelection(event);
			}}
		);
    	// Column 0 is the array name column.
    	arrayListTable.setDefaultSortColumn(0);
    	
    	configArrayPanel = new ConfigureArrayWidget();
    	// The details panel starts with the no-selection label; handleRowSelection and loadTable
    	// later swap it for the selected array's name.
    	detailsHidePanel = new HidingPanel(
    			resource.ArrayStatusTable_20(), 
    			configArrayPanel, this, false, true);
    	int windowHeight = Window.getClientHeight();
    	// The details panel takes 40% of the window height at construction, so an 800 px window
    	// gives it 320 px. resizeComponents does not recompute this height.
    	addSouth(detailsHidePanel, windowHeight*.4);  
    	
    	add(arrayListTable);
    	// When the details panel is collapsed the table is resized to take the freed space.
    	detailsHidePanel.addHideEventHandler(new HidingPanel.HideEventHandler() {

					public void hidden(HidingPanel.HideEvent event) {
						resizeComponents();
						
					}
				});
    	
    			
    	configArrayPanel.setSaveCallback(new Command(){
			public void execute() {
				handleConfigSave();
			}});
    	
    	// Window resizes and attach or detach both trigger a relayout, so the table gets a real
    	// size once it is on the page.
    	Window.addResizeHandler(new ResizeHandler(){

			public void onResize(ResizeEvent event) {
				resizeComponents();
			}});
    	
    	addAttachHandler(new AttachEvent.Handler(){
			public void onAttachOrDetach(AttachEvent event) {
				resizeComponents();
			}});
    			
    			
        // Registered once per instance, and no removal is made in this panel.
        uim.addModelEventListener(arrayStatusEventListener);
        uim.addSMEventHandler(smEventHandler);
		
	}
	
	/**
	 * Both overloads fill the details panel from the first selected row. With no selection nothing
	 * changes, so the panel keeps its previous content and label. The event argument is not read.
	 */
	private void handleRowSelection(SelectionChangeEvent event){
		if ( arrayListTable.hasSelected() ){
			ArrayMgmtDetails selArrayInfo = getSelectedArray();
			if ( selArrayInfo != null ){
				configArrayPanel.display(selArrayInfo.getMetaData());
				String arrayName = Utility.getArrayName(selArrayInfo);
				detailsHidePanel.setLabel(resource.ArrayStatusTable_2(arrayName));
			}else{
				detailsHidePanel.setLabel(resource.ArrayStatusTable_20());
			}
		}
		
	}
	
	private void handleRowSelection(){
		if ( arrayListTable.hasSelected() ){
			ArrayMgmtDetails selArrayInfo = getSelectedArray();
			if ( selArrayInfo != null ){
				configArrayPanel.display(selArrayInfo.getMetaData());
				String arrayName = Utility.getArrayName(selArrayInfo);
				detailsHidePanel.setLabel(resource.ArrayStatusTable_2(arrayName));
			}else{
				detailsHidePanel.setLabel(resource.ArrayStatusTable_20());
			}
		}
		
	}
	
	/**
	 * Resets this panel to fill its parent and tells the data grid to lay itself out again.
	 */
	public void resizeComponents(){
		setSize("100%", "100%");
		arrayListTable.setHeight("100%");
		arrayListTable.onResize();
		
	}
	
	/**
	 * Applies model events to the cached details for arrayId. Ids not in the cache are ignored.
	 * Password and URL events copy their new values in; array name events rename the row. Each
	 * applied change calls updateTableEntry, which schedules the redraw.
	 */
	private void updateArrayStatus(final String arrayId, List<ModelEvent> list) {
		// A Throwable from any event stops the rest of the batch and is swallowed here, so no
		// error reaches the mediator.
		try{
			ArrayMgmtDetails details = currentArrayCache.get(arrayId);
			if ( details != null ){

				for ( ModelEvent e: list ){
					if ( e instanceof PasswordChangeEvent ){
						PasswordChangeEvent pwdEvent = (PasswordChangeEvent)e;
						details.setPasswordStatus(pwdEvent.getPwdStatus());
						details.getMetaData().setPasswd(pwdEvent.getPassword());
						updateTableEntry(details);
					
					}else if ( e instanceof UrlChangeEvent ){
						UrlChangeEvent urlChange = (UrlChangeEvent)e;
						details.getMetaData().setUrls(urlChange.getUrls());
						updateTableEntry(details);
						
					}else if ( e instanceof ManagedObjectUpdateEvent ){
						ManagedObjectUpdateEvent objEvent = (ManagedObjectUpdateEvent)e;
						final ManagedObjectUpdateEvent arrayEvent = objEvent;
						// The cached WWN is matched against the ids of the event's updated
						// objects. When none matches, getNewArrayName returns an empty string and
						// that value is stored as the name.
						if (Utility.isArrayNameChange(arrayEvent)) {
							details.setName(getNewArrayName(details.getWwn(), arrayEvent));
							updateTableEntry(details);
						}
					}else if ( e instanceof StorageSystemStatusChangeEvent ){
						StorageSystemStatusChangeEvent evt = (StorageSystemStatusChangeEvent)e;
						
						// Example: a row cached as offline ignores a plain status event to
						// optimal. A heartbeat event instead triggers updateArrayMgmtDetails,
						// which refetches every displayed field, not just the status.
						if (     (details.getStatus() == StorageSystemStatus.failed)
							  || (details.getStatus() == StorageSystemStatus.offline)
							  || (details.getStatus() == StorageSystemStatus.unknown) 
							 ){

							if ( evt instanceof HeartbeatStatusChangeEvent ){
								updateArrayMgmtDetails(arrayId);
							}else{
								// If an array changes from failed, offline
								// unknown to another state, just wait for
								// the heartbeat change to update the status.
							}
							
						}else if ( details.getStatus() != evt.getNewStatus() ){

                            // Failed and offline statuses are only applied when
                            // delivered in a heartbeat status change event.
							if ( (evt.getNewStatus() == StorageSystemStatus.failed)
                                 || (evt.getNewStatus() == StorageSystemStatus.offline) 
							   ){
								// Example: a row cached as optimal ignores a plain event to
								// offline, but becomes offline when the same change arrives as a
								// heartbeat event.
								if ( evt instanceof HeartbeatStatusChangeEvent ){
									details.setStatus(evt.getNewStatus());
									updateTableEntry(details);
								}else{
									// If the array changes from a good state
									// to failed, offline, just wait for the
									// heartbeat status change to update the
									// table.
								}
							}else{
                                // Otherwise, the table can be immediately updated.
								details.setStatus(evt.getNewStatus());
								// Example: optimal to needsAttn is applied at once, whatever kind
								// of status event carries it.
								updateTableEntry(details);
							}
						}
					}
				}
			}
		}catch (Throwable t){
			// consume
		}
	}

	/**
	 * Shows a single array with its name as the title.
	 */
	public void display(ArrayInfo info) {
		if (info != null) {
			List<ArrayInfo> infoList = new ArrayList<ArrayInfo>();
			infoList.add(info);
			display(infoList, info.getName());
		}
		else {
			// A null info clears the id list and sets a blank title but loads nothing. When a row
			// is selected, the old rows therefore stay on screen.
			display(null, " ");
		}
	}

	/**
	 * Replaces the listed ids with those of infoList and reloads the table once their details are
	 * cached.
	 */
	public void display(List<ArrayInfo> infoList, String title) {
		titleLabel.setText(title);
		synchronized (currentArrays) {
			currentArrays.clear();
			// Rows are cleared up front only when nothing is selected. Otherwise they stay until
			// loadTable rebuilds them, and loadTable can then find the old selection and select it
			// again by id.
			if ( ! arrayListTable.hasSelected() ){
				arrayListTable.clearRows();
			}
			// Runs loadTable with whatever sort is in effect when the data is ready, not the sort
			// at the time of the call.
			Runnable loadCallback = new Runnable() {
				public void run() {
					synchronized (currentArrayCache) {
						loadTable(arrayListTable.getColumnSortList());
					}
				}
			};
	
			if (infoList != null) {
				List<String> ids = convertInfoList(infoList);
				currentArrays.addAll(ids);
				// When every id is already cached, loadCallback runs before display returns.
				// Otherwise it runs from the RPC success handler, and a failed fetch leaves the
				// table unrefreshed.
				loadArrayMgmtDetails(ids, loadCallback);
			}
		}
	}

	/**
	 * True only when each listed id has a cache entry; an empty id list gives true.
	 */
	private boolean isLoadComplete(){
		ArrayMgmtDetails details;
		for (String id : currentArrays) {
			details = currentArrayCache.get(id);
			if ( details == null ){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A null list gives an empty result. Null entries are skipped, and each id comes from the
	 * entry's metadata.
	 */
	private List<String> convertInfoList(List<ArrayInfo> arrayInfos){
		List<String> ids = new ArrayList<String>();
		if ( arrayInfos == null){
			return ids;
		}
		
		for ( ArrayInfo info: arrayInfos){
			if ( info != null ){
				ids.add(info.getMetaData().getId());
			}
		}
		
		return ids;
	}
	
	/**
	 * Looks for a row whose id equals newInfo's and, if one exists, schedules a redraw 1.5 seconds
	 * later. Callers change the cached object before calling, and loadTable builds rows from those
	 * cached objects, so the redraw shows the change. With no matching row nothing is scheduled.
	 */
	private void updateTableEntry(ArrayMgmtDetails newInfo){
		List<ArrayMgmtDetails> tableData = arrayListTable.getTableData();
		
		for ( ArrayMgmtDetails tableInfo: tableData ){
			if ( tableInfo != null ){
				if ( tableInfo.getId().equals(newInfo.getId()) ){
					tableInfo = newInfo;
					refreshTimer.schedule(1500);
					break;
				}
			}
		}
	}

	public void hide() {
		
	}

	/**
	 * Returns the first selected row, or null when nothing is selected.
	 */
	public ArrayMgmtDetails getSelection(){
		ArrayMgmtDetails selectObj = null;
		List<ArrayMgmtDetails> selectedRows = arrayListTable.getSelected();
		if ( selectedRows.size() > 0 ){
			selectObj = selectedRows.get(0);
		}
		return selectObj;
	}
	
	/**
	 * Does nothing without a selection, a non-null selected row and a callback.
	 */
	private void handleDoubleClick(){
		List<ArrayMgmtDetails> details = arrayListTable.getSelected();
		if ( details.size() > 0 ){
			ArrayMgmtDetails detail = details.get(0);
			if (detail != null && callback != null) {
                callback.onTableDoubleClick(details.get(0).getId());
            }
		}
	}
	

	/**
	 * Rebuilds all rows from currentArrays and the cache, applies the primary sort, and restores
	 * the previous selection and the details panel label.
	 */
	private void loadTable(ColumnSortList sortList){
		ArrayMgmtDetails oldSel = null;
		ArrayMgmtDetails newSel = null;
		// The old selection is captured before clearSelection, which would otherwise lose it.
		List<ArrayMgmtDetails> sellist = arrayListTable.getSelected();
		if (sellist!= null && sellist.size() > 0 ){
			oldSel = sellist.get(0);
		}
		arrayListTable.clearSelection();
		arrayListTable.setEmptyData();
		List<ArrayMgmtDetails> list = new ArrayList<ArrayMgmtDetails>();
		
		// Rows follow currentArrays order, and an id with no cache entry adds a null row. The old
		// selection is matched by id because the cache may now hold a different object for it.
		for (String id : currentArrays) {
			list.add(currentArrayCache.get(id));
			if (oldSel != null && id.equals(oldSel.getId())){
				newSel = currentArrayCache.get(id);
			}
		}
		
		// Only the first entry of the sort list is applied. Its comparator is found by matching
		// the column object against each ColInfo; a column not found there leaves the list in id
		// order.
		if ( sortList != null && sortList.size() > 0 ){
			ColumnSortList.ColumnSortInfo sortInfo = sortList.get(0);
			@SuppressWarnings("unchecked")
            Column<ArrayMgmtDetails, ?> column = sortInfo.getColumn();
			Comparator<ArrayMgmtDetails> comparator = null;
			
			for ( int c =0; c < columns.length && comparator == null; c++ ){
				if ( columns[c].getColumn().equals(column) ){
					comparator = columns[c].comparator; 
				}
			}
			
			if ( comparator != null ){
				if ( ! sortInfo.isAscending() ){
					// For a descending sort the comparator is reversed, so nulls and -1 results
					// land at the other end.
					comparator = Collections.reverseOrder(comparator);
				}
				Collections.sort(list, comparator);
			}
			// The sort list is rebuilt so the header arrow matches the data. push adds the column
			// as ascending, and pushing the same column again flips it to descending.
			arrayListTable.getColumnSortList().clear();
			arrayListTable.getColumnSortList().push(sortInfo.getColumn());
			if ( ! sortInfo.isAscending() ){
				arrayListTable.getColumnSortList().push(sortInfo.getColumn());
			}
		}
		arrayListTable.setTableData(list);
		// A reselected row keeps the details panel's contents; only the label is set again.
		if ( newSel != null ){
			arrayListTable.getSelectionModel().setSelected(newSel, true);
			String arrayName = Utility.getArrayName(newSel);
			detailsHidePanel.setLabel(resource.ArrayStatusTable_2(arrayName));
		}else{
			// Without a surviving selection, the editor is emptied and the label switches to the
			// no-selection text.
			configArrayPanel.display(null);
			detailsHidePanel.setLabel(resource.ArrayStatusTable_30());
		}
	}
	
	/**
	 * Same mapping as the two-argument overload, with a throwaway tooltip builder; used by the
	 * password sort.
	 */
	private String getPasswordStatusImage(ArrayMgmtDetails details){
	    return getPasswordStatusImage(details, new StringBuilder());
	}
	
	
	/**
	 * Maps password state to an icon and appends its tooltip. fail gives the mismatch icon and set
	 * gives the match icon. Any other value, null included, keeps the no-app-password icon with
	 * the not-set tooltip. A null row keeps that icon and appends nothing.
	 */
	private String getPasswordStatusImage(ArrayMgmtDetails details, StringBuilder toolTip){
		String image = icon_NoAppPassword_Html;
		if ( details != null ){
			final PasswordStatus status = details.getPasswordStatus();
			if ( status == PasswordStatus.fail ){
				image = icon_PasswordsSetNomatch_Html;
				toolTip.append(resource.PasswordSetMismatchToolTip());
			}else if ( status == PasswordStatus.set ){
				image = icon_PasswordsMatch_Html;
				toolTip.append(resource.PasswordSetMatchToolTip());
			}else{
				toolTip.append(resource.PasswordNotSetToolTip());
			}
		}
		return image;
	}
	
	
	/**
	 * Returns the new name of the updated object whose id equals arrayId, or an empty string when
	 * the event is not of array type or no object matches.
	 */
	private String getNewArrayName(String arrayId, ManagedObjectUpdateEvent arrayEvent) {
		String result = "";
		if (arrayEvent.getType() != ManagedObjectType.array)
			return result;

		Iterator<Map.Entry<String, ManagedObject>> iter = arrayEvent.getUpdatedOnlyObjects().entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, ManagedObject> obj = iter.next();
			if (obj == null) {
				continue;
			}
			// Each updated object is cast to StorageArray; the type check above has limited the
			// event to arrays.
			StorageArray eventArrayObj = (StorageArray)obj.getValue();
			if (arrayId.equals(eventArrayObj.getId())) return eventArrayObj.getName();
		}
		return result;
	}
	
	/**
	 * First selected row, or null; the details panel and the row-selection handlers read the
	 * selection through this.
	 */
	public ArrayMgmtDetails getSelectedArray(){
		ArrayMgmtDetails selectObj = null;
		List<ArrayMgmtDetails> selectedRows = arrayListTable.getSelected();
		if ( selectedRows.size() > 0 ){
			selectObj = selectedRows.get(0);
		}
		return selectObj;
	}
    
	/**
	 * Fetches details only for ids missing from the cache, then runs onDoneRun. Example: with ids
	 * a, b, c and only b cached, one RPC asks for a and c, and onDoneRun runs after both are
	 * stored.
	 */
	private void loadArrayMgmtDetails(List<String> arrayIds, final Runnable onDoneRun){
		List<String> arraysToLoad = new ArrayList<String>();
		for ( String id: arrayIds ){
			if ( ! currentArrayCache.containsKey(id) ){
				arraysToLoad.add(id);
			}
		}
		
		AsyncCallback<ArrayMgmtDetails[]> detailsCallback
			= new AsyncCallback<ArrayMgmtDetails[]>(){

			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError(resource.ArrayContextTab_LoadArrayDet(), caught);
			}

			public void onSuccess(ArrayMgmtDetails[] result) {
				uim.turnOffWait();
				// Results are keyed by their own id, so the cache stays correct whatever order the
				// service returns them in.
				for ( ArrayMgmtDetails detail: result ){
					currentArrayCache.put( detail.getId(), detail );
				}
				
				if ( onDoneRun != null ){
					onDoneRun.run();
				}
			}
			
		};
		
		if ( arraysToLoad.size() > 0 ){
			uim.turnOnWait(resource.ArrayContextTab_LoadArrayDet());
			service.getAllArrayDetails(arraysToLoad, detailsCallback);
		} else if ( onDoneRun != null ) {
			// With nothing to fetch the callback runs at once, and no busy indicator is shown.
			onDoneRun.run();
		}
	}
	
	/**
	 * Refetches one array and copies its displayed fields into the existing cached object, so the
	 * rows already holding that object show the new values after the redraw.
	 */
	private void updateArrayMgmtDetails(final String arrayId){
		
		AsyncCallback<ArrayMgmtDetails> detailsCallback
		= new AsyncCallback<ArrayMgmtDetails>(){

		public void onFailure(Throwable caught) {
			// No UI displayed for this call
		}

		public void onSuccess(ArrayMgmtDetails result) {
			ArrayMgmtDetails details = currentArrayCache.get(arrayId);
			// Metadata is not among the copied fields, so tags, password and URLs stay as cached.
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
		}
		
	};

		// A null id makes no service call.
		if (arrayId != null){
			service.getArrayDetails(arrayId, detailsCallback);
		}
	}
	
	/**
	 * Picks the address for a zero-based slot. It sorts the given controller list in place by
	 * slot. The first controller IP that equals any URL decides the result: that URL when the
	 * controller's one-based slot minus one equals slot, otherwise ---. Example: for slot 0, a
	 * match on the controller in slot 1 returns the URL.
	 */
	private String getControllerIp(List<Controller> controllers, List<String> urls, int slot){
	    String ip = "---";
	    
	    Collections.sort(controllers, new Comparator<Controller>(){
            public int compare(Controller c1, Controller c2) {
                return c1.getSlot()-c2.getSlot();
            }
        });
        
	    for ( Controller controller: controllers ){
	        String[] controllerIps = controller.getIp();
	        
	        for ( int i =0; controllerIps != null && i < controllerIps.length; i++ ){
	            for ( String url: urls ){
    	            if ( controllerIps[i].equals(url) ){
    	                if ( (controller.getSlot() -1) == slot ){
    	                    return url;
    	                }else{
    	                    return ip;
    	                }
    	            }
	            }
	        }
	    }
	    
	    // With no matching controller IP, the URL at the slot index is used when present and
	    // non-empty; otherwise the result stays ---.
	    if ( slot < urls.size() ){
	        if ( urls.get(slot) != null && !urls.get(slot).isEmpty() ){
	            ip = urls.get(slot);
	        }
	    }
	    
	    return ip;
	}
	
	/**
	 * After the editor saves, refetches the selected array and copies its metadata, password state
	 * and status into the cached entry.
	 */
	private void handleConfigSave(){
		if ( arrayListTable.hasSelected() ){
			List<ArrayMgmtDetails> details = arrayListTable.getSelected();
			if (details.size() > 0){
				AsyncCallback<ArrayMgmtDetails> detailsCallback
					= new AsyncCallback<ArrayMgmtDetails>(){

					public void onFailure(Throwable caught) {
						uim.turnOffWait();
					}

					public void onSuccess(ArrayMgmtDetails result) {
						uim.turnOffWait();
						ArrayMgmtDetails d = currentArrayCache.get( result.getId() );
						if ( d != null ){
							d.setMetaData(result.getMetaData());
							d.setPasswordStatus(result.getPasswordStatus());
							d.setStatus(result.getStatus());
						}
						// updateTableEntry matches rows by id, so passing the fetched object still
						// finds the displayed row and schedules the redraw.
						updateTableEntry(result);
					}
					
				};
				// The busy indicator is turned off in both the success and the failure handler.
				uim.turnOnWait(resource.ArrayContextTab_LoadArrayDet());
				service.getArrayDetails(details.get(0).getId(), detailsCallback);
			}
		}
	}

	/**
	 * Only tree items whose user object is TreeData change the table.
	 */
	public void onDCSelection(
			DCSelectionEvent<TreeItem> event) {
		TreeItem item = event.getSelectedItem();
		if ( item.getUserObject() instanceof TreeData ){
			handleTreeSelection((TreeData)item.getUserObject());
		}		
	}

	/**
	 * A folder item goes through the perspective path, and a storage device item through the tree
	 * path; other user objects are ignored.
	 */
	public void onSelection(SelectionEvent<TreeItem> event) {
    
        TreeItem item = event.getSelectedItem();
        Object userObj = item.getUserObject();
        if ( userObj instanceof FolderTreeData ){
            handlePerspectiveEvent((TreeData)userObj);
        }else if (userObj instanceof StorageDeviceTreeData ){
            handleTreeSelection((StorageDeviceTreeData)userObj);
        }
	}

	/**
	 * Perspective clicks and perspective selections both go through handlePerspectiveEvent.
	 */
	public void onClick(PerspectiveClickEvent event) {
		TreeData treeData = event.getPerspectiveData();
		handlePerspectiveEvent(treeData);
	}

	
	public void onSelection(PerspectiveSelectionEvent event) {
		TreeData treeData = event.getPerspectiveData();
		handlePerspectiveEvent(treeData);
	}

	/**
	 * A folder lists every storage device it holds. Any other TreeData gives an empty list, so
	 * display() empties the table and shows the item's name as the title, since loadTable then
	 * runs with no ids.
	 */
	private void handlePerspectiveEvent(TreeData treeData) {
		List<ArrayInfo> infos = new ArrayList<ArrayInfo>();
		if ( treeData instanceof FolderTreeData ){
			// The user clicked on a folder.  So the list of controllers
			// should include all the controllers in the folder items list
			List<StorageDeviceTreeData> deviceList = ((FolderTreeData)treeData).getStorageDevices();
			for ( StorageDeviceTreeData data: deviceList ){
				infos.add(data.toArrayInfo());
			}
		}
		display(infos, treeData.getName());
	}

	/**
	 * A folder lists all its devices and a device lists itself; other TreeData types leave the
	 * table unchanged.
	 */
	private void handleTreeSelection(TreeData treeData) {
		List<ArrayInfo> infos = new ArrayList<ArrayInfo>();
		if ( treeData instanceof FolderTreeData ){
			List<StorageDeviceTreeData> deviceList = ((FolderTreeData)treeData).getStorageDevices();
			for ( StorageDeviceTreeData data: deviceList ){
				infos.add(data.toArrayInfo());
			}
			display(infos, treeData.getName());
		}else if ( treeData instanceof StorageDeviceTreeData  ){
			infos.add(((StorageDeviceTreeData)treeData).toArrayInfo());
			display(infos, treeData.getName());
		}
	}

	public void onReselection(ReselectionEvent event) {
		
	}
}
