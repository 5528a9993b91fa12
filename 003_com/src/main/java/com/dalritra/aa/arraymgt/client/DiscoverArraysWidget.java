/*
 * Lets the user enter a start and end IPv4 address, asks the asynchronous array service to
 * discover storage arrays in that range, and lists the results in a sortable grid with a checkbox
 * on each row. A successful discovery rebuilds the panel and table, loads the results, and marks
 * any row whose WWN matches an already managed array as known: unchecked, disabled and grayed by
 * editing the row's cell markup after each refresh and after each sort. The master checkbox header
 * and the row checkboxes keep each other in step, and every checkbox change fires a
 * DiscoverArrayClickEvent on the widget's own event bus. Callers can register runnables for the
 * start, success and failure of a discovery, and successfulAdd or failedAdd reloads the list of
 * managed arrays.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.TableCellElement;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionModel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.DiscoverArrayData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.dalritra.devicemgt.model.ArrayMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main widget for the Discover Wizard
 */
public class DiscoverArraysWidget extends Composite {
	/**
	 * Declared before the column array because instance initializers run in textual order and the
	 * column titles read these messages.
	 */
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	
	/**
	 * Shared by every instance; supplies the wait indicator and the client UUID sent with discover
	 * and cancel requests.
	 */
	private static ArrayMgtUIMediator uim = ArrayMgtUIMediator.getInstance();
	
	/**
	 * Left unset here and created by getCheckboxHeader, which the column array initializer calls
	 * before the constructor body runs.
	 */
	private CheckboxCellHeader checkboxHeader;
	
	/**
	 * Column 0 is the checkbox column and has no comparator, so initTable attaches sorting from
	 * index 1 on; the widths add up to 100% (5 + 20 + 11 + 18 + 18 + 28).
	 */
	DataGridTableWidget.ColInfo columns[] = {
			new DataGridTableWidget.ColInfo("5%", new Column<DiscoveryTableData, Boolean>(new DiscoveryCheckboxCell(false, true)){
				@Override
				public Boolean getValue(DiscoveryTableData info) {
				    return info.checked;
				}
			}, getCheckboxHeader()),
			new DataGridTableWidget.ColInfo(resource.DiscoverArraysWidget_1(), "20%", new TextColumn<DiscoveryTableData>() {
						@Override
						public String getValue(DiscoveryTableData info) {
							return info.getDetails().getArrayName();
						}
					}, new Comparator<DiscoveryTableData>() {
						@Override
						public int compare(DiscoveryTableData arg0, DiscoveryTableData arg1) {
						    // Natural String order, which is case-sensitive; a null array name
						    // would throw here.
						    return arg0.getDetails().getArrayName().compareTo(arg1.getDetails().getArrayName());
						}

					}),
			
			new DataGridTableWidget.ColInfo(resource.DiscoverArraysWidget_3(), "11%", new Column<DiscoveryTableData, SafeHtml>(new SafeHtmlCell()) {
				@Override
				public SafeHtml getValue(DiscoveryTableData info) {
					// The icon HTML fields are filled by initIcons in the constructor; this runs
					// only at render time, so they are already set.
					SafeHtmlBuilder builder = new SafeHtmlBuilder();
					String statusIcon;
					// Only two states are drawn: the needs-attention icon when the flag is set,
					// and the optimal icon otherwise.
					if( info.getDetails().isNeedsAttention() ) {
						statusIcon = icon_StatusArrayNeedsAttn_Html;
					}
					else {
						statusIcon = icon_StatusArrayOptimal_Html;
					}
					builder.appendHtmlConstant( statusIcon );
					
			        return builder.toSafeHtml();
				}
			}, new Comparator<DiscoveryTableData>() {
				@Override
				public int compare(DiscoveryTableData arg0, DiscoveryTableData arg1) {
					// Maps the flag to 0 or 1, so an ascending sort puts optimal rows (0) before
					// needs-attention rows (1); the difference is always -1, 0 or 1.
					int attn0 = arg0.getDetails().isNeedsAttention() ? 1 : 0;
					int attn1 = arg1.getDetails().isNeedsAttention() ? 1 : 0;
					return attn0 - attn1;
				}
			}),
			
			new DataGridTableWidget.ColInfo(resource.DiscoverArraysWidget_5(), "18%", new TextColumn<DiscoveryTableData>() {
				@Override
				public String getValue(DiscoveryTableData info) {
					// First controller address, or "---" when the array reports no URLs.
					return getUrl( info.getDetails().getUrls(), 0);
				}
			}, new Comparator<DiscoveryTableData>() {
				@Override
				public int compare(DiscoveryTableData arg0, DiscoveryTableData arg1) {
					// Compares the strings produced by getControllerIpForCompare for the first URL
					// of each row.
					String url0 = getControllerIpForCompare( getUrl( arg0.getDetails().getUrls(), 0));
					String url1 = getControllerIpForCompare( getUrl( arg1.getDetails().getUrls(), 0));
					return url0.compareTo( url1 );
				}
			}),
			
			new DataGridTableWidget.ColInfo(resource.DiscoverArraysWidget_7(), "18%", new TextColumn<DiscoveryTableData>() {
				@Override
				public String getValue(DiscoveryTableData info) {
					// Second controller address; an array with only one URL shows "---" here.
					return getUrl( info.getDetails().getUrls(), 1);
				}
			}, new Comparator<DiscoveryTableData>() {
				@Override
				public int compare(DiscoveryTableData arg0, DiscoveryTableData arg1) {
					// Same comparison as the first controller column, using the URL at index 1.
					String url0 = getControllerIpForCompare( getUrl( arg0.getDetails().getUrls(), 1));
					String url1 = getControllerIpForCompare( getUrl( arg1.getDetails().getUrls(), 1));
					return url0.compareTo( url1 );
				}
			}),
			
			new DataGridTableWidget.ColInfo(resource.DiscoverArraysWidget_9(), "28%", new TextColumn<DiscoveryTableData>() {
						@Override
						public String getValue(DiscoveryTableData info) {
							return info.getDetails().getArrayWwn();
						}
					}, new Comparator<DiscoveryTableData>() {
						@Override
						public int compare(DiscoveryTableData arg0, DiscoveryTableData arg1) {
						    // Exact, case-sensitive WWN comparison, matching the equality test
						    // isArrayKnown uses to find managed arrays.
						    return arg0.getDetails().getArrayWwn().compareTo(arg1.getDetails().getArrayWwn());
						}

					}) };


