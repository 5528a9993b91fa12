/*
 * Shows a dialog panel where the user picks storage arrays from a sortable, multi-select table,
 * with OK and Cancel buttons that forward to a DialogCallback. Subclasses supply the description
 * texts, the OK label and the concrete table widget; the constructor builds the table from the
 * shared column definitions, fills it with the given rows and lays everything out in four rows.
 * The OK button stays disabled until at least one row is selected, and the caller reads the chosen
 * rows through getCheckedArrays once the callback fires.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.Utility;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;
import com.dalritra.aa.gwt.common.ui.DialogCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

abstract public class RemoveArraysPanel extends Composite {
    /**
     * Must stay declared ahead of columns and the buttons, because field initializers run top to
     * bottom and those fields read their labels from it.
     */
    protected final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT.create(ArrayMgmtMessages.class);

	/**
	 * Four columns, each paired with the comparator the table uses to sort it: name, a centered
	 * status icon, the URL at index 0 and the URL at index 1. Subclasses hand this array to their
	 * table widget in getTable.
	 */
	DataGridTableWidget.ColInfo[] columns = {
    		new DataGridTableWidget.ColInfo(resource.RemoveArraysPanel_3(), new TextColumn<StorageDeviceTreeData>() {
				@Override
				public String getValue(StorageDeviceTreeData object) {
					return object.getName();
				}
			}, new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData o1, StorageDeviceTreeData o2) {
					// Plain String ordering, so it is case-sensitive: "B" sorts before "a".
					return o1.getName().compareTo(o2.getName());
				}
			}),
    		new DataGridTableWidget.ColInfo(resource.RemoveArraysPanel_4(), "10%", new Column<StorageDeviceTreeData, SafeHtml>(new SafeHtmlCell()) {
				@Override
				public SafeHtml getValue(StorageDeviceTreeData info) {
		            SafeHtmlBuilder b = new SafeHtmlBuilder();
		            String html = "";
		            // Any status not listed falls to the default case and gets the needs-attention
		            // icon, the same as needsattn.
		            switch(info.getStatus()) {
		            case optimal:
		            	html = icon_StatusArrayOptimal_Html;
		            	break;
		            case notsupported:
		            	html = icon_StatusArrayNotSupported_Html;
		            	break;
		            case needsattn:
		            	html = icon_StatusArrayNeedsAttn_Html;
		            	break;
		            case offline:
		            	html = icon_StatusArrayOffline_Html;
		            	break;
		            default:
		            	html = icon_StatusArrayNeedsAttn_Html;
		            	break;
		            }
	                // appendHtmlConstant inserts the icon markup unescaped; that markup comes from
	                // the image prototypes built in setupIcons.
	                b.appendHtmlConstant("<CENTER>");
		            b.appendHtmlConstant(html);
	                b.appendHtmlConstant("</CENTER>");
		            return b.toSafeHtml();
				}
			}, new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData o1, StorageDeviceTreeData o2) {
					int result = 0;
					// If either row is null, or the first row has no status, the result is -1;
					// otherwise the rows are ordered by the declaration order of the status enum
					// constants.
					if(o1 == null || o2 == null || o1.getStatus() == null) {
						result = -1;
					} else {
						result = o1.getStatus().compareTo(o2.getStatus());
					}
					return result;
				}

			}),
    		new DataGridTableWidget.ColInfo(resource.RemoveArraysPanel_6(), new TextColumn<StorageDeviceTreeData>() {

				@Override
				public String getValue(StorageDeviceTreeData object) {
					return Utility.getUrl(object.getMetaData().getUrls(), 0);
				}
			}, new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData o1, StorageDeviceTreeData o2) {
					int result = 0;
					// Gives -1 when either row or the first row's URL list is null; otherwise it
					// compares the index-0 URL strings lexicographically.
					if(o1 == null || o2 == null || o1.getMetaData().getUrls() == null) {
						result = -1;
					} else {
						String ip0 = Utility.getUrl(o1.getMetaData().getUrls(), 0);
						String ip1 = Utility.getUrl(o2.getMetaData().getUrls(), 0);
						result = ip0.compareTo(ip1);
					}
					return result;
				}
			}),
    		new DataGridTableWidget.ColInfo(resource.RemoveArraysPanel_7(), new TextColumn<StorageDeviceTreeData>() {
				@Override
				public String getValue(StorageDeviceTreeData object) {
					return Utility.getUrl(object.getMetaData().getUrls(), 1);
				}
			}, new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData o1, StorageDeviceTreeData o2) {
					int result = 0;
					if(o1 == null || o2 == null || o1.getMetaData().getUrls() == null) {
						result = -1;
					} else {
						String ip0 = Utility.getUrl(o1.getMetaData().getUrls(), 1);
						String ip1 = Utility.getUrl(o2.getMetaData().getUrls(), 1);
						result = ip0.compareTo(ip1);
					}
					return result;
				}
			}),
    };
	
	List<StorageDeviceTreeData> arrayList = new ArrayList<StorageDeviceTreeData>();

    ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT
    .create(ArrayDataService.class);
	Resources resources = Resources.INSTANCE; 

	String icon_StatusArrayNeedsAttn_Html;
	String icon_StatusArrayNotSupported_Html;
	String icon_StatusArrayOffline_Html;
	String icon_StatusArrayOptimal_Html;

	DialogCallback 								callback;
	FlexTable 									mainPanel = new FlexTable();
    Button 										cancelButton = new Button(resource.RemoveArraysPanel_0());
    /**
     * getNextButtonLabel runs during field initialization, before any subclass constructor body,
     * so an override can only use state that already exists at that point, such as the inherited
     * resource.
     */
    Button 										okButton = new Button(getNextButtonLabel());
    TextBox 									nameField = new TextBox();
    Label         								msgField;

    DataGridTableWidget<StorageDeviceTreeData>	arrayTable;
	
	public RemoveArraysPanel(List<StorageDeviceTreeData> children) {
		initWidget(mainPanel);

		// Fills the icon HTML fields before the table is created and given data, since the status
		// column reads them when it renders.
		setupIcons();
		// Subclass hook that is called from inside this constructor; at this point the columns
		// field is already set.
		arrayTable = getTable();
		arrayTable.setMultiSelectionModel();
		arrayTable.setTableData(children);
		arrayTable.setWidth("50em");
		arrayTable.setHeight("24em");

		// Layout rows: 0 is the panel description, 1 the table description, 2 the table and 3 the
		// buttons. After the last increment row is 3, which is the cell that gets right-aligned.
		int row = 0;
		mainPanel.setWidget(row, 0, new HTML(getPanelDescription()));
		mainPanel.setWidget(++row, 0, new HTML(getTableDescription()));
		mainPanel.setWidget(++row, 0, arrayTable);
		
        // Add "OK" and "Cancel" buttons at lower right
		FlexTable buttons = new FlexTable();
		buttons.setCellSpacing(16);
		buttons.setWidget(0, 0, okButton);
        buttons.setWidget(0, 1, cancelButton);

		mainPanel.setWidget(++row, 0, buttons);
        mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 0,
                HasHorizontalAlignment.ALIGN_RIGHT);

		okButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onOk();
			}
		});

		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});

		// The OK button is enabled only while at least one array is selected
		okButton.setEnabled(false);
		// Keeps OK in step with the selection. Checking one row enables it; clearing the last
		// selected row disables it again.
		arrayTable.getTable().getSelectionModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				if(arrayTable.getSelected().size() == 0) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}
		});
	}

	abstract String getPanelDescription();
	abstract String getTableDescription();
	abstract String getPanelTitle();
	abstract String getNextButtonLabel();
	abstract DataGridTableWidget<StorageDeviceTreeData> getTable();

	/**
	 * Turns each status image resource into an HTML string once and stores it in a field. The
	 * status column then reuses these strings for every row.
	 */
	private void setupIcons() {
		/*
		 * Icons
		 */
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
	 * Returns whatever the table currently has selected; callers read this after OK is pressed.
	 */
	public List<StorageDeviceTreeData> getCheckedArrays() {
		return arrayTable.getSelected();
	}
	

	/**
	 * setCallback must be called before the user clicks either button, because callback starts out
	 * null.
	 */
	private void onOk() {
		callback.onOk();
	}

	private void onCancel() {
		callback.onCancel();
	}

	public void setCallback(DialogCallback run) {
		callback = run;		
	}

}
