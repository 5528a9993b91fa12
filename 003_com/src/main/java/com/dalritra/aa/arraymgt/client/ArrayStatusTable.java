package com.dalritra.aa.arraymgt.client;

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
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.model.PasswordStatus;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows a title, a table of array status rows and a hiding details panel for the selected array.
 * Details are cached by array id across display() calls and are updated from model events and
 * service manager events.
 */
public class ArrayStatusTable extends DockLayoutPanel implements 
								PerspectiveSelectionEventHandler, 
								PerspectiveClickEventHandler,
								SelectionHandler<TreeItem>, DCSelectionEventHandler<TreeItem>,
								ReselectionEventHandler
{
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
    private final ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
    /**
     * Each ColInfo takes header text, a width (a number or a percent string), the cell column and
     * the sort comparator. Every comparator returns -1 when either row, or the key it sorts by, is
     * missing.
     */
    DataGridTableWidget.ColInfo[] columns =
	{
			new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_0(), 8, 
					    new TextColumn<ArrayMgmtDetails>()
					    {
							@Override
							public String getValue(ArrayMgmtDetails info)
							{
								String result;
								if (info != null)
								{
									result = info.getName();
								}
								else
								{
									result = resource.unknownLabel();
								}
								return result;
							}
					    }, 
					    new Comparator<ArrayMgmtDetails>()
						{
							@Override
							public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
							{
								int res;
								if (first != null && second != null && first.getName() != null && 
									second.getName() != null)
								{
									// Name order ignores case.
									res = first.getName().compareToIgnoreCase(second.getName());
								}
								else
								{
									res = -1;
								}
								return res;
							}
						}),
			new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_1(), "9%", 
					    new Column<ArrayMgmtDetails, SafeHtml>(new SafeHtmlCell())
						{
							@Override
							public SafeHtml getValue(ArrayMgmtDetails info)
							{
								SafeHtmlBuilder builder = new SafeHtmlBuilder();
								String statusIcon;
								if (info != null)
								{
									// getStatus() must not be null, since a switch on null throws.
									// Unknown shares the offline icon, and any status not listed,
									// such as failed, falls to the needs-attention icon.
									switch (info.getStatus())
									{
									case optimal:
										statusIcon = icon_StatusArrayOptimal_Html;
										break;
									case notsupported:
										statusIcon = icon_StatusArrayNotSupported_Html;
										break;
									case needsAttn:
										statusIcon = icon_StatusArrayNeedsAttn_Html;
										break;
									case offline:
										statusIcon = icon_StatusArrayOffline_Html;
										break;
									case unknown:
										statusIcon = icon_StatusArrayOffline_Html;
										break;
									default:
										statusIcon = icon_StatusArrayNeedsAttn_Html;
									}
								}
								else
								{
									statusIcon = icon_StatusArrayOffline_Html;
								}
								// appendHtmlConstant does no escaping. The icon strings come from
								// AbstractImagePrototype.getHTML() in setupPanel.
								builder.appendHtmlConstant("<CENTER>");
						        builder.appendHtmlConstant(statusIcon);
						        builder.appendHtmlConstant("</CENTER>");
								return builder.toSafeHtml();
							}
						}, 
						new Comparator<ArrayMgmtDetails>()
						{
							@Override
							public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
							{
								int result = 0;
								if (first != null && second != null && first.getStatus() != null)
								{
									// Enum compareTo orders by the declaration order of the status
									// values.
									result = first.getStatus().compareTo(second.getStatus());
								}
								else
								{
									result = -1;
								}
								return result;
							}
						}),
			new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_3(), "9%", 
				        new Column<ArrayMgmtDetails, SafeHtml>(new SafeHtmlCell())
					    {
							@Override
							public SafeHtml getValue(ArrayMgmtDetails info)
							{
							    SafeHtmlBuilder builder = new SafeHtmlBuilder();
							    String statusIcon = getPasswordStatusImage(info);
							    builder.appendHtmlConstant("<CENTER>");
							    builder.appendHtmlConstant(statusIcon);
							    builder.appendHtmlConstant("</CENTER>");
								return builder.toSafeHtml();
							}
					    }, 
						new Comparator<ArrayMgmtDetails>()
						{
							@Override
							public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
							{
								int result = 0;
								if (first != null && second != null)
								{
									// Sorts by the icon HTML text, so the order follows that
									// markup rather than any rank of password states.
									result = getPasswordStatusImage(first).compareTo(getPasswordStatusImage(second));
								}
								else
								{
									result = -1;
								}
								return result;
							}
						}),
			new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_5(), "13%", 
                        new TextColumn<ArrayMgmtDetails>()
			            {
							@Override
							public String getValue(ArrayMgmtDetails info)
							{
								String result;
								if (info != null)
								{
									// getMetaData() must be non-null for a non-null row. This
									// column shows the URL at index 0, and the next column shows
									// index 1.
									List<String> urls = info.getMetaData().getUrls();
									result = Utility.getUrl(urls, 0);
								}
								else
								{
									result = "";
								}
								return result;
							}
			            }, 
						new Comparator<ArrayMgmtDetails>()
						{
							@Override
							public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
							{
								int result = 0;
								if (first != null && second != null && 
									first.getMetaData().getUrls() != null)
								{
									// Compares the forms returned by
									// Utility.getControllerIpForCompare, not the raw URL strings.
									String ip0 = 
										Utility.getControllerIpForCompare(Utility.getUrl(
												first.getMetaData().getUrls(), 0));
									String ip1 = 
										Utility.getControllerIpForCompare(Utility.getUrl(
												second.getMetaData().getUrls(), 0));
									result = ip0.compareTo(ip1);
								}
								else
								{
									result = -1;
								}
								return result;
							}
						}),
			new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_7(), "12%", 
		                new TextColumn<ArrayMgmtDetails>()
					    {
								@Override
								public String getValue(ArrayMgmtDetails info)
								{
									String result;
									if (info != null)
									{
										List<String> urls = info.getMetaData().getUrls();
										result = Utility.getUrl(urls, 1);
									}
									else
									{
										result = "";
									}
									return result;
								}
					    }, 
					    new Comparator<ArrayMgmtDetails>()
						{
							@Override
							public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
							{
								int result = 0;
								if (first != null && second != null && 
									first.getMetaData().getUrls() != null)
								{
									String ip0 = 
										Utility.getControllerIpForCompare(Utility.getUrl(
												first.getMetaData().getUrls(), 1));
									String ip1 = 
										Utility.getControllerIpForCompare(Utility.getUrl(
												second.getMetaData().getUrls(), 1));
									result = ip0.compareTo(ip1);
								}
								else
								{
									result = -1;
								}
								return result;
							}
						}),
				new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_9(), 11, 
				            new TextColumn<ArrayMgmtDetails>()
				    	    {
								@Override
								public String getValue(ArrayMgmtDetails info)
								{
									String result;
									if (info != null)
									{
										// A null WWN shows the unknown label, while a null row
										// shows an empty cell.
										result = info.getWwn();
										if (result == null)
										{
											result = resource.unknownLabel();
										}
									}
									else
									{
										result = "";
									}
									return result;
								}
				    	    }, 
				    	    new Comparator<ArrayMgmtDetails>()
							{
								@Override
								public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
								{
									int result = 0;
									if (first != null && second != null && 
										first.getWwn() != null && second.getWwn() != null)
									{
										result = first.getWwn().compareTo(second.getWwn());
									}
									else
									{
										result = -1;
									}
									return result;
								}
							}), 
			    new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_11(), "7%", 
				            new TextColumn<ArrayMgmtDetails>()
						    {
								@Override
								public String getValue(ArrayMgmtDetails info)
								{
									String result;
									if (info != null)
									{
										result = info.getModel();
										if (result == null)
										{
											result = resource.unknownLabel();
										}
									}
									else
									{
										result = resource.unknownLabel();
									}
									return result;
								}
						    }, 
						    new Comparator<ArrayMgmtDetails>()
							{
								@Override
								public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
								{
									int result = 0;
									if (first != null && second != null && first.getModel() != null
										&& second.getModel() != null)
									{
										result = first.getModel().compareTo(second.getModel());
									}
									else
									{
										result = -1;
									}
									return result;
								}
							}),
		    new DataGridTableWidget.ColInfo(resource.ArrayStatusTable_13(), "7%", 
			            new TextColumn<ArrayMgmtDetails>()
					    {
							@Override
							public String getValue(ArrayMgmtDetails info)
							{
								String result;
								if (info != null)
								{
									result = info.getType();
									if (result == null)
									{
										result = resource.unknownLabel();
									}
								}
								else
								{
									result = resource.unknownLabel();
								}
								return result;
							}
					    }, 
					    new Comparator<ArrayMgmtDetails>()
						{
							@Override
							public int compare(ArrayMgmtDetails first, ArrayMgmtDetails second)
							{
								int result = 0;
								if (first != null && second != null && first.getType() != null &&
									second.getType() != null)
								{
									// Lowercasing both sides makes the type order ignore case.
									result = 
										first.getType().toLowerCase().compareTo(
												second.getType().toLowerCase());
								}
								else
								{
									result = -1;
								}
								return result;
							}
						})
    };
    /**
     * Null when built with the no-argument constructor; handleDoubleClick checks it before use.
     */
    ArrayStatusTableCallback callback;
    
    // The array and array list showing the current status
    DataGridTableWidget<ArrayMgmtDetails> arrayListTable = new DataGridTableWidget<ArrayMgmtDetails>(columns);
    
    // convenience data
    ArrayMgtUIMediator uim;
    
    // Our client uuid
    String clientUuid;
    
    HidingPanel detailsHidePanel;
    /**
     * A GWT Timer's schedule() replaces any pending run. A burst of updateTableEntry calls
     * therefore gives one refresh, 1500 ms after the last call.
     */
    Timer refreshTimer = new Timer()
    {
		@Override
		public void run()
		{
			if (arrayListTable != null)
			{
				arrayListTable.refresh();
			}
		}
    	
    };
    
    // Images
	Resources resources = Resources.INSTANCE;
    
	// List of arrays currently in the cache
    private Map<String, ArrayMgmtDetails> currentArrayCache = new HashMap<String, ArrayMgmtDetails>();
    /**
     * Ids of the arrays currently shown, in load order. loadTable builds the rows from these
     * through currentArrayCache and adds null for any id the cache lacks. The cache outlives
     * display() calls, so arrays seen before are not fetched again.
     */
    private List<String> currentArrays = new ArrayList<String>();
    
    // The title label
	Label titleLabel = new Label();
	
	ConfigureArrayWidget configArrayPanel;
	
	// Images
	String icon_NoAppPassword_Html;
	/**
	 * These are set in setupPanel before the table holds any data. The columns and
	 * getPasswordStatusImage read them on each draw.
	 */
	String icon_PasswordNoneSet_Html;
	String icon_PasswordsMatch_Html;
	String icon_PasswordsSetNomatch_Html;
	String icon_StatusArrayNeedsAttn_Html;
	String icon_StatusArrayNotSupported_Html;
	String icon_StatusArrayOffline_Html;
	String icon_StatusArrayOptimal_Html;
	String icon_ArrowDown_Html;
	String icon_ArrowUp_Html;
	
	// Model update listener
	ModelEventListener arrayStatusEventListener = new ModelEventListener()
	{
		@Override
		public void handleEvents(String arrayId, List<ModelEvent> evt)
		{
			updateArrayStatus(arrayId, evt);
		}
    };
    
    SMEventHandler smEventHandler = new SMEventHandler()
    {
		@Override
        public void configChange(SMEvent event)
        {
			// In case tags have been added, deleted or changed, clear the cache.
			if (event instanceof SMTagAddedEvent || event instanceof SMTagDeletedEvent ||
				event instanceof SMTagChangedEvent)
			{
				synchronized (currentArrayCache)
                {
				    // Clearing the whole cache makes the next display() fetch every array again.
				    // Rows already in the table keep their objects until then.
				    currentArrayCache.clear();
                }
			}
			else if (event instanceof SMDeviceChangedEvent)
            {
				SMDeviceChangedEvent changeEvent = (SMDeviceChangedEvent)event;
				String devId = changeEvent.getDeviceId();
				// Only one change is applied per event: tags first, then password, then URLs, even
				// when the event carries several. The details panel is refreshed whether or not
				// the device is cached.
				if (changeEvent.hasTagChange() || changeEvent.hasPasswordChanged() ||
					changeEvent.hasUrlChange())
                {
					Map<String, String> newDeviceTags = changeEvent.getTags();
					synchronized (currentArrayCache)
					{
				        if (currentArrayCache.containsKey(devId))
                        {
				    		ArrayMgmtDetails details = currentArrayCache.get(devId);
				    		if (changeEvent.hasTagChange())
				    		{
						        details.getMetaData().setAllTags(newDeviceTags);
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
				    handleRowSelection();
                }
            }
			else if (event instanceof SMDeviceDeletedEvent)
			{
				SMDeviceDeletedEvent delEvent = (SMDeviceDeletedEvent)event;
				String devId = delEvent.getDeviceId();
				if (currentArrayCache != null)
				{
				    synchronized (currentArrayCache)
					{
				        if (currentArrayCache.containsKey(devId))
                        {
				        	// The id stays in currentArrays, so the rebuilt table holds a null
				        	// entry in its place. That entry is drawn with the columns' null
				        	// fallbacks.
				        	currentArrayCache.remove(devId);
				        	ColumnSortList sortList = arrayListTable.getColumnSortList();
				        	loadTable(sortList);
                        }
					}
				}
			}
			else if (event instanceof SMDeviceAddedEvent)
			{
				SMDeviceAddedEvent addEvent = (SMDeviceAddedEvent)event;
				// Added devices appear only after the next display() call fetches them.
				@SuppressWarnings("unused")
                String devId = addEvent.getDeviceId();
				// Nothing to do
			}
        }
    };
    
    public ArrayStatusTable(ArrayStatusTableCallback command)
	{
		super(Style.Unit.PX);
		callback = command;
	    setupPanel();
	}

    public ArrayStatusTable()
    {
	    super(Style.Unit.PX);
	    setupPanel();
    }
    
	private void setupPanel()
	{
	    // Builds the icon HTML before the table is filled. Lays out the title north, the details
	    // south and the table in the center, then wires the handlers. Finally it registers with
	    // the mediator for model and service manager events.
	    uim = ArrayMgtUIMediator.getInstance();
	    clientUuid = uim.getClientUuid();
	    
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
	    
	    // Put the title in the north part of the panel, and the array table in the center
	    titleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
	    titleLabel.setHeight("1em");
	    titleLabel.setWidth("100%");
	    titleLabel.setStyleName("title-label");
	    // The panel's unit is pixels: 20 px holds the 1em label at the 13 px font.
	    this.addNorth(titleLabel, 20);
    	
    	arrayListTable.setHeight("100%");
    	arrayListTable.setWidth("100%");
	    arrayListTable.setEmptyData();
    	
        arrayListTable.addDomHandler(new DoubleClickHandler()
            {
                public void onDoubleClick(DoubleClickEvent event)
                {
                	handleDoubleClick();
                }
            }, DoubleClickEvent.getType());
        
        arrayListTable.setSingleSelectionModel(new SelectionChangeEvent.Handler()
        {
            public void onSelectionChange(SelectionChangeEvent event) 
            {
            	handleRowSelection(event);
            }
        });
        
        // Now create the array configure panel
        configArrayPanel = new ConfigureArrayWidget();
        
        // The platform configure will be in a hiding panel.
	    detailsHidePanel = new HidingPanel(resource.ArrayStatusTable_20(), configArrayPanel, this, false, true);
	    
	    // The details hiding panel will be on the south, and the array list table in the middle (always in middle).
	    // The details panel will default to being 40% of the current DockLayout panel, so we set the height
	    // based on the current height of the window.
	    int windowHeight = Window.getClientHeight();
	    // The height is in pixels because the panel uses Style.Unit.PX. It is taken from the
	    // window once, here; a 900 px window gives 360 px. Later resizing does not change it.
	    this.addSouth(detailsHidePanel, windowHeight * 0.4);
	    // DockLayoutPanel requires the center widget to be added last, after the north and south
	    // widgets.
	    this.add(arrayListTable);
	    
	    // Add hidden handler for when the details panel is dismissed
	    detailsHidePanel.addHideEventHandler(new HidingPanel.HideEventHandler() {
			@Override
			public void hidden(HidingPanel.HideEvent event) {
				resizeComponents();
			}});
	    
	    // Add save handler for the platform configure panel
	    configArrayPanel.setSaveCallback(new Command()
        {
			@Override
			public void execute()
			{
                handleConfigSave();
			}
        });
	    
	    // Add the resize listener
	    Window.addResizeHandler(new ResizeHandler()
        {
			@Override
			public void onResize(ResizeEvent event)
			{
				resizeComponents();
			}
        });
        
        // The component needs to take up the entire client area, so we need to listen for onAttach or onDetach events
        // so we can resize correspondingly
        this.addAttachHandler(new AttachEvent.Handler() {
		    // Fires on both attach and detach; each one resizes the panel to fill its parent.
		    public void onAttachOrDetach(AttachEvent event) {
		    	resizeComponents();
		    }});
	    
    	// Register for update array status events from the service
    	uim.addModelEventListener(arrayStatusEventListener);
	    // Register for service manager events
	    uim.addSMEventHandler(smEventHandler);
	}
    
    /**
     * Handle row selection.  This method is invoked whenever the user clicks on a row.
     * @param event The selection change event.  We pretty much ignore it since we get the selection from the
     * array table
     */
    private void handleRowSelection(SelectionChangeEvent event)
    {
    	// The event is ignored; the selection is read from the table. With nothing selected, the
    	// details panel is left as it was.
    	if (arrayListTable.hasSelected())
    	{
    		ArrayMgmtDetails selArrayInfo = this.getSelectedArray();
    		if (selArrayInfo != null)
    		{
        		// Now we have to display the details for the platform
    			configArrayPanel.display(selArrayInfo.getMetaData());
        		
        		// Update the label
        	    detailsHidePanel.setLabel(resource.ArrayStatusTable_2(selArrayInfo.getName()));
    		}
    		else
    		{
    			detailsHidePanel.setLabel(resource.ArrayStatusTable_20());
    		}
    	}
    }
    
    /**
     * Handle row selection.  This method is invoked when we dynamically select a row.
     */
    private void handleRowSelection()
    {
    	// Used after cached details change, so the details panel shows the updated object.
    	if (arrayListTable.hasSelected())
    	{
    		ArrayMgmtDetails selArrayInfo = this.getSelectedArray();
    		if (selArrayInfo != null)
    		{
        		// Now we have to display the details for the platform
    			configArrayPanel.display(selArrayInfo.getMetaData());
        		
        		// Update the label
        	    detailsHidePanel.setLabel(resource.ArrayStatusTable_2(selArrayInfo.getName()));
    		}
    		else
    		{
    			detailsHidePanel.setLabel(resource.ArrayStatusTable_20());
    		}
    	}
    }   

    /**
     * This method handles resizing of the panel.  This method will be called whenever we are attached to the
     * browser dom, or whenever the browser is resized.
     */
    public void resizeComponents()
    {
		this.setSize("100%", "100%");
    	arrayListTable.setHeight("100%");
        arrayListTable.onResize();
    }

    /**
     * This method handles array model events from the service.  Depending on the array status change,
     * we update the status info table
     * @param arrayId   The ID of the array whose status has been updated
     * @param list      A list of events generated from the model.
     */
    private void updateArrayStatus(final String arrayId, final List<ModelEvent> list)
    {
    	// Applies model events to the cached details of one array. Events for an array that is not
    	// in the cache are dropped. Any exception ends processing silently, so the events after it
    	// in the list are not applied.
    	try
        {
            ArrayMgmtDetails details = currentArrayCache.get(arrayId);
            if (details != null)
            {
            	for (ModelEvent e : list)
    		    {            		
            		if (e instanceof PasswordChangeEvent)
    		    	{
    		    		PasswordChangeEvent pwdEvent = (PasswordChangeEvent)e;
    		    		details.setPasswordStatus(pwdEvent.getPwdStatus());
    		    		details.getMetaData().setPasswd(pwdEvent.getPassword());
    		    		updateTableEntry(details);
    		    		handleRowSelection();
    		    	}
            		else if (e instanceof UrlChangeEvent)
            		{
            			UrlChangeEvent urlChange = (UrlChangeEvent)e;
            			details.getMetaData().setUrls(urlChange.getUrls());
            			updateTableEntry(details);
            		}
            		else if (e instanceof ManagedObjectUpdateEvent)
            		{
            			ManagedObjectUpdateEvent objEvent = (ManagedObjectUpdateEvent)e;
            			if (isArrayNameChange(objEvent))
            			{
            				updateTableEntry(details);
            				handleRowSelection();
            			}
            		}
            		else if (e instanceof StorageSystemStatusChangeEvent)
            		{
    		    		StorageSystemStatusChangeEvent evt = (StorageSystemStatusChangeEvent)e;
    		    		// Status rules: once an array is failed or offline, only a heartbeat
    		    		// event changes its status (e.g. back online). A move into
    		    		// failed or offline is accepted only from a HeartbeatStatusChangeEvent;
    		    		// any other new status is accepted from any status event. For example,
    		    		// optimal followed by a heartbeat offline sets offline, and a later
    		    		// needsAttn event leaves it offline.
    		    		if (details.getStatus() != StorageSystemStatus.failed &&
    		    			details.getStatus() != StorageSystemStatus.offline)
    		    		{
    		    			if (details.getStatus() != evt.getNewStatus())
    		    			{
    		    				if (evt.getNewStatus() == StorageSystemStatus.failed || evt.getNewStatus() == StorageSystemStatus.offline)
    		    				{
    		    					if (evt instanceof HeartbeatStatusChangeEvent)
    		    					{
    			                		details.setStatus(evt.getNewStatus());
    			                		updateTableEntry(details);
    		    					}
    		    				}
    		    				else
    		    				{
    	    						details.setStatus(evt.getNewStatus());
    	    						updateTableEntry(details);
    		    				}
    		    			}
    		    		}
    		    		else
    		    		{
    		    			if (evt instanceof HeartbeatStatusChangeEvent)
    		    			{
    		    				details.setStatus(evt.getNewStatus());
    	                		updateTableEntry(details);
    		    			}
    		    		}
            		}
    		    }
    		}
        }
    	catch (Throwable t)
    	{
    		return;
    	}
    }
    
    /**
     * Prime this panel with a specific array
     * @param info
     */
    public void display(ArrayInfo info)
    {
    	// A null info calls the list version with a null list and a blank title. That clears rows
    	// only when nothing is selected, and loads nothing.
    	if(info != null){
    		List<ArrayInfo> infoList = new ArrayList<ArrayInfo>();
    		infoList.add(info);
	    	display(infoList, info.getName());
    	}
    	else
    		display(null,  " ");
    }
    
    /**
     * Prime this panel with a group of arrays
     * @param infoList  The arrays to display
     * @param title     The title to show above the table
     */
    @SuppressWarnings("unchecked")
    public void display(List<ArrayInfo> infoList, String title)
    {
    	titleLabel.setText(title);
        // Nuke anything in the current list
    	synchronized (currentArrays)
    	{	
    		currentArrays.clear();
            // With a row selected, the old rows stay until loadTable rebuilds the table. This lets
            // loadTable select the same array again by id.
            if (!arrayListTable.hasSelected())
            {
            	arrayListTable.clearRows();
            }
            // Called once the array details have been loaded, to fill the table
            Runnable loadCallback = new Runnable()
            {
                @Override
                public void run()
                {
                	synchronized (currentArrayCache)
                	{
                        loadTable();
                	}
                }
            };
        	if (infoList != null)
        	{
        		// Null entries are skipped. An empty list still runs loadTable, at once, giving an
        		// empty table.
        		List<String> ids = convertInfoList(infoList);
        		currentArrays.addAll(ids);
	        	loadArrayMgmtDetails(ids, loadCallback);
        	}
    	}
    }
    
    /**
     * Checks if all array artifacts were loaded or not
     * @return  true if all were loaded, false otherwise.
     */
    private boolean isLoadComplete()
    {
    	// An empty id list counts as complete.
    	for (String id : currentArrays)
        {
	        if (currentArrayCache.get(id) == null)
	        {
	        	return false;
	        }
        }
    	return true;
    }
    
    /**
     * Update the given table entry
     * @param newInfo  The updated array info
     */
    private void updateTableEntry(final ArrayMgmtDetails newInfo)
    {
    	// Only a row whose id equals newInfo's id schedules a refresh, and row ids must be
    	// non-null. If no row matches, nothing is redrawn.
    	List<ArrayMgmtDetails> tableData = arrayListTable.getTableData();
    	for (ArrayMgmtDetails tableInfo : tableData)
    	{
    		if (tableInfo != null && tableInfo.getId().equals(newInfo.getId()))
    		{
    			tableInfo = newInfo;
    			refreshTimer.schedule(1500);
    			break;
    		}
    	}
    }
    
    /**
     * Currently does nothing
     */
	public void hide()
	{
	}

    /**
     * Get the current selection
     * @return the Array information for the currently selected array
     */
    public ArrayMgmtDetails getSelection()
    {
    	// The first selected row, or null when none; getSelectedArray does the same.
    	ArrayMgmtDetails selectObj = null;
    	List<ArrayMgmtDetails> selectedRows = arrayListTable.getSelected();
    	if(selectedRows.size() > 0){
    		selectObj = selectedRows.get(0);
    	}
        return selectObj;
    }
    
    /**
     * Callback when the user double clicks a row in the array table
     */
    private void handleDoubleClick()
    {
    	List<ArrayMgmtDetails> details = arrayListTable.getSelected();
    	if (details.size() > 0)
    	{
        	ArrayMgmtDetails detail = details.get(0);
        	// A double click with no callback set does nothing.
        	if (detail != null && callback != null)
        	{
        		this.callback.onTableDoubleClick(details.get(0).getId());
        	}
    	}
    }
    
    /**
     * Load the array status table from the current cache
     */
    private void loadTable()
    {
    	loadTable(null);
    }
    
    /**
     * Load the array status table from the current cache
     */
    private void loadTable(ColumnSortList sortList)
    {
        // Remembers the first selected row so the same array, matched by id, can be selected again
        // after the rebuild. The cache may hold a different object for that id.
        ArrayMgmtDetails oldSel = null;
        ArrayMgmtDetails newSel = null;
        List<ArrayMgmtDetails> sellist = arrayListTable.getSelected();
        if (sellist != null && sellist.size() > 0)
        {
            oldSel = sellist.get(0);
        }
    	arrayListTable.clearSelection();
	    arrayListTable.setEmptyData();
    	List<ArrayMgmtDetails> list = new ArrayList<ArrayMgmtDetails>();
    	for (String id : currentArrays)
    	{
    		list.add(currentArrayCache.get(id));
            if (oldSel != null && id.equals(oldSel.getId()))
            {
            	newSel = currentArrayCache.get(id);
            }
    	}
        arrayListTable.setTableData(list);
        
        // When the array is selected again, only the details label is set here. With no match, the
        // details panel is emptied.
        if (newSel != null)
        {
        	arrayListTable.getSelectionModel().setSelected(newSel, true);
    	    detailsHidePanel.setLabel(resource.ArrayStatusTable_2(newSel.getName()));
        }
        else
        {
        	configArrayPanel.display(null);
    	    detailsHidePanel.setLabel(resource.ArrayStatusTable_30());
        }
    }
    
    /*
     * This method returns the image used in the password table cell
     */
    private String getPasswordStatusImage(final ArrayMgmtDetails details)
    {
        // Null details, and any password status other than fail or set, show the no-app-password
        // icon.
        String image = icon_NoAppPassword_Html;
        if (details != null)
        {
            PasswordStatus status = details.getPasswordStatus();
    		if (status == PasswordStatus.fail)
    		{
                image = icon_PasswordsSetNomatch_Html;
    		}
    		else if (status == PasswordStatus.set)
    		{
    			image = icon_PasswordsMatch_Html;
    		}
    	}
        return image;
    }
    
    /**
     * This method checks the updated field for a name change
     */
    private boolean isArrayNameChange(final ManagedObjectUpdateEvent arrayEvent)
    {
    	boolean result = false;
    	
    	// Only array-type events count. A field matches when its name contains the string from
    	// resource.ArrayStatusTable_31() anywhere.
    	if (arrayEvent.getType() != ManagedObjectType.array)
    	{
    		return result;
    	}
    	
    	Set<String> keys = arrayEvent.getUpdatedFields().keySet();
    	for (String key : keys)
    	{
    		List<String> fields = arrayEvent.getUpdatedFields().get(key);
    		for (String field : fields)
    		{
    			if (field.contains(resource.ArrayStatusTable_31()))
    			{
    				return true;
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Get the currently selected array object
     * @return The current array object that is selected
     */
    public ArrayMgmtDetails getSelectedArray()
    {
    	ArrayMgmtDetails selectObj = null;
    	List<ArrayMgmtDetails> selectedRows = arrayListTable.getSelected();
    	if(selectedRows.size() > 0){
    		selectObj = selectedRows.get(0);
    	}
        return selectObj;
    }
    
    /**
     * Load the management details for the given arrays that are not yet cached.
     * @param arrayIds   The list of arrays to load details for.
     * @param onDoneRun  Run once the details are available.
     */
    private void loadArrayMgmtDetails(final List<String> arrayIds, final Runnable onDoneRun)
    {
    	// Only ids not already cached are fetched. With nothing to fetch, onDoneRun runs at once,
    	// before this method returns. Otherwise it runs in onSuccess after every returned detail
    	// is cached under its id. On failure onDoneRun never runs, so the table is not rebuilt.
    	List<String> arraysToLoad = new ArrayList<String>();
        for (String id : arrayIds)
        {
        	// Check if entry is already in the cache
        	if (!currentArrayCache.containsKey(id))
        	{
        		arraysToLoad.add(id);
        	}
        }
       
        AsyncCallback<ArrayMgmtDetails[]> detailsCallback = new AsyncCallback<ArrayMgmtDetails[]>()
                {
                    @Override
                    public void onFailure(Throwable caught)
                    {
                    	uim.turnOffWait();
                    	uim.handleError(resource.ArrayContextTab_LoadArrayDet(), caught);
                    }

                    @Override
                    public void onSuccess(ArrayMgmtDetails[] result)
                    {
                    	uim.turnOffWait();
                        for (ArrayMgmtDetails detail : result)
                        {
                        	currentArrayCache.put(detail.getId(), detail);
                        }
                        if (onDoneRun != null)
                        {
                            onDoneRun.run();
                        }
                    }
                };
        if (arraysToLoad.size() > 0)
        {
        	uim.turnOnWait(resource.ArrayContextTab_LoadArrayDet());
            service.getAllArrayDetails(arraysToLoad, detailsCallback);
        }
        else
        {
            if (onDoneRun != null)
            {
                onDoneRun.run();
            }
        }
    }
    
    /*
     * This method returns an IP address to display for the controller with the specified slot number.  If one has not been
     * configured, "---" will be returned.
     */
    private String getControllerIp(final List<Controller> controllers, final List<String> urls, final int slot)
    {
    	// slot is zero-based, while a Controller slot is compared as one-based (getSlot() - 1).
    	// The caller's controller list is sorted in place. The first controller IP, in slot order,
    	// that equals any URL decides the result. For example, with controller slot 1 at IP A and
    	// urls [B, A], slot 0 returns "A".
    	String ip = "---";
    	
    	// Sort the controller list based on slot
    	Collections.sort(controllers, new Comparator<Controller>()
        {
			@Override
			public int compare(Controller c1, Controller c2)
			{
				return c1.getSlot() - c2.getSlot();
			}
        });
    	
    	// Now check if we are able to match up the url to the controller.  If it matches, we get the slot
    	// For the controller regardless of the position in the URL
    	for (Controller controller : controllers)
    	{
    		String [] controllerIps = controller.getIp();
    		// Cycle through each controller
    		for (int i = 0; controllerIps != null && i < controllerIps.length; i++)
    		{
    		    for (String url : urls)
        		{
    		    	if (controllerIps[i].equals(url))
    		    	{
    		    		if (controller.getSlot() - 1 == slot)
    		    		{
    		    			return url;
    		    		}
    		    		else
    		    		{
    		    			return ip;
    		    		}
    		    	}
        		}
    		}
    	}
    	
    	// If the slot < the length of the URL list and the URL at the slot is not empty, and we get here, then
    	// we'll assume that that is the position of the particular controller IP
    	if (slot < urls.size() && urls.get(slot) != null && !urls.get(slot).isEmpty())
    	{
    		ip = urls.get(slot);
    		return ip;
    	}
    	return ip;
    }
    
    /*
     * Callback when the save button in the configure array panel is clicked
     */
	private void handleConfigSave()
	{
		// We need to get the currently selected array and update the information in its metadata
    	if (arrayListTable.hasSelected())
    	{
    		// After a save, the selected array is fetched again. Its metadata, password status and
    		// status are copied into the cached object, which itself stays in place. A failure
    		// only ends the wait indicator.
    		List<ArrayMgmtDetails> details = arrayListTable.getSelected();
    		if (details.size() > 0)
    		{
    			AsyncCallback<ArrayMgmtDetails> detailsCallback = new AsyncCallback<ArrayMgmtDetails>()
                    {
                        @Override
                        public void onFailure(final Throwable caught)
                        {
                        	uim.turnOffWait();
                        }

                        @Override
                        public void onSuccess(final ArrayMgmtDetails result)
                        {
                        	uim.turnOffWait();
                        	ArrayMgmtDetails d = currentArrayCache.get(result.getId());
                        	if (d != null)
                        	{
                        		d.setMetaData(result.getMetaData());
                        		d.setPasswordStatus(result.getPasswordStatus());
                        		d.setStatus(result.getStatus());
                        	}
                        	updateTableEntry(result);
                        }
                    };
            	uim.turnOnWait(resource.ArrayContextTab_LoadArrayDet());
                service.getArrayDetails(details.get(0).getId(), detailsCallback); 
    		}
    	}
	}
	
	/**
	 * Convert ArrayInfo objects to an ID list
	 * @param arrayInfos  The arrays to convert
	 * @return the IDs of the non-null arrays
	 */
	private List<String> convertInfoList(final List<ArrayInfo> arrayInfos)
    {
    	List<String> ids = new ArrayList<String>();
    	
    	// A null list gives an empty id list. Null entries are skipped, and ids are taken from
    	// each array's metadata.
    	if (arrayInfos == null)
    	{
    		return ids;
    	}
    	
    	for (ArrayInfo info : arrayInfos)
    	{
    		if (info != null)
    		{
    			ids.add(info.getMetaData().getId());
    		}
    	}
    	
    	return ids;
    }
    
	// WIDGET UTILITIES
    
   /**
    * On selection event handling of a DatacenterTreeWidget
    */
    public void onDCSelection(DCSelectionEvent<TreeItem> event)
    {
    		TreeItem item = event.getSelectedItem();
            // Items whose user object is not TreeData are ignored.
            if(item.getUserObject() instanceof TreeData){
                handleTreeSelection((TreeData) item.getUserObject()); 
            }        
    }

    /**
     * On selection event handling of SLM Tree widget
     */
    public void onSelection(SelectionEvent<TreeItem> event) 
    {
            TreeItem item = event.getSelectedItem();
            Object userObj = item.getUserObject();
            
            // Folders go through handlePerspectiveEvent and devices through handleTreeSelection;
            // other objects are ignored.
            if(userObj instanceof FolderTreeData) { // fabric folder
                handlePerspectiveEvent((TreeData) userObj); 
            }else if(userObj instanceof StorageDeviceTreeData){ // storage device folder
                handleTreeSelection((StorageDeviceTreeData) userObj);
            }
    }

    /**
     * Reselection events are ignored
     */
    @Override
    public void onReselection(ReselectionEvent event) {
    }



    /**
     * Perspective click event handling for slice/fabric combo widget
     */
    @Override
    public void onClick(PerspectiveClickEvent event)
    {
	    TreeData treeData = event.getPerspectiveData();
	    handlePerspectiveEvent(treeData);
    }

    /**
     * Perspective selection event handling for slice/fabric combo widget
     */
    @Override
    public void onSelection(PerspectiveSelectionEvent event)
    {
	    TreeData treeData = event.getPerspectiveData();
	    handlePerspectiveEvent(treeData);
    }
    
    /**
       * Handle selecting a "selection" node in the fabric DRAWER...
       */
      private void handlePerspectiveEvent(TreeData treeData){
              // Data that is not a folder gives an empty table titled with its name.
              List<ArrayInfo> infos = new ArrayList<ArrayInfo>();
              if(treeData instanceof FolderTreeData){
                      List<StorageDeviceTreeData> deviceList = ((FolderTreeData)treeData).getStorageDevices();
                      for(StorageDeviceTreeData data : deviceList){
                              infos.add(data.toArrayInfo());
                      }
              }
              display(infos, treeData.getName());
      }
      
      /**
       * Handle selecting a "selection" node in the fabric DRAWER...
       */
      private void handleTreeSelection(TreeData treeData){
              List<ArrayInfo> infos = new ArrayList<ArrayInfo>();
              // TreeData that is neither a folder nor a device leaves the table unchanged.
              if(treeData instanceof FolderTreeData){
                      List<StorageDeviceTreeData> deviceList = ((FolderTreeData)treeData).getStorageDevices();
                      for(StorageDeviceTreeData data : deviceList){
                              infos.add(data.toArrayInfo());
                      }
                      display(infos, treeData.getName());
              }else if(treeData instanceof StorageDeviceTreeData){
                      infos.add(((StorageDeviceTreeData)treeData).toArrayInfo());
                      display(infos, treeData.getName());
              }
      }

}
