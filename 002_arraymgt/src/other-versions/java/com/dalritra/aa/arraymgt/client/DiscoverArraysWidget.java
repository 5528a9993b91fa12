/*
 * Lets the user enter an IPv4 range, or an IPv6 subnet with a start and end value for the last
 * group. It asks the array data service to discover storage arrays in that range and lists the
 * results in a checkbox grid. Key-up handlers re-check the fields and enable Discover only when
 * the input is valid. handleDiscover normalises the range, puts the Cancel button in the Discover
 * cell and calls the service. The result fills the grid through setDiscoveryData, and updateRows
 * with disableRows greys out and locks every row whose WWN is in knownArrays. The discoveredArrays
 * and knownArrays fields are shared state, and knownArrays can be refreshed later through
 * getKnownArrays.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.DiscoverArrayData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.Utility;
import com.dalritra.aa.gwt.common.ui.DataGridTableCheckboxWidgetSencha;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha.ColInfo;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha.ColumnOption;
import com.dalritra.aa.gwt.common.ui.ErrorDialogSencha;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.ReadOnlyValueProvider;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox.IP4TextBox;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox.IP6TextBox;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.sencha.gxt.core.client.ValueProvider;
import com.sencha.gxt.data.shared.event.StoreSortEvent;
import com.sencha.gxt.data.shared.event.StoreSortEvent.StoreSortHandler;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.container.VerticalLayoutContainer;
import com.sencha.gxt.widget.core.client.grid.GridView;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent.SelectionChangedHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Composite wrapping a Sencha ContentPanel; it implements HasTabOrder so a host can number its
 * nine focusable controls.
 */
public class DiscoverArraysWidget extends Composite implements HasTabOrder
{
    /**
     * Must be declared before columns, because field initializers run in textual order and every
     * column title is read from this message bundle.
     */
    private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

    /**
     * Shared mediator, used for the wait indicator and the client UUID that is passed with each
     * discovery and cancel request.
     */
    private static ArrayMgtUIMediator uim = ArrayMgtUIMediator.getInstance();
    