	ArrayStatusTableCallback callback;

	/**
	 * Replaced by a new instance in handleDiscover, and the new one has no selection model,
	 * checkbox updater or sort handler until initTable runs again.
	 */
	DataGridTableWidget<DiscoveryTableData> arrayTable = new DataGridTableWidget<DiscoveryTableData>(columns);

	/**
	 * Reused across table replacements; initTable binds it to whichever table is current.
	 */
	final SelectionModel<DiscoveryTableData> tableSelectionModel = new MultiSelectionModel<DiscoveryTableData>();

	/**
	 * HTML markup strings built once in initIcons and inserted by the status column.
	 */
	String icon_StatusArrayNeedsAttn_Html;
	String icon_StatusArrayNotSupported_Html;
	String icon_StatusArrayOffline_Html;
	String icon_StatusArrayOptimal_Html;
	Resources resources = Resources.INSTANCE;

	/**
	 * GWT.create builds the client proxy; every call is asynchronous and reports back through an
	 * AsyncCallback.
	 */
	private final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);
	
	/**
	 * Sized in EM units, so the north sizes 3.5 and 1.25 in initPanel are em heights.
	 */
	private DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);

	// Event bus
	SimpleEventBus eventBus = new SimpleEventBus();
	
	// Array Discovery related UI elements
	private TextBox ipStart = new RestrictedTextBox.IP4TextBox();
	private TextBox ipEnd = new RestrictedTextBox.IP4TextBox();
	
	/**
	 * Its enabled state follows handleIpChange, so it stays disabled until both boxes hold
	 * well-formed addresses.
	 */
	private Button btnDiscover = new Button( resource.DiscoverArraysWidget_11() );
	/**
	 * Enabled only while a discovery request is outstanding: handleDiscover turns it on and
	 * initButtons turns it off.
	 */
	private Button btnCancel = new Button( resource.DiscoverArraysWidget_19());
	
	/** Discovered Arrays to be added */
	private ArrayMetaData[] discoveredArrays;
	/** Arrays that are already in the system */
	private ArrayMetaData[] knownArrays;
	/**
	 * Runs after a successful result has been loaded into the table.
	 */
	private Runnable discoveryCallback;
	/**
	 * Runs right after the discovery request is sent, before any result arrives.
	 */
	private Runnable startDiscoveryCallback;
	/**
	 * Runs after a failed discovery has reset the table handlers and buttons.
	 */
	private Runnable failedDiscoveryCallback;
	/**
	 * Constructor
	 */
	public DiscoverArraysWidget() {
		
		// Composite needs its wrapped widget before it is used; mainPanel stays empty until
		// initPanel fills it.
		initWidget( mainPanel );
		
		// Icons come first so the status column has markup to emit once rows render.
		initIcons();
		initTable();

		// Also calls initButtons, which leaves discover disabled while both boxes are empty and
		// leaves cancel disabled.
		initPanel();
		
		
		// The buttons and text boxes are fields, so these handlers survive every panel rebuild;
		// initPanel re-adds the same widgets to a new FlexTable.
		this.btnDiscover.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleDiscover();
			}
		});
		
		this.btnCancel.addClickHandler( new ClickHandler() {
			@Override
			public void onClick( ClickEvent event ) {
				
				handleCancelDiscover();
				
			}
		});
		
		// Each key release in either box re-checks both addresses to update the discover button.
		this.ipEnd.addKeyUpHandler( new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				handleIpChange();
			}
		});
		
		this.ipStart.addKeyUpHandler( new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				handleIpChange();
			}
		});
	}
	
	/**
	 * Builds the input row and the table into mainPanel; called from the constructor and again
	 * from handleDiscover after mainPanel is cleared and a new table is created.
	 */
	private void initPanel() {
		
	    FlexTable discoverPanel = new FlexTable();
		
		Label lblIpStart = new Label( resource.DiscoverArraysWidget_12() );
		lblIpStart.setDirectionEstimator(false);
		// Grid layout: labels in row 0, the two address boxes in row 1, and the discover and
		// cancel buttons in columns 2 and 3 of row 1.
		discoverPanel.setWidget( 0, 0, lblIpStart );
		
		Label lblIpEnd = new Label( resource.DiscoverArraysWidget_13() );
		discoverPanel.setWidget( 0, 1, lblIpEnd );
		discoverPanel.setWidget( 1, 0, ipStart  );
		discoverPanel.setWidget( 1, 1, ipEnd );
		
		discoverPanel.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT);
		discoverPanel.getCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		// Run on every rebuild so the button states match the current text and no stale cancel
		// stays enabled.
		initButtons();
		discoverPanel.setWidget( 1, 2, btnDiscover  );
		discoverPanel.setWidget( 1, 3, btnCancel  );
		
		discoverPanel.getCellFormatter().setHorizontalAlignment(1, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		discoverPanel.getCellFormatter().setHorizontalAlignment(1, 3, HasHorizontalAlignment.ALIGN_RIGHT);
		discoverPanel.setWidth( "65%" );
		
		// Container for the input row
		HorizontalPanel outer = new HorizontalPanel();
		outer.add( discoverPanel );
		// North areas are stacked top to bottom in the order they are added; the table added last
		// takes the remaining center space.
		mainPanel.addNorth( outer, 3.5);
		
		mainPanel.addNorth( new Label( resource.DiscoverArraysWidget_15() ) , 1.25 );
		// Starting size only; resizeComponents replaces the height once the widget is attached or
		// the window resizes.
		arrayTable.setSize("98%", "12em");
		arrayTable.addStyleName("bordered-gray");
		mainPanel.add( arrayTable );

		// A DockLayoutPanel has no size of its own, and DiscoverPanel sizes itself from this
		// widget's offset size; the height leaves room for DiscoverPanel's expanded settings.
		mainPanel.setSize( "58em", "36em" );
		


		// Fires on detach as well as attach, so the table height is recomputed both times.
		addAttachHandler( new AttachEvent.Handler () {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
					resizeComponents();
			}
			
		});
		
		Window.addResizeHandler( new ResizeHandler() {
			public void onResize(ResizeEvent event) {
				resizeComponents();
			}
		});
	
	}
	
	/**
	 * Updates the table's visible range and height from the panel size.
	 * 
	 */
	public void resizeComponents() {
		
		// Offset sizes are measured from the rendered DOM, so they read 0 while the widget is not
		// displayed.
		int panelHeight = mainPanel.getOffsetHeight();
		int panelWidth = mainPanel.getOffsetWidth();
		int windowWidth = Window.getClientWidth();
		int windowHeight = Window.getClientHeight();

		// With 5 rows, end is 4 and the range passed is (0, 4); with zero or one row the visible
		// range is left as it is.
		final int end = arrayTable.getRowCount() - 1;
		
		if( end > 0 ) {
			arrayTable.setVisibleRange(0, end );
		}

		System.out.println( "Before DiscoverWidget size: " + panelWidth + "x"
				+ panelHeight
				+ "  TableSize:"
				+ arrayTable.getOffsetWidth() + "x" + arrayTable.getOffsetHeight()
				+ "  Window Size: " + windowWidth + "x" + windowHeight );

		// Table height is 90% of the panel's measured height; a 400 px panel gives a table of
		// about 360 px.
		arrayTable.setHeight( panelHeight * 0.90 + "px" );

		System.out.println( "After DiscoverWidget  TableSize:"
				+ arrayTable.getOffsetWidth() + "x" + arrayTable.getOffsetHeight());
	
	}
	
	/**
	 * Binds the selection model, checkbox updater and sort handler to the current arrayTable; it
	 * has to run again after each table replacement, which the discovery callbacks do.
	 */
	private void initTable() {
		arrayTable.setSelectionModel(tableSelectionModel, DefaultSelectionEventManager.<DiscoveryTableData> createDefaultManager());

		// The cast relies on column 0 of columns being the Boolean checkbox column.
		Column<DiscoveryTableData, Boolean> cbColumn = (Column<DiscoveryTableData, Boolean>) arrayTable.getTable().getColumn(0);
		cbColumn.setFieldUpdater(new FieldUpdater<DiscoveryTableData, Boolean>() {
			@Override
			public void update(int index, DiscoveryTableData object, Boolean value) {
				// Writes the row flag first so notifyAllOrNoneNeedsChecked sees the new state when
				// it recomputes the master checkbox, then listeners are told.
				object.checked = value;
				notifyAllOrNoneNeedsChecked();
				fireChangeEvent();
			}
		});
		
		arrayTable.setEmptyData();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ColumnListHandler<DiscoveryTableData> columnSortHandler = new  ColumnListHandler<DiscoveryTableData>( arrayTable );

		// Starts at 1 to skip the checkbox column; the bound is the table's column count, which
		// comes from the same six-entry columns array.
		for( int i = 1; i < arrayTable.getColumnCount(); i++ ) {
			DataGridTableWidget.ColInfo<DiscoveryTableData> colInfo = columns[i];
			columnSortHandler.setComparator( colInfo.getColumn(), colInfo.getComparator() );
		}
		
		// Reset disable rows if new data:
		// Only need to reset after sort because table sort also resets cells
		Runnable sortCallback = new Runnable() {
			@Override
			public void run() {
				disableRowsAfterSort();
			}
		};
		
		// The handler runs the callback only after it has sorted a column that has a comparator.
		columnSortHandler.setCallback(sortCallback);
		
		arrayTable.getTable().addColumnSortHandler( columnSortHandler );

	}
	
	
	/**
	 * Shows a wait message and asks the service to stop discovery for this client's UUID; success
	 * and failure both hide the wait and reset handlers and buttons in the same way.
	 */
	private void handleCancelDiscover() {
        
		AsyncCallback<Void> callback = new AsyncCallback<Void>() {

			@Override
			public void onFailure( Throwable caught ) {
				uim.turnOffWait();
				
				initTable();
				initButtons();
			}

			@Override
			public void onSuccess( Void result ) {
		        uim.turnOffWait();
				
				initTable();
				initButtons();
			}
		};
		
		uim.turnOnWait( resource.DiscoverArraysWidget_22() );
		
		service.cancelDiscoverArrays( uim.getClientUuid(), callback );
	}


	/**
	 * Validates both boxes, orders the pair, rebuilds the panel with an empty table, then sends
	 * the request; results are loaded only in the callback.
	 */
	private void handleDiscover() {
		
	
		// True means invalid input, and validateAddresses has already shown the error dialog.
		boolean error = validateAddresses();
		
		if( error)  {
			return;
		}
		String ipStartStr = this.ipStart.getText();
		String ipEndStr = this.ipEnd.getText();
		
		// Reorder if necessary
		if( !validIpStartEnd( ipStartStr, ipEndStr ) ) {
			String ipStartStrTmp = ipStartStr;
			ipStartStr = ipEndStr;
			ipEndStr = ipStartStrTmp;
		}
		
		AsyncCallback<DiscoverArrayData> callback = new AsyncCallback<DiscoverArrayData>() {

			// On failure the table built below stays empty, but its selection, checkbox and sort
			// handlers are reattached, the buttons are reset and the failure callback runs.
			@Override
			public void onFailure( Throwable caught ) {
				initTable();
				initButtons();
				if( failedDiscoveryCallback != null ) {
					failedDiscoveryCallback.run();
				}
			}

			@Override
			public void onSuccess( DiscoverArrayData result ) {
				
				initTable();
				initButtons();
				
				// knownArrays is assigned before setDiscoveryData because updateRows reads it to
				// mark managed arrays; with rows present and knownArrays still null, isArrayKnown
				// would throw.
				discoveredArrays = result.getDiscoveredArrays();
				knownArrays = result.getKnownArrays();

				// Each new row takes the master checkbox's current state before managed arrays are
				// unchecked.
				setDiscoveryData( discoveredArrays );
				if( discoveryCallback != null ) {
					discoveryCallback.run();
				}
			}

		};

		// Clear page and reset
		mainPanel.clear();
		// The old table and its rows are dropped; checked state from an earlier discovery is lost.
		arrayTable = new DataGridTableWidget<DiscoveryTableData>(columns);
		initPanel();
		// Must follow initPanel, whose initButtons call disables cancel.
		this.btnCancel.setEnabled( true );
		this.btnDiscover.setEnabled( false );
		
		this.service.discoverArrays( uim.getClientUuid(), ipStartStr, ipEndStr, callback );
	
		// Runs as soon as the request is sent, so listeners see the start before either callback.
		if ( startDiscoveryCallback != null ) {
				startDiscoveryCallback.run();
		}
	}
	
	
	/**
	 * Get list of arrays already managed by the system. Store internally.
	 */
	private void getKnownArrays() {
		
		// This local mediator comes from UIMediator.getInstance, not from the static
		// ArrayMgtUIMediator field, and the callback below uses it.
		UIMediator uim = UIMediator.getInstance();
		AsyncCallback<List<StorageDeviceTreeData>> callback = new AsyncCallback<List<StorageDeviceTreeData>>() {
			@Override
			public void onFailure(Throwable caught) {
				// On failure knownArrays keeps its previous contents.
				uim.turnOffWait();
			}

			@Override
			public void onSuccess(List<StorageDeviceTreeData> result) {
				uim.turnOffWait();
				
				List<ArrayMetaData> resultData = new ArrayList<ArrayMetaData>();
				
				for( StorageDeviceTreeData treeData : result ) {
					resultData.add( treeData.getMetaData() );
				}
				
				// Replaces the whole list of managed arrays with the metadata of every device the
				// service returned.
				knownArrays = resultData.toArray( new ArrayMetaData[ resultData.size() ]);
				// Re-marks rows against the new list; rows already known stay known because
				// isArrayKnown checks the flag first.
				refreshTable();
				notifyAllOrNoneNeedsChecked();
			}
		};
		uim.turnOnWait( resource.DiscoverArraysWidget_21() );
		this.service.getAllDevices( callback );
	}
	
	/**
	 * Enables discover only when both boxes hold four dot-separated numbers from 0 to 255; full
	 * validation with error dialogs happens in validateAddresses.
	 */
	private void handleIpChange() {
        String ipStartTxt = this.ipStart.getText();
        String ipEndTxt = this.ipEnd.getText();

        // simple validation to determine if to enable the discover button
        this.btnDiscover.setEnabled( !ipStartTxt.isEmpty() && validIp( ipStartTxt ) && !ipEndTxt.isEmpty() && validIp( ipEndTxt ) );
        
	}

	/**
	 * Returns the URL at pos, or the "---" placeholder when the list is too short; a one-entry
	 * list asked for pos 1 gives "---". The list must not be null.
	 */
	private String getUrl( List<String> urls, int pos ) {
		String ip = "---";
		
		if( urls.size() > pos ) {
			return urls.get( pos );
		}
		
		return ip;
	}
	
	
	/**
	 * This method is used to determine if both the start and end addresses have 
	 * been entered properly.  If they have not, an error is displayed.
	 * 
	 * @return True if addresses not valid
	 */
	private boolean validateAddresses(){
		// Only one dialog is shown: empty fields are checked first, and the format check runs only
		// when both boxes have text.
		boolean error = false;
		String ipStartTxt = this.ipStart.getText();
		String ipEndTxt = this.ipEnd.getText();
		
		String errorDlgTitle = resource.DiscoverArraysWidget_23();
		
		// check if both start and end fields are populated
		if ( ipStartTxt.isEmpty() || ipEndTxt.isEmpty()) {
			error = true;
			ErrorDialog.showError( errorDlgTitle, resource.DiscoverArraysWidget_24()+
					resource.DiscoverArraysWidget_25(), null);
		}
		else {
			// check if ip starts and end are valid ip addresses
			if ( !validIp(ipStartTxt ) || !validIp(ipEndTxt) ){
				error = true;
				ErrorDialog.showError(errorDlgTitle, resource.DiscoverArraysWidget_26()+
						resource.DiscoverArraysWidget_27(), null);
			}
		}

		return error;
	}
	
	/**
	 * This method is used to determine if the start ip address is less than the ip end address
	 * 
	 * @param ipStartTxt start ip address
	 * @param ipEndTxt end ip address
	 * @return True if the start ip is less than the end ip
	 */
	private boolean validIpStartEnd(String ipStartTxt, String ipEndTxt ) {
		// Strict comparison, so equal addresses return false.
		long start = convertIp( ipStartTxt );
		long end = convertIp ( ipEndTxt );
		
		return start < end;
	}
	
	
	/**
	 * This method is used to get the actual ip address as a number
	 * 
	 * @param ip IP address to convert to number
	 * @return Long value of the IP address
	 */
	private long convertIp ( String ip ) {
		String[] ipArray = ip.split( "\\." ); 
		long num = 0;
		int power;
		
		for (int i=0; i<ipArray.length; i++)
		{
		   power = 3-i;
	       try
	       {
	          // Math.pow returns a double, so each term is computed in double and the compound
	          // assignment casts the sum back to long.
	          num += ((Integer.parseInt(ipArray[i])%256 * Math.pow(256,power)));
	       }
	       catch( Exception ex ) {
	    	   // A part that does not parse stops the loop, and the value summed so far is
	    	   // returned.
	    	   break; 
	       }
	   }
	   return num;
	}

	/**
	 * This method is used to determine if the passed in string is a properly formated IP address
	 * @param ipTxt String to check as IP address
	 * @return True if the string is a valid IP address, otherwise false
	 */
	private boolean validIp( String ipTxt ) {
		// Requires exactly four parts, each parsing as an integer from 0 to 255.
		String[] ipArray = ipTxt.split( "\\." );
		if( ipArray.length != 4 ) {
			return false;
		}
		int addr = -1;
		for( String addrByte : ipArray ) {
			addr = -1;
			try {
				addr = Integer.parseInt( addrByte );
			}
			catch( Exception ex ) {
				return false;
			}
			if( addr < 0 || addr > 255 ) {
				return false;
			}
		}
		return true;
	}
	
	private String getControllerIpForCompare( String ip ) {
		try {
			Long ipConv = convertIp( ip );
			return ipConv.toString();
		}
		catch( NumberFormatException e ) {
			return ip;
		}
	}
	
    /**
     * Returns the metadata of every row in table order, including rows marked as known.
     */
    public List<ArrayMetaData> getAllArrays() {
        
        List<ArrayMetaData> retData = new ArrayList<ArrayMetaData>();
        
        List<DiscoveryTableData> tableData = arrayTable.getTableData();
        
        for( DiscoveryTableData detail :  tableData ) {
            retData.add( detail.getDetails() );
        }
        
        return retData;
    }
	
    
    /**
     * Only rows that are enabled and checked count; known rows are disabled, so they never appear
     * here.
     */
    public List<ArrayMetaData> getCheckedArrays() {
	    
	    List<ArrayMetaData> retData = new ArrayList<ArrayMetaData>();
	    
	    List<DiscoveryTableData> tableData = arrayTable.getTableData();
        
	    for( DiscoveryTableData detail : tableData ) {
	        if( detail.isEnabled() && detail.isChecked() ) {
	            retData.add( detail.getDetails() );
	        }
	    }
	    
	    return retData;
	}
	
    /**
     * Same test as getCheckedArrays, but it stops at the first match.
     */
    public boolean hasCheckedArrays() {
        
 		List<ArrayMetaData> retData = new ArrayList<ArrayMetaData>();
        
        List<DiscoveryTableData> tableData = arrayTable.getTableData();
        
        for( DiscoveryTableData detail : tableData ) {
	        if( detail.isChecked() && detail.isEnabled() ) {
                return true;
            }
        }
        
        return false;
        
    }
    
    /**
	 * Set Discovery data
	 *
	 *	@param details to add to table
	 */
	private void setDiscoveryData( ArrayMetaData[] details ) {
		// Wraps each discovered array in a new row that starts with the master checkbox's current
		// state.
		List<DiscoveryTableData> data = new ArrayList<DiscoveryTableData>();
				
		for( ArrayMetaData detail : details ) {
			DiscoveryTableData discoveryData = new DiscoveryTableData( detail );
			discoveryData.checked = getCheckboxHeader().isChecked();
			data.add( discoveryData );
		}
		
		setDiscoveryData( data );
	}

	/**
	 * Display the data in widget
	 */
	private void setDiscoveryData( List<DiscoveryTableData> data) {
		// Loads the rows, then applies the known-array marking and the row graying.
		arrayTable.setTableData( data );
		updateRows();
	}
	
	/**
	 * Marks rows matching knownArrays as known, unchecked and disabled, stores the rows back,
	 * refreshes, and grays them in the DOM. knownArrays must be set whenever the table has rows.
	 */
	private void updateRows() {
		arrayTable.refresh();
		List<DiscoveryTableData> tableData = arrayTable.getTableData();
		for (DiscoveryTableData data : tableData) {
			if (isArrayKnown(data, knownArrays)) {
				data.enabled = false;
				data.checked = false;
				data.known = true;
			}
		}
		arrayTable.setTableData(tableData);
		arrayTable.refresh();
		disableRows();
	}
	
	private void disableRowsAfterSort() {
		// Deferred for 5 ms so the DOM edits run after the grid has redrawn the sorted rows; done
		// at once, the redraw would replace the edited markup.
		Timer t = new Timer(){
		   @Override
		   public void run(){
			   disableRows();
		   }
		};
		t.schedule(5);
	}
	/**
	 * Edits the rendered markup directly, so any later redraw removes the graying and the disabled
	 * checkbox until this runs again.
	 */
	private void disableRows() {
		DataGrid<DiscoveryTableData> grid = arrayTable.getTable();
		for (int i = 0; i < arrayTable.getRowCount(); i++) {
			DiscoveryTableData rowData = arrayTable.getRowData(i);
			if (rowData.isKnown()) {
				TableRowElement row = grid.getRowElement(i);
				NodeList<TableCellElement> cellList = row.getCells();
				for (int j = 0; j < cellList.getLength(); j++) {
					TableCellElement elem = cellList.getItem(j);
					String cellStr = elem.getInnerHTML();
					// In a cell whose markup contains "checkbox", " disabled" is inserted right
					// after the first occurrence (8 is the length of "checkbox") and the quote
					// that closes it, if any. Other cells have their first child element grayed
					// and italicized.
					int index = cellStr.indexOf("checkbox");
					if (index > -1) {
						StringBuffer strBuf = new StringBuffer(cellStr);
						// For markup such as type="checkbox" tabindex="-1", the character after
						// "checkbox" is a quote, so the text becomes type="checkbox" disabled
						// tabindex="-1".
						strBuf.insert(index + 8 + (cellStr.charAt(index + 8) == '"' ? 1 : 0), " disabled");
						elem.setInnerHTML(strBuf.toString());
					} else { // Else style it manually
						// Inline color and font style on the cell's first child element; the cell
						// must have a child element for this to work.
						com.google.gwt.user.client.Element e = (Element) elem.getFirstChildElement();
						DOM.setStyleAttribute(e, "color", "gray");
						DOM.setStyleAttribute(e, "fontStyle", "italic");
					}
				}
			}
		}
	}

	/**
	 * Check if a Array address is known in the system.
	 * @param rowData
	 * @param knownArraysData
	 */
	private boolean isArrayKnown(DiscoveryTableData rowData, ArrayMetaData[] knownArraysData) {
		
		// Known rows are matched by exact WWN equality; knownArraysData must not be null.
		String newArrayWwn = rowData.getDetails().getArrayWwn();
		
		// A row marked once stays known even if a later list of managed arrays no longer contains
		// its WWN.
		if (rowData.isKnown()) {
			return true;
		}

		for ( ArrayMetaData data : knownArraysData ) {
			if( data.getArrayWwn().equals( newArrayWwn ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Init Icons needed for Array Status
	 */
	private void initIcons() {
		// Each image resource becomes an HTML string once, and the status column inserts it as
		// constant HTML on every render; the needs-attention and optimal icons are the ones it
		// uses.
		ImageResource ires = this.resources.status_array_needsattn();
		AbstractImagePrototype iconProto = AbstractImagePrototype.create( ires );
    	this.icon_StatusArrayNeedsAttn_Html = iconProto.getHTML();
    	
		ires = this.resources.status_array_notsupported();
		iconProto = AbstractImagePrototype.create( ires );
    	this.icon_StatusArrayNotSupported_Html = iconProto.getHTML();
    	
		ires = this.resources.status_array_offline();
		iconProto = AbstractImagePrototype.create( ires );
    	this.icon_StatusArrayOffline_Html = iconProto.getHTML();
    	
		ires = this.resources.status_array_optimal();
		iconProto = AbstractImagePrototype.create( ires );
    	this.icon_StatusArrayOptimal_Html = iconProto.getHTML();
	}
	
	/**
	 * Discover follows the current address text and cancel is turned off; used after panel builds
	 * and after each discovery or cancel result.
	 */
	private void initButtons() {
		
		handleIpChange();
		this.btnCancel.setEnabled( false );
	}

	/**
	 * Sets checkbox of cells displayed and cells not displayed.
	 * 
	 * @param checked
	 */
	private void setCheckedForAllRows( boolean checked ) {
		// Refreshing first marks known rows as disabled, so the loop below leaves them unchecked.
		refreshTable();
		List<DiscoveryTableData> tableData = arrayTable.getTableData();
		for( DiscoveryTableData data : tableData ) {
			if (data.isEnabled()) {
				data.checked = checked;
			}
		}
		// Reloading the list redraws the new checkbox states and reapplies the row graying.
		setDiscoveryData(tableData);
	}


	
	private void refreshTable() {
		updateRows();
	}
	
	/**
	 * Set the Master checkbox when all or none of the rows are selected.
	 */
	private void notifyAllOrNoneNeedsChecked() {
		// With three enabled rows and two checked, allSelected ends false and the header is
		// unchecked; with no enabled rows, allDisabled stays true and the header is unchecked as
		// well.
		refreshTable();
		boolean allSelected = true;
		boolean allDisabled = true;
		
		List<DiscoveryTableData> arrayTableData = arrayTable.getTableData();
		
		for (DiscoveryTableData tableData : arrayTableData) {
			if (tableData.isEnabled()) {
				allSelected &= tableData.isChecked();
				allDisabled = false;
			}
		}
		
		boolean shouldBeSelected = allSelected && !allDisabled;
		
		// The table is reset only when the header state actually changes: the selection is cleared
		// and the rows are reloaded from the list read above.
		if (getCheckboxHeader().isChecked() != shouldBeSelected) {
			getCheckboxHeader().setChecked(shouldBeSelected);
			arrayTable.clearSelection();
			
			arrayTable.setEmptyData();
			arrayTable.refresh();
			setDiscoveryData(arrayTableData);
		}	
	}

	  /**
	   * Returns the header that renders the master checkbox, creating it on first use.
	   */
	  private CheckboxCellHeader getCheckboxHeader() {
	    if( this.checkboxHeader == null ) {
	    	this.checkboxHeader = new CheckboxCellHeader();
	    }
	    return this.checkboxHeader;
	  }
	  
	  /**
	   * Delivered to handlers registered through addDiscoverArrayClickHandler on this widget's
	   * private bus.
	   */
	  protected void fireChangeEvent() {
		  eventBus.fireEvent(new DiscoverArrayClickEvent());
	  }

	/**
	 * Inner class, so its updater can reach the outer widget; the CheckboxCell arguments mean it
	 * depends on selection and does not handle selection itself.
	 */
	public class CheckboxCellHeader extends Header<Boolean> {
		private boolean checked = false;

		public CheckboxCellHeader() {
			super(new CheckboxCell( true, false) );
			setUpdater( new ValueUpdater<Boolean>() {
				@Override
				public void update( Boolean value ) {
					// Stores the clicked value, applies it to every enabled row, then notifies
					// listeners.
					setChecked( value );
					setCheckedForAllRows( value );
					fireChangeEvent();
				}
			});
		}
		public void setChecked( boolean check ) {
			this.checked = check;
		}

		/**
		 * @return the Value
		 */
		@Override
		public Boolean getValue() {
			return checked;
		}

		public boolean isChecked() {
			return checked;
		}
	}
	
	/**
	 * Row model wrapping one discovered array; the outer class reads and writes the private flags
	 * directly. updateRows sets known together with enabled false and checked false.
	 */
	private class DiscoveryTableData {
		private boolean checked = false;
		private boolean enabled = true;
		private boolean known = false;

		private final ArrayMetaData arrayData;

		public DiscoveryTableData(ArrayMetaData data) {
			this.arrayData = data;
		}

		public ArrayMetaData getDetails() {
			return arrayData;
		}

		private boolean isChecked() {
			return checked;
		}

		private boolean isEnabled() {
			return enabled;
		}

		private boolean isKnown() {
			return known;
		}
	}
	
	/**
	 * The returned registration lets the caller remove the handler later.
	 */
	public HandlerRegistration addDiscoverArrayClickHandler( DiscoverArrayClickHandler handler ) {
		  return eventBus.addHandler( DiscoverArrayClickEvent.TYPE, handler);
	}
  
	/**
	 * Reloads the managed arrays so rows that were just added turn known and disabled.
	 */
	public void successfulAdd() {
		getKnownArrays();
	}
	
	/**
	 * Also reloads the managed arrays, since some arrays may have been added before the failure.
	 */
	public void failedAdd() {
		getKnownArrays();
	}
	
	/**
	 * Sorts the widget's table data in place with the comparator registered for the clicked
	 * column, then runs the callback so known rows are grayed again.
	 */
	public static class ColumnListHandler<T> implements ColumnSortEvent.Handler {

	    private final Map<Column<?, ?>, Comparator<T>> comparators = new HashMap<Column<?, ?>, Comparator<T>>();
		private Runnable sortCallback;
		private DataGridTableWidget<DiscoveryTableData> arrayTable;
		
		public ColumnListHandler( DataGridTableWidget<DiscoveryTableData> arrayTable ) {
			this.arrayTable = arrayTable;
		}
		
		public void setCallback(Runnable callback) {
			this.sortCallback = callback;
		}

	    @Override
	    public void onColumnSort(ColumnSortEvent event) {
	      Column<?, ?> column = event.getColumn();
	      if (column == null) {
	        return;
	      }
	      Comparator<T> comparator = comparators.get(column);
	      // Unchecked cast: the comparators are registered for DiscoveryTableData, the row type
	      // this list holds.
	      List<T> list = (List<T>) (List<?>) arrayTable.getTableData();
	      
	      // Columns without a comparator, such as the checkbox column, return here without running
	      // the callback.
	      if (comparator == null) {
	        return;
	      }

	      if (event.isSortAscending()) {
	        Collections.sort(list, comparator);
	      } else {
	        Collections.sort(list, new Comparator<T>() {
	              @Override
	          public int compare(T o1, T o2) {
	            // Descending order negates the comparator; the status comparator's 1 becomes -1,
	            // so needs-attention rows come first.
	            return -comparator.compare(o1, o2);
	          }
	        });
	      }

		if (sortCallback != null) {
			sortCallback.run();
		}
	    }

	    /**
	     * Keyed by the column object itself, so the column passed here must be the same instance
	     * the sort event reports.
	     */
	    public void setComparator(Column<T, ?> column, Comparator<T> comparator) {
	      comparators.put(column, comparator);
	    }
	  }

	/**
	 * Only one runnable of each kind is held, and each add method replaces the earlier one.
	 */
	public void addSuccessfulDiscoveryCallback(Runnable runnable) {
		discoveryCallback = runnable;
	}
	
	public void addStartDiscoveryCallback(Runnable runnable) {
		startDiscoveryCallback = runnable;
	}

	public void addFailedDiscoveryCallback(Runnable runnable) {
		failedDiscoveryCallback = runnable;
	}
	  
}