    /**
     * The grid columns, in display order after the checkbox column that occupies grid column 0.
     * This array must be initialized before arrayTable, which is built from it.
     */
    ColInfo[] columns = new ColInfo[] {

        new ColInfo(resource.DiscoverArraysWidget_1(),
            new ReadOnlyValueProvider<DiscoveryTableData, String>() {
    
                @Override
                public String getValue(DiscoveryTableData info) {
                    // The shown name comes from Utility.getArrayName applied to the array
                    // metadata, not from a plain field.
                    return Utility.getArrayName(info.getDetails());
                }
            },
            80,
            new ColumnOption[] { ColumnOption.NonHideable },
            new Comparator<String>()
            {
                @Override
                public int compare(String arg0, String arg1)
                {
                    // Names sort without regard to case, so "array1" and "Array2" sort as 1 then
                    // 2.
                    return arg0.compareToIgnoreCase(arg1);
                }
            }),
            
        new ColInfo(resource.DiscoverArraysWidget_3(),
            new ValueProvider<DiscoveryTableData, Boolean>() {

                @Override
                public String getPath() {
                    return "";
                }

                @Override
                public Boolean getValue(DiscoveryTableData object) {
                    // Converts the metadata's needs-attention flag into the Boolean that the
                    // status cell renders.
                    return object.getDetails().isNeedsAttention() ? true : false;
                }

                @Override
                public void setValue(DiscoveryTableData object, Boolean value) {
                    
                }
            },
            60,
            new ColumnOption[] { ColumnOption.NonHideable },
            new AbstractCell<Boolean>()
            {
                @Override
                public void render(Cell.Context context, Boolean value, SafeHtmlBuilder sb) {
                    String statusIcon;
                    
                    // A true value shows the needs-attention icon and any other value shows the
                    // optimal icon. The icon HTML strings are filled by initIcons in the
                    // constructor, which runs before any row is rendered.
                    if (value == true) {
                        statusIcon = icon_StatusArrayNeedsAttn_Html;
                    }
                    else {
                        statusIcon = icon_StatusArrayOptimal_Html;
                    }

                    // The icon markup is wrapped in CENTER tags so the image sits in the middle of
                    // the narrow status cell.
                    sb.appendHtmlConstant("<CENTER>");
                    sb.appendHtmlConstant(statusIcon);
                    sb.appendHtmlConstant("</CENTER>");
                }
            
            }
        ),
                
        new ColInfo(resource.DiscoverArraysWidget_5(),
            new ValueProvider<DiscoveryTableData, String>() {

                @Override
                public String getPath() {
                    return "";
                }

                @Override
                public String getValue(DiscoveryTableData info) {
                    String result = "";
                    
                    if (info != null) {
                        // First controller URL, or "---" from getUrl when the array reports no
                        // URLs.
                        result = getUrl(info.getDetails().getUrls(), 0);
                    }
                    
                    return result;
                }

                @Override
                public void setValue(DiscoveryTableData info, String value) {
                    // Read-only
                }
            },
            80,
            new Comparator<String>()
            {
                @Override
                public int compare(String arg0, String arg1)
                {
                    int result = 0;
                    // Both values must be present to compare; if either is null the result is -1,
                    // which places the first argument first.
                    if (arg0 != null && arg1 != null) {
                        try {
                            // Compare numerically when both are IP addresses
                            Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(arg0));
                            Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(arg1));
                            result = ip0.compareTo(ip1);
                          } catch (NumberFormatException e) {
                              // Not IP address (IPv4 or IPv6)
                              result = arg0.compareTo(arg1);
                          }
                    }
                    else {
                        result = -1;
                    }
                    
                    return result;
                }
            }),
            
        new ColInfo(resource.DiscoverArraysWidget_7(),
            new ValueProvider<DiscoveryTableData, String>() {

                @Override
                public String getPath() {
                    return "";
                }

                @Override
                public String getValue(DiscoveryTableData info) {
                    String result = "";
                    
                    if (info != null) {
                        // Second controller URL; getUrl returns "---" when the list has fewer than
                        // two entries.
                        result = getUrl(info.getDetails().getUrls(), 1);
                    }
                    
                    return result;
                }

                @Override
                public void setValue(DiscoveryTableData info, String value) {
                    // Read-only
                }
            },
            80,
            new Comparator<String>()
            {
                @Override
                public int compare(String arg0, String arg1)
                {
                    int result = 0;
                    if (arg0 != null && arg1 != null) {
                        try {
                            // Compare numerically when both are IP addresses
                            Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(arg0));
                            Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(arg1));
                            result = ip0.compareTo(ip1);
                          } catch (NumberFormatException e) {
                              // Not IP address (IPv4 or IPv6)              
                              result = arg0.compareTo(arg1);
                          }
                    }
                    else {
                        result = -1;
                    }
                    
                    return result;
                }
            }),
                        
        new ColInfo(resource.DiscoverArraysWidget_9(),
            new ValueProvider<DiscoveryTableData, String>() {

                @Override
                public String getPath() {
                    return "";
                }

                @Override
                public String getValue(DiscoveryTableData info) {
                    // The WWN shown here is also the key isArrayKnown uses to match discovered
                    // arrays against arrays already known.
                    return info.getDetails().getArrayWwn();
                }

                @Override
                public void setValue(DiscoveryTableData object,
                        String value) {
                    // Read-only
                }
            },
            130),
            
        new ColInfo(resource.DiscoverArraysWidget_28(),
            new ValueProvider<DiscoveryTableData, String>() {

                @Override
                public String getPath() {
                    return "";
                }

                @Override
                public String getValue(DiscoveryTableData info) {
                    return info.getDetails().getFirmware();
                }

                @Override
                public void setValue(DiscoveryTableData object,
                        String value) {
                    // Read-only
                }
            },
            65),
            
            new ColInfo(resource.DiscoverArraysWidget_30(),
                new ValueProvider<DiscoveryTableData, String>() {
    
                    @Override
                    public String getPath() {
                        return "";
                    }
    
                    @Override
                    public String getValue(DiscoveryTableData info) {
                        return info.getDetails().getNvsram();
                    }
    
                    @Override
                    public void setValue(DiscoveryTableData object,
                            String value) {
                        // Read-only
                    }
                },
                75)
    };
    
    /**
     * Checkbox grid built from the columns array, which is why columns is declared above it.
     */
    DataGridTableCheckboxWidgetSencha<DiscoveryTableData> arrayTable = new DataGridTableCheckboxWidgetSencha<>(columns);
    
    /**
     * HTML image tags for the status icons. They are set once in initIcons and read by the status
     * cell renderer.
     */
    String icon_StatusArrayNeedsAttn_Html;
    String icon_StatusArrayNotSupported_Html;
    String icon_StatusArrayOffline_Html;
    String icon_StatusArrayOptimal_Html;
    
    Resources resources = Resources.INSTANCE;
    
    /**
     * Asynchronous proxy for discovery, cancel and the device list.
     */
    private final ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);

    private ContentPanel mainPanel = new ContentPanel();
    
    VerticalLayoutContainer discoverPanel = new VerticalLayoutContainer();  
    Label lblIpStart = new Label(resource.DiscoverArraysWidget_12());
    Label lblIpEnd = new Label(resource.DiscoverArraysWidget_13());
    /**
     * IPv4 range boxes; each must hold a full dotted address (validIp).
     */
    private TextBox ipStart = new IP4TextBox();
    private TextBox ipEnd = new IP4TextBox(); 
   
    
    
    Label lblIp6StartDef = new Label(resource.DiscoverArraysWidget_36());
    Label lblIp6EndDef = new Label(resource.DiscoverArraysWidget_37());
    Label lblIpSubnetDef = new Label(resource.DiscoverArraysWidget_38());  
    Label lblIp6Start = new Label(resource.DiscoverArraysWidget_33());
    Label lblIp6End = new Label(resource.DiscoverArraysWidget_34());
    Label lblIpSubnet = new Label(resource.DiscoverArraysWidget_35());  
    /**
     * Sharing the group name "group" makes the two radio buttons mutually exclusive; the selected
     * one decides which panel and which validators are active.
     */
    RadioButton ipv4Rb = new RadioButton("group", resource.DiscoverArraysWidget_31());
    RadioButton ipv6Rb = new RadioButton("group", resource.DiscoverArraysWidget_32());
    /**
     * The subnet box holds the first seven IPv6 groups, or a "::" short form. ip6Start and ip6End
     * hold only the final group of each range end.
     */
    private TextBox subnet = new IP6TextBox(42);
    private TextBox ip6End = new IP6TextBox(4);
    private TextBox ip6Start = new IP6TextBox(4);  
    private Button btnDiscover = new Button(resource.DiscoverArraysWidget_11());
    private Button btnCancel = new Button(resource.DiscoverArraysWidget_19());

    /**
     * Row 0 holds the IPv4/IPv6 choice, row 1 the address panels, and row 2 the label above the
     * table. resizeComponents and setTableHeight subtract this panel's height from the table
     * height.
     */
    FlexTable discoverControlsPanel = new FlexTable();
   
    SimpleEventBus eventBus = new SimpleEventBus();

    /**
     * discoveredArrays comes from the last successful discovery. knownArrays is set by that
     * discovery or by getKnownArrays, and drives which rows are disabled.
     */
    private ArrayMetaData[] discoveredArrays;
    private ArrayMetaData[] knownArrays;

    /**
     * Optional hooks, each holding one Runnable that a later add call replaces. They run at
     * discovery success, discovery start, row selection change and discovery failure.
     */
    private Runnable discoveryCallback;
    private Runnable startDiscoveryCallback;
    private Runnable onArrayClickCallback;
    private Runnable failedDiscoveryCallback;
    
    HorizontalPanel ipTypePanel = new HorizontalPanel();
    VerticalPanel vp = new VerticalPanel();
    FlexTable ipPanel = new FlexTable();
    FlexTable ipPanel2 = new FlexTable();
    HorizontalPanel hPanel = new HorizontalPanel();
    /**
     * Optional widget placed above the controls in discoverPanel; null when the no-argument
     * constructor is used.
     */
    FocusWidget firstBookendWidget = null;
    
    /**
     * Builds the widget without a leading bookend widget.
     */
    public DiscoverArraysWidget() {
        this(null);
    }

    /**
     * Icons are built before the table, and both before the panels. initPanel puts arrayTable into
     * the layout and registers the resize handlers, so the table must be configured first.
     */
    public DiscoverArraysWidget(FocusWidget firstBookendWidget) {
        this.firstBookendWidget = firstBookendWidget;
        initWidget(mainPanel);
        mainPanel.setId("DiscoverArraysWidget");

        initIcons();
        initTable();
        initPanel();
        
        // Discover starts a discovery with the current fields. Cancel asks the service to stop the
        // one running for this client.
        btnDiscover.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleDiscover();
            }
        });
        
        btnDiscover.addStyleName("gwt-sencha-mix-font");
        btnCancel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleCancelDiscover();
            }
        });
        
        btnCancel.addStyleName("gwt-sencha-mix-font");
        
        // Every key-up in an IPv4 box re-checks both boxes and enables or disables Discover.
        ipEnd.addKeyUpHandler(new KeyUpHandler() {

			@Override
			public void onKeyUp(KeyUpEvent event) {
				handleIpChange();	
			}
        	
        });
        
        ipEnd.addStyleName("gwt-sencha-mix-font");
        
        ipStart.addKeyUpHandler(new KeyUpHandler() {

			@Override
			public void onKeyUp(KeyUpEvent event) {
				handleIpChange();
					
			}
        	
        });
        
        ipStart.addStyleName("gwt-sencha-mix-font");
        
        // The three IPv6 boxes share one handler, which requires the subnet and both end values to
        // be valid together.
        subnet.addKeyUpHandler(new KeyUpHandler() {

				@Override
				public void onKeyUp(KeyUpEvent event) {
					handleIp6Change();	
				}
        	
        	});
        
        subnet.addStyleName("gwt-sencha-mix-font");
        
        ip6End.addKeyUpHandler(new KeyUpHandler() {

			@Override
			public void onKeyUp(KeyUpEvent event) {
				handleIp6Change();		
			}
	
        	});
        
        ip6End.addStyleName("gwt-sencha-mix-font");
        
        ip6Start.addKeyUpHandler(new KeyUpHandler() {

			@Override
			public void onKeyUp(KeyUpEvent event) {
				handleIp6Change();					
			}
	
    	});
        
        ip6Start.addStyleName("gwt-sencha-mix-font");
    }

    /**
     * Lays out the controls, starts in IPv4 mode with Discover disabled, and hooks attach and
     * window resize to resizeComponents.
     */
    private  void initPanel() {
        btnDiscover.setWidth("70px");
        btnCancel.setWidth("70px");
        // Discover stays disabled until a key-up handler sees valid input.
        btnDiscover.setEnabled(false);
        ipv4Rb.setValue(true);
        ipv6Rb.setValue(false);

    	
    	// Clicking either radio button rebuilds the active address panel, renumbers tab order and
    	// re-checks whether Discover can be enabled.
    	ipv4Rb.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				initIpPanel();								
			}
    		});
    	
    	ipv6Rb.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				initIpPanel();			
			}
    		});
    

    	Label blank = new Label(" ");
    	blank.setWidth("5px");
    	
		ipTypePanel.add(ipv4Rb);
		ipTypePanel.add(blank);
		ipTypePanel.add(ipv6Rb);
		
        ipv4Rb.addStyleName("gwt-sencha-mix-font");
        ipv6Rb.addStyleName("gwt-sencha-mix-font");
    	
		// row tracks the FlexTable row for each control block: radio buttons, then addresses, then
		// the label.
		int row = 0;
		discoverControlsPanel.setWidget(row,0, ipTypePanel);
		++row;
		// Both panels are built, with the IPv4 panel built last so it ends up visible and the IPv6
		// panel hidden.
		ipv6Panel(0);
		ipv4Panel(0);
	    hPanel.add(ipPanel);
	    hPanel.add(ipPanel);

	    discoverControlsPanel.setWidget(row, 0, hPanel);
	
        Label aboveTableLabel = new Label(resource.DiscoverArraysWidget_15());
        aboveTableLabel.addStyleName("gwt-sencha-mix-font");
        ++row;
        discoverControlsPanel.setWidget(row, 0, aboveTableLabel);
        discoverControlsPanel.getCellFormatter().setWordWrap(row, 0, false);
        discoverControlsPanel.getCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
        
        discoverControlsPanel.setCellPadding(6);
        discoverPanel.setId("discoverPanel");
        // The bookend widget, when given, goes ahead of the controls in the vertical layout.
        if (firstBookendWidget != null) {
            discoverPanel.add(firstBookendWidget);
        }
        discoverPanel.add(discoverControlsPanel);
        discoverPanel.add(arrayTable);
        mainPanel.setCollapsible(false);
        mainPanel.setWidget(discoverPanel);
        mainPanel.setHeaderVisible(false);
        
        arrayTable.setId("ArrayTable");

        // Sizes the widget whenever it is attached or detached, since offset heights are only
        // meaningful once it is in the page.
        addAttachHandler(new AttachEvent.Handler() {
            
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                resizeComponents();
            }
        });
        
        // Keeps the table sized to the browser window as it changes.
        Window.addResizeHandler(new ResizeHandler() {
            
            @Override
            public void onResize(ResizeEvent event) {
                resizeComponents();
            }
        });
    }


	/**
	 * Rebuilds the IPv4 or IPv6 panel according to the radio state. It then re-runs the matching
	 * validator so Discover reflects only the fields now in use.
	 */
	public void initIpPanel()
	{
		int ipPanelRow = 0;
		if (ipv6Rb.getValue() == false) {
	    		ipv4Panel(ipPanelRow);
	    		setTabOrder();
	    		handleIpChange();
	    	}
	    	else {
	    		ipv6Panel(ipPanelRow);
	    		setTabOrder();
	    		handleIp6Change();
	    	}
	}


	/**
	 * Builds the IPv6 panel. Labels go in row 0 and the subnet, start and end boxes in row 1, with
	 * hint labels in vp beside it; the IPv4 panel is then hidden.
	 */
	private void ipv6Panel(int ipPanelRow) {
		lblIpSubnetDef.addStyleName("gwt-sencha-mix-font");
		lblIp6StartDef.addStyleName("gwt-sencha-mix-font");
		lblIp6EndDef.addStyleName("gwt-sencha-mix-font");
		vp.add(lblIpSubnetDef);
		vp.add(lblIp6StartDef);
		vp.add(lblIp6EndDef);
		vp.setSpacing(3);
		
		
		lblIpSubnet.addStyleName("gwt-sencha-mix-font");
		lblIp6Start.addStyleName("gwt-sencha-mix-font");
		lblIp6End.addStyleName("gwt-sencha-mix-font");
		ipPanel2.setWidget(ipPanelRow,0,lblIpSubnet);
		ipPanel2.setWidget(ipPanelRow,1,lblIp6Start);
		ipPanel2.setWidget(ipPanelRow,2,lblIp6End);
		
		// Moves from the label row to the input row, where initButtons also places Discover at
		// column 3.
		ipPanelRow++;
		hPanel.add(ipPanel2);
		hPanel.add(vp);
		ipPanel.setVisible(false);
		ipPanel2.setVisible(true);
		subnet.setWidth("200px");
		ip6Start.setWidth("50px");
		ip6End.setWidth("50px");
		ipPanel2.setWidget(ipPanelRow, 0, subnet);
		ipPanel2.setWidget(ipPanelRow, 1, ip6Start);
		ipPanel2.setWidget(ipPanelRow, 2, ip6End);
		subnet.setTitle(resource.CustomTitle("Subnet"));
		ipStart.setTitle(resource.CustomTitle("IP Start"));
		ipEnd.setTitle(resource.CustomTitle("IP End"));
		
		ipPanel2.getCellFormatter().setHorizontalAlignment(ipPanelRow, 1, HasHorizontalAlignment.ALIGN_LEFT);
		ipPanel2.getCellFormatter().setHorizontalAlignment(ipPanelRow, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		 // initButtons puts Discover into row 1, column 3 of ipPanel2, because the IPv6 radio is
		 // selected whenever this panel is shown after a click.
		 initButtons();
	        btnDiscover.setTitle(resource.CustomTitle("Discover Button"));
	        btnCancel.setTitle(resource.CustomTitle("Cancel Discover Button"));
	       
	        ipPanel2.getCellFormatter().setHorizontalAlignment(ipPanelRow, 2, HasHorizontalAlignment.ALIGN_RIGHT);
			ipPanel2.getCellFormatter().setHorizontalAlignment(ipPanelRow, 3, HasHorizontalAlignment.ALIGN_RIGHT);
	}


	/**
	 * Builds the IPv4 panel: start and end labels in row 0, boxes in row 1, and Discover at column
	 * 2. The IPv6 panel is then hidden.
	 */
	private void ipv4Panel(int ipPanelRow) {
		// Removes the IPv6 hint labels so they do not stay beside the IPv4 fields.
		vp.clear();
		lblIpStart.addStyleName("gwt-sencha-mix-font");
		lblIpEnd.addStyleName("gwt-sencha-mix-font");
		ipPanel.setWidget(ipPanelRow,0,lblIpStart);
		ipPanel.setWidget(ipPanelRow,1,lblIpEnd);
		
		ipPanelRow++;
		ipPanel.setWidget(ipPanelRow, 0, ipStart);
		ipPanel.setWidget(ipPanelRow, 1, ipEnd);
		ipStart.setTitle(resource.CustomTitle("IP Start"));
		ipEnd.setTitle(resource.CustomTitle("IP End"));
		
		ipPanel2.setVisible(false);
		ipPanel.setVisible(true);
		 ipPanel.getCellFormatter().setHorizontalAlignment(ipPanelRow, 1, HasHorizontalAlignment.ALIGN_LEFT);
	        ipPanel.getCellFormatter().setHorizontalAlignment(ipPanelRow, 1, HasHorizontalAlignment.ALIGN_LEFT);
	    initButtons();
        btnDiscover.setTitle(resource.CustomTitle("Discover Button"));
        btnCancel.setTitle(resource.CustomTitle("Cancel Discover Button"));
        ipPanel.getCellFormatter().setHorizontalAlignment(ipPanelRow, 2, HasHorizontalAlignment.ALIGN_RIGHT);
        ipPanel.getCellFormatter().setHorizontalAlignment(ipPanelRow, 3, HasHorizontalAlignment.ALIGN_RIGHT);
	}

    /**
     * Sizes the table from the window. For a 1000x800 window the main height is 640, so the table
     * height is 640 minus the controls' height, and the width is 900; the containers get 642 px.
     */
    public void resizeComponents() {
        int windowWidth = Window.getClientWidth();
        int windowHeight = Window.getClientHeight();
        
        int mainHeight = (int) (windowHeight * .80);
        int tableHeight = mainHeight - discoverControlsPanel.getOffsetHeight();
        
        int tableWidth = (int) (windowWidth * .90);
                
        // The two extra pixels go only to the containers and this widget, not to the table.
        mainHeight += 2;
                
        arrayTable.setHeight(tableHeight);
        arrayTable.setWidth(tableWidth);
        
        // Walk the parents from the inside out and size the containers
        Widget parent = arrayTable.getParent();
        // Every container between the table and this widget gets the same size, stopping at this
        // widget or at the top of the tree.
        while (parent != null && parent != this) {
            parent.setWidth(tableWidth + "px");
            parent.setHeight(mainHeight + "px");
            parent = parent.getParent();
        }
        
        // Set the size of the DiscoverArraysWidget in its parent component
        this.setWidth(tableWidth + "px");
        this.setHeight(mainHeight + "px");
        
        // Column settings are reapplied after each resize so the checkbox column stays fixed.
        onResizeComplete();
    }

    /**
     * Pins grid column 0, the checkbox column, at 25 px and turns off grouping, its menu, sorting
     * and resizing for it.
     */
    public void onResizeComplete() {
        // Fix the checkbox column width and disable grouping, menu, sorting and resizing on it.
        arrayTable.getGrid().getColumnModel().setColumnWidth(0, 25, true);
        if (arrayTable.getGrid().getColumnModel().getColumn(0) != null) {
            arrayTable.getGrid().getColumnModel().getColumn(0).setGroupable(false);
            arrayTable.getGrid().getColumnModel().getColumn(0).setMenuDisabled(true);
            arrayTable.getGrid().getColumnModel().getColumn(0).setSortable(false);
            arrayTable.getGrid().getColumnModel().getColumn(0).setResizable(false);
        }
    }

    /**
     * Lets a host give a total height; the controls' height is taken off first. For 500 with 120
     * px of controls, the table gets 380 px.
     */
    public void setTableHeight(int height) {
        height -= discoverControlsPanel.getOffsetHeight();
        arrayTable.setBorders(true);
        // A total no larger than the controls' height leaves the table height unchanged.
        if (height > 0) {
            arrayTable.setHeight(height + "px");
            onResizeComplete();
        }
    }

    /**
     * Starts the grid empty. It registers the sort handler that restyles known rows, the handler
     * that forwards selection changes, and the handler that drops selections of disabled rows.
     */
    private void initTable() {
        arrayTable.setAutoFill(true);
        arrayTable.setEmptyData();
        
        // Sorting redraws the rows, so the gray and italic styling of known rows is applied again.
        arrayTable.getGrid().getStore().addStoreSortHandler(new StoreSortHandler<DiscoveryTableData>() {
            
            @Override
            public void onSort(StoreSortEvent<DiscoveryTableData> event) {
                disableRowsAfterSort();
            }
        });

        arrayTable.addSelectionChangedHandler(new SelectionChangedHandler<DiscoveryTableData>() {

            @Override
            public void onSelectionChanged(SelectionChangedEvent<DiscoveryTableData> event) {
                onArraySelection();
            }
        });
        
        // Each single selection is checked, so a disabled row cannot stay selected.
        arrayTable.addSelectionHandler(new SelectionHandler<DiscoveryTableData>() {
            
            @Override
            public void onSelection(SelectionEvent<DiscoveryTableData> event) {
                validateSelection(event);
            }
        });
    }
    
    protected DataGridTableCheckboxWidgetSencha<DiscoveryTableData> getTable() {
        return arrayTable;
    }
    
    /**
     * Shows a wait message and asks the service to cancel this client's discovery. Only the
     * failure path resets the table and buttons; on success the wait message is turned off.
     */
    private void handleCancelDiscover() {
        AsyncCallback<Void> callback = new AsyncCallback<Void>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                uim.turnOffWait();
                initTable();
                initButtons();   
            }

                @Override
                public void onSuccess(Void result)
                {
                    uim.turnOffWait();
                }
            };
            
            uim.turnOnWait(resource.DiscoverArraysWidget_22());
            
            service.cancelAutoDiscoverArrays(uim.getClientUuid(), callback);
    }

    /**
     * Only the boxes of the chosen address family are changed; the other family's boxes keep their
     * state.
     */
    private void enableTextBoxes(final boolean ipv6, boolean enable) {
    		if (ipv6) {
    			ip6Start.setEnabled(enable);
    			ip6End.setEnabled(enable);
    			subnet.setEnabled(enable);
    		}
    		else {
    			ipStart.setEnabled(enable);
            	ipEnd.setEnabled(enable);
    		}
    }
    
    /**
     * Checks the fields, orders the range, builds full IPv6 addresses when needed, swaps Discover
     * for Cancel, clears the grid and calls the service. The start callback runs right after the
     * request is sent, before any reply.
     */
    private void handleDiscover() {
    	final boolean ipv6 = ipv6Rb.getValue();
    	// Any validation error has already been shown in a dialog, so discovery simply stops.
    	boolean error = validateAddresses(ipv6);
    	if (error) {
    		return;
    	}
    	String ipStartStr;
    	String ipEndStr;
    	if (ipv6) {
    		ipStartStr = ip6Start.getText();
    		ipEndStr = ip6End.getText();
    	}
    	else {
    		ipStartStr = ipStart.getText();
    		ipEndStr = ipEnd.getText();
    	}
    	
    	// Disable TextBox while Discovering
    	enableTextBoxes(ipv6, false);
    	
    	if (!validIpStartEnd(ipStartStr, ipEndStr, ipv6)) {
    		String ipStartStrTmp = ipStartStr;
    		ipStartStr = ipEndStr;
    		ipEndStr = ipStartStrTmp;
    	}
    	// For IPv6 the subnet is joined onto each one-group end value to form two full addresses.
    	if (ipv6) {
    		// Expand "::" shorthand in the subnet to full colon-separated groups
    		String subnetText = subnet.getText();
    		String[] ipcols = subnetText.split("\\:\\:");
    		if (ipcols.length == 2) {
    			String[] ipcol1 = ipcols[0].split("\\:");
    			String[] ipcol2 = ipcols[1].split("\\:");
    			int ipLen = ipcol1.length + ipcol2.length;
    			// Fills the "::" gap so the subnet has seven groups. For "fe80::1" each side has
    			// one group, so 5 zeros are added, giving "fe80:0:0:0:0:0:1".
    			int zeroesLen = 7 - ipLen;
    			subnetText = ipcols[0] + ":";
    			for (int i = 0; i<zeroesLen; i++) {
    				subnetText += "0:";
    			}
    			subnetText += ipcols[1];
    			
    			
    			
    		}
    		// A subnet ending in a colon needs no extra separator, so a colon is added only when
    		// it is missing. For "fe80:0:0:0:0:0:1" and start "10" the address is
    		// "fe80:0:0:0:0:0:1:10".
    		if (subnetText.charAt(subnetText.length()-1) == ':') {
    			ipStartStr = subnetText + ipStartStr;
    			ipEndStr = subnetText + ipEndStr;
    		}
    		else {
    		ipStartStr = subnetText + ":" + ipStartStr;
    		ipEndStr = subnetText + ":" + ipEndStr;
    		}
    	}
    	System.out.println(" " + ipStartStr + "  " + ipEndStr + "  " + subnet.getText());
        // Both paths restore the buttons and re-enable the boxes of the family captured in the
        // final ipv6 value at the time discovery began.
        AsyncCallback <DiscoverArrayData> callback = new AsyncCallback<DiscoverArrayData>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
            	initTable();
                initButtons();
     
                if (failedDiscoveryCallback != null) {
                    failedDiscoveryCallback.run();
                    }
                    enableTextBoxes(ipv6, true);
            }

            @Override
            public void onSuccess(DiscoverArrayData result)
            {
                // initButtons puts Discover back in the shared cell; it is then enabled outright,
                // whatever the current field contents.
                initButtons();
                // The reply supplies the new rows and the known list used to disable rows that are
                // already known.
                discoveredArrays = result.getDiscoveredArrays();
                knownArrays = result.getKnownArrays();
                setDiscoveryData(discoveredArrays);
                
                btnDiscover.setEnabled(true);
                
                // If we have a discover callback, execute it.
                if (discoveryCallback != null) {
                    discoveryCallback.run();
                }
                
                enableTextBoxes(ipv6, true);
            }
        };
        // Cancel takes the cell Discover held, row 1 column 3 for IPv6 or column 2 for IPv4;
        // initButtons swaps them back later.
        btnCancel.setEnabled(true);
        btnDiscover.setEnabled(false);
        if (ipv6Rb.getValue()) {
        		ipPanel2.setWidget(1, 3, btnCancel);
        }
        else  {
        ipPanel.setWidget(1, 2, btnCancel);
        }
        // Rows from an earlier discovery are removed while the request runs.
        arrayTable.clearRows();
        service.autoDiscoverArrays(uim.getClientUuid(), ipStartStr, ipEndStr, callback);
        if (startDiscoveryCallback != null) {
            startDiscoveryCallback.run();
        }
        
    }
    
    /**
     * Reloads every known device and turns each into array metadata for knownArrays. It then runs
     * updateRows so arrays that were just added become disabled.
     */
    private void getKnownArrays() {
        // The general UIMediator singleton is used here for the wait indicator, not the uim field.
        final UIMediator uim = UIMediator.getInstance();
        
        AsyncCallback<List<StorageDeviceTreeData>> callback = new AsyncCallback<List<StorageDeviceTreeData>>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                uim.turnOffWait();
            }

            @Override
            public void onSuccess(List<StorageDeviceTreeData> result)
            {
                uim.turnOffWait();
        
                List<ArrayMetaData> resultData = new ArrayList<ArrayMetaData>();
                
                for (StorageDeviceTreeData treeData : result) {
                    resultData.add(treeData.getMetaData());
                }

                // Replaces knownArrays fully, so rows are checked against the current device list.
                knownArrays = (ArrayMetaData[]) resultData.toArray(new ArrayMetaData[resultData.size()]);

                updateRows();
            }
        };
        
        uim.turnOnWait(resource.DiscoverArraysWidget_21());
        
        service.getAllDevices(callback);
    }

    /**
     * Enables Discover only when both IPv4 boxes hold four dot-separated numbers from 0 to 255.
     */
    private void handleIpChange() {
    	String ipStartTxt = ipStart.getText();
    	String ipEndTxt = ipEnd.getText();
    	btnDiscover.setEnabled(!ipStartTxt.isEmpty() && validIp(ipStartTxt)
    				&& !ipEndTxt.isEmpty() && validIp(ipEndTxt));
    }
    
	/**
	 * Enables Discover only when the subnet passes validIp6Subnet and both end values are single
	 * hex groups from 0 to ffff.
	 */
	private void handleIp6Change() {
		String ip6Txt = subnet.getText();
    	String ip6StartTxt = ip6Start.getText();
    	String ip6EndTxt = ip6End.getText();
    	btnDiscover.setEnabled(!ip6Txt.isEmpty() && validIp6Subnet(ip6Txt) 
    			&& !ip6StartTxt.isEmpty() && validIp6(ip6StartTxt)
    			&& !ip6EndTxt.isEmpty() && validIp6(ip6EndTxt));
		
	}


    

    /**
     * Returns the URL at pos, or "---" when the list is too short; for example index 1 of a
     * one-entry list gives "---".
     */
    private String getUrl(List<String> urls, int pos) {
        String ip = "---";
        
        if (urls.size() > pos) {
            return urls.get(pos);
        }
        
        return ip;
    }
    
    /**
     * Returns true when the range is not usable, after showing a dialog for each problem found. An
     * empty box fails both checks, so two dialogs appear. The IPv6 subnet is not checked here.
     */
    private boolean validateAddresses(boolean ipv6) {
        boolean error = false;
        String errorDlgTitle = resource.DiscoverArraysWidget_23();
    	if (!ipv6) {
    		String ipStartTxt = ipStart.getText();
            String ipEndTxt = ipEnd.getText();

        if (ipStartTxt.isEmpty() || ipEndTxt.isEmpty()) {
            error = true;
            ErrorDialogSencha.showError(errorDlgTitle,
            		resource.DiscoverArraysWidget_24() + resource.DiscoverArraysWidget_25(),
            		null);
        }

        if (!validIp(ipStartTxt) || !validIp(ipEndTxt)) {
            error = true;
            ErrorDialogSencha.showError(errorDlgTitle,
            		resource.DiscoverArraysWidget_26() + resource.DiscoverArraysWidget_27(),
            		null);
        }
    	}
    	else {
    		String ipStartTxt = ip6Start.getText();
    		String ipEndTxt = ip6End.getText();

            if (ipStartTxt.isEmpty() || ipEndTxt.isEmpty()) {
                error = true;
                ErrorDialogSencha.showError(errorDlgTitle,
                		resource.DiscoverArraysWidget_24() + resource.DiscoverArraysWidget_25(),
                		null);
            }

            if (!validIp6(ipStartTxt) || !validIp6(ipEndTxt)) {
                error = true;
                ErrorDialogSencha.showError(errorDlgTitle,
                		resource.DiscoverArraysWidget_26() + resource.DiscoverArraysWidget_27(),
                		null);
            }
    	}
        return error;
    }
    
    /**
     * Converts both ends to numbers for the chosen family. Only a strict start < end counts as
     * ordered; equal or reversed values return false.
     */
    private boolean validIpStartEnd(String ipStartTxt, String ipEndTxt, boolean ipv6) {
    	long start;
    	long end;
    	
    	if (ipv6) {
    		start = convertIpv6(ipStartTxt);
    		end = convertIpv6(ipEndTxt);
    	}
    	else {
    		start = convertIpv4(ipStartTxt);
    		end = convertIpv4(ipEndTxt);
    	}
    	return (start < end);
	}

	/**
	 * For IPv6 only the last group is compared, since the subnet is the same for both ends.
	 */
	private long convertIpv6(String ip) {
		return convertIP6(ip);
	}

	/**
	 * Splits on dots and turns the four octets into one number.
	 */
	private long convertIpv4(String ip) {
		String[] ipArray = ip.split("\\.");
		return convertIP4(ipArray);
	}
	
	/**
	 * Reads the single group as hex, so "1f" gives 31.
	 */
	private long convertIP6(String ipArray) {
		return Integer.parseInt(ipArray,16);		
	}
	
	/**
	 * Builds the value as a big-endian base-256 number.
	 */
	private long convertIP4(String[] ipArray) {
		long num = 0;
	    int i = 0;
	    while (i<ipArray.length) {
	        int power = 3-i;
	        try {
	        num += ((Integer.parseInt(ipArray[i])%256 * Math.pow(256,power)));
	        i++;
	        }
	        catch (Exception ex) {
	        	return num;
	        }
	    }
	    return num;
	}

    private boolean validIp(String ipTxt) {
        // See if in xx.xx.xx.xx format
        String[] ipArray = ipTxt.split("\\.");
        if (ipArray.length != 4)
        {
            return false;
        }

        // See if each piece is a number and between 0 and 255
        for (String addrByte : ipArray) {
            int addr = -1;
            try {
                addr = Integer.parseInt(addrByte);
            }
            catch (Exception ex) {
                return false;
            }

            if (addr < 0 || addr > 255) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Accepts a "::" short form, containing "::" once, without further checks. Otherwise the
     * subnet needs exactly seven hex groups, each from 0 to ffff, because the eighth group comes
     * from the start and end boxes.
     */
    private boolean validIp6Subnet(String ipTxt) {
    	String[] ipCols = ipTxt.split("\\:\\:");
    	String[] ipArray = ipTxt.split("\\:");
    	// More than one "::" makes the split yield three or more parts, which is rejected.
    	if (ipCols.length > 2) {
    		return false;
    	}
    	if (ipCols.length == 2) {
    		// uses "::" shorthand
    		return true;
    	}
    	// For example "fe80:0:0:0:0:0:1" has seven groups and passes, while a full eight-group
    	// address fails.
    	if (ipArray.length != 7) {
    		return false;
    	}
    	
    	 // check each group to see if it converts to a hex value
        for (String addrByte : ipArray) {
            int addr = -1;
            try {
                addr = Integer.parseInt(addrByte,16);
            }
            catch (Exception ex) {
                return false;
            }

            if (addr < 0 || addr > Integer.parseInt("ffff", 16)) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Accepts one hex group from 0 to ffff; "-1" parses but fails the lower bound and "10000"
     * fails the upper.
     */
    private boolean validIp6(String ipTxt) {
    		int addr = -1;
    		try {
    			addr = Integer.parseInt(ipTxt,16);  
    		}
    		catch (Exception ex) {
    			return false;
    		}
    		if (addr < 0 || addr > Integer.parseInt("ffff",16)) {
    			return false;
    		}
    	
    	return true;
    }

    /**
     * Returns the metadata of every row in the grid, including disabled known arrays.
     */
    public List<ArrayMetaData> getAllArrays() {        
        List<ArrayMetaData> retData = new ArrayList<ArrayMetaData>();

        for (DiscoveryTableData detail : arrayTable.getTableData()) {
            retData.add(detail.getDetails());
        }
        
        return retData;
    }
    
    /**
     * Only checked rows that are still enabled are returned, so known arrays are excluded even if
     * their box is checked.
     */
    public List<ArrayMetaData> getCheckedArrays() {
        List<ArrayMetaData> retData = new ArrayList<ArrayMetaData>();

        for (DiscoveryTableData detail : arrayTable.getCheckboxSelected()) {
            if (detail.isEnabled()) {
                retData.add(detail.getDetails());
            }
        }
        
        return retData;
    }
    
    /**
     * Same filter as getCheckedArrays, but stops at the first enabled checked row.
     */
    public boolean hasCheckedArrays() {
        for (DiscoveryTableData detail : arrayTable.getCheckboxSelected()) {
            if (detail.isEnabled()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Wraps each metadata entry in a row object; a null array produces an empty grid.
     */
    private void setDiscoveryData(ArrayMetaData[] details) {
        List<DiscoveryTableData> data = new ArrayList<DiscoveryTableData>();

        if (details != null) {
            for (ArrayMetaData detail : details) {
                DiscoveryTableData discoveryData = new DiscoveryTableData(detail);
                data.add(discoveryData);
            }
        }
        
        setDiscoveryData(data);
    }
    
    /**
     * Clears rows and old selections before loading, then marks and styles known arrays with
     * updateRows.
     */
    private void setDiscoveryData(List<DiscoveryTableData> data) {
        arrayTable.clearRows();
        
        // Clear out the old selections.
        arrayTable.clearSelection();
        
        arrayTable.refresh();
        
        arrayTable.setTableData(data);
        
        updateRows();
    }
    
    /**
     * Marks each row whose array is in knownArrays as known and disabled, then applies the gray
     * italic style.
     */
    private void updateRows() {
        // Go through the discovery table and set the disabled rows.
        List<DiscoveryTableData> tableData =  arrayTable.getTableData();
        
        for (DiscoveryTableData data : tableData) {
            if (isArrayKnown(data, knownArrays)) {
                data.enabled = false;
                data.known = true;
            }
        }
        
        disableRows();
    }
    
    /**
     * Restyling is deferred by a 1 ms timer so it runs after the sort event has been handled, on
     * the rows in their new order.
     */
    private void disableRowsAfterSort() {
        Timer t = new Timer() {
            @Override
            public void run() {
                disableRows();
            }
        };
        
        t.schedule(1);
    }
    
    /**
     * For each known row, clears any selection and styles every cell but the checkbox column gray
     * and italic. Grid cells are found by the same row index as the table data.
     */
    private void disableRows() {
        GridView<DiscoveryTableData> grid = arrayTable.getGrid().getView();
        List<DiscoveryTableData> selectedList = arrayTable.getSelectedItems();
        
        for (int i = 0; i < arrayTable.getRowCount(); i++) {
            DiscoveryTableData rowData = arrayTable.getRowData(i);
            if (rowData.isKnown()) {
                if (selectedList != null && selectedList.contains(rowData)) {
                    arrayTable.clearSelection(rowData);
                }
                
                for (int j = 0; j < arrayTable.getColumnCount(); j++) {
                    Element cellElement = grid.getCell(i, j);
                    if (j != 0) {
                        DOM.setStyleAttribute((com.google.gwt.user.client.Element)cellElement.getFirstChildElement(), "color", "gray");
                        DOM.setStyleAttribute((com.google.gwt.user.client.Element)cellElement.getFirstChildElement(), "fontStyle", "italic");
                    }
                }
            }
        }
    }
    
    /**
     * A row already marked known returns at once. Otherwise its WWN is compared with each known
     * array's WWN by equals.
     */
    private boolean isArrayKnown(DiscoveryTableData rowData, ArrayMetaData[] knownArraysData) {
        String newArrayWwn = rowData.getDetails().getArrayWwn();
        if (rowData.isKnown()) {
            return true;
        }
        
        for (ArrayMetaData data : knownArraysData) {
            if (data.getArrayWwn().equals(newArrayWwn)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Turns each status image into an HTML string once, so the cell renderer can append it as a
     * constant.
     */
    private void initIcons() {
        ImageResource ires = resources.status_array_needsattn();
        AbstractImagePrototype iconProto = AbstractImagePrototype.create(ires);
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
    }
    
    /**
     * Puts Discover back into the button cell that Cancel may hold and disables Cancel. Discover's
     * state is recomputed from the IPv4 boxes; in IPv6 mode initIpPanel re-checks with
     * handleIp6Change afterwards.
     */
    private void initButtons() {
        handleIpChange();
        btnCancel.setEnabled(false);
        if (ipv6Rb.getValue()) {
        	ipPanel2.setWidget(1, 3, btnDiscover);
        }
        else {
        ipPanel.setWidget(1, 2, btnDiscover);
        }
    }
    
    /**
     * Fires a DiscoverArrayClickEvent on this widget's own event bus.
     */
    protected void fireChangeEvent() {
        eventBus.fireEvent(new DiscoverArrayClickEvent());
    }

    /**
     * One grid row: the array metadata plus flags that the outer class sets directly. updateRows
     * sets enabled false and known true together.
     */
    private static class DiscoveryTableData
    {
        private boolean enabled = true;
        private boolean known = false;
        
        private final ArrayMetaData arrayData;
        
        public DiscoveryTableData(ArrayMetaData data)
        {
            arrayData = data;
        }
        
        public ArrayMetaData getDetails()
        {
            return arrayData;
        }

        private boolean isEnabled()
        {
            return enabled;
        }
        
        private boolean isKnown() {
            return known;
        }
    }

    /**
     * Registers the handler straight on the grid's selection model, so it gets every selection
     * change, including rows that validateSelection then deselects.
     */
    public HandlerRegistration addDiscoverArrayClickHandler(SelectionChangedHandler<DiscoveryTableData> handler) {
        return arrayTable.getGrid().getSelectionModel().addSelectionChangedHandler(handler);
    }
    
    /**
     * Refreshing the known list makes the new array's row disabled.
     */
    public void successfulAdd() {
        getKnownArrays();   // This will end up disabling the new array.
    }
    
    public void failedAdd() {
        getKnownArrays();
    }
    
    /**
     * Each add method replaces the earlier callback, so only one runnable per event is kept.
     */
    public void addSuccessfulDiscoveryCallback(Runnable runnable) {
        discoveryCallback = runnable;
    }
    
    public void addStartDiscoveryCallback(Runnable runnable) {
        startDiscoveryCallback = runnable;
    }

    @Override
    public int setTabOrder() {
        return setTabOrder(1);
    }

    /**
     * Numbers the nine controls in a fixed order from startTabIndex, whichever address panel is
     * visible.
     */
    @Override
    public int setTabOrder(int startTabIndex)
    {
    	int index = startTabIndex;
    	ipv4Rb.setTabIndex(index++);
    	ipv6Rb.setTabIndex(index++);
    	ipStart.setTabIndex(index++);
    	ipEnd.setTabIndex(index++);
    	subnet.setTabIndex(index++);
    	ip6Start.setTabIndex(index++);
    	ip6End.setTabIndex(index++);
        btnDiscover.setTabIndex(index++);
        btnCancel.setTabIndex(index++);
    
        // Returns how many indexes were used: 9, so a start of 1 uses indexes 1 to 9.
        return index - startTabIndex;
    }

   public void addArrayClickHandler(Runnable onArrayClick) {
        onArrayClickCallback = onArrayClick;
    }
    
    private void onArraySelection() {
        if (onArrayClickCallback != null) {
            onArrayClickCallback.run();
        }
    }

    
    /**
     * Selecting a disabled (known) row is undone at once, so known arrays cannot stay selected.
     */
    private void validateSelection(SelectionEvent<DiscoveryTableData> event) {
        DiscoveryTableData data = event.getSelectedItem();
        
        if (!data.isEnabled()) {
            arrayTable.clearSelection(data);
        }
    }

    /**
     * Runs after the failure path has reset the table and buttons and before the boxes are enabled
     * again.
     */
    public void addFailedDiscoveryCallback(Runnable runnable) {
        failedDiscoveryCallback = runnable;
        
    }
}
