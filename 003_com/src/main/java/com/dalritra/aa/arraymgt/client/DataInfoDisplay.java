/*
 * Fills one panel with the tree item the user picked. A folder becomes a sortable multi-select
 * table of its storage devices, an array becomes a small details card, and anything else becomes a
 * message. Double clicks and selection changes both lead to the same three display methods.
 * folderDisplayed records the last folder shown so the Folder column can resolve parent-folder
 * names, and folderContentsTable is non-null only while a folder table is showing, which is what
 * getSelected() depends on. Status icons are looked up by name in the image bundle, with the
 * optimal-array icon as the fallback.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ResourcePrototype;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.gwt.common.ui.CellTableWidget;
import com.dalritra.aa.gwt.common.ui.DCSelectionEvent;
import com.dalritra.aa.gwt.common.ui.DCSelectionEventHandler;
import com.dalritra.aa.gwt.common.ui.ImageLabel;
import com.dalritra.aa.gwt.common.ui.TitledPanel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Displays the folder or array selected in the tree panel.
 */
public class DataInfoDisplay extends ResizeComposite
	implements SelectionHandler<TreeItem>, DCSelectionEventHandler<TreeItem>, ClickHandler, SelectionChangeEvent.Handler, PerspectiveSelectionEventHandler, PerspectiveClickEventHandler {

	/**
	 * Set only when a folder is shown, and searched by the Folder column to turn parent-folder ids
	 * into names.
	 */
	FolderTreeData folderDisplayed; // folder currently displayed
	private final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
      .create(ArrayMgmtMessages.class);
	
	/**
	 * Five columns (name, status, first URL, second URL, folder), each with its width value and a
	 * comparator used for sorting.
	 */
	CellTableWidget.ColInfo deviceTableColumns[] = new CellTableWidget.ColInfo[] {
			// Name
			new CellTableWidget.ColInfo(resource.DataInfoDisplay_0(),  8, new TextColumn<StorageDeviceTreeData>(){

				@Override
				public String getValue(StorageDeviceTreeData dev) {

					return dev.getName();
				}
			},
			new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2 ) {

					return dev1.getName().compareTo(dev2.getName());
				}
				
			}),
			// Status
		     new CellTableWidget.ColInfo(resource.DataInfoDisplay_1(),  4, new Column<StorageDeviceTreeData, ImageResource>(new ImageResourceCell()){
				@Override
				public ImageResource getValue(StorageDeviceTreeData dev) {
					return getIconPath(dev);
				}
			},
			new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2 ) {
					// Status is sorted by its string form, not by its icon.
					return dev1.getStatus().toString().compareTo(dev2.getStatus().toString());
				}
				
			}),
			// IP1
		     new CellTableWidget.ColInfo(resource.DataInfoDisplay_2(),  8, new TextColumn<StorageDeviceTreeData>(){

				@Override
				public String getValue(StorageDeviceTreeData dev) {

					String address;
					// An array with no URLs shows "--", and the comparator below sorts that
					// placeholder as an ordinary string.
					if((dev.getMetaData().getUrls().size()) > 0){
						address = dev.getMetaData().getUrls().get(0);
						}
					else {
						address="--";
					}
					return address;
				}
			},
			new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2 ) {
					String address1;
					if((dev1.getMetaData().getUrls().size()) > 0){
						address1 = dev1.getMetaData().getUrls().get(0);
						}
					else {
						address1="--";
					}
					String address2;
					if((dev2.getMetaData().getUrls().size()) > 0){
						address2 = dev2.getMetaData().getUrls().get(0);
						}
					else {
						address2="--";
					}
					return address1.compareTo(address2);
				}
				
			}),
			// IP2
			new CellTableWidget.ColInfo(resource.DataInfoDisplay_6(),  8, new TextColumn<StorageDeviceTreeData>(){

				@Override
				public String getValue(StorageDeviceTreeData dev) {

					String address;
					// The second URL needs at least two entries, so an array with one URL shows
					// "--" here.
					if((dev.getMetaData().getUrls().size()) > 1){
						address = dev.getMetaData().getUrls().get(1);
						}
					else {
						address="--";
					}
					return address;
				}
			},
			new Comparator<StorageDeviceTreeData>() {

				@Override
				public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2 ) {
					String address1;
					if((dev1.getMetaData().getUrls().size()) > 1){
						address1 = dev1.getMetaData().getUrls().get(1);
						}
					else {
						address1="--";
					}
					String address2;
					if((dev2.getMetaData().getUrls().size()) > 1){
						address2 = dev2.getMetaData().getUrls().get(1);
						}
					else {
						address2="--";
					}
					return address1.compareTo(address2);
				}
				
			}),
			// Folder
		     new CellTableWidget.ColInfo(resource.DataInfoDisplay_10(),  8, new TextColumn<StorageDeviceTreeData>(){

				@Override
				public String getValue(StorageDeviceTreeData dev) {

					String folderName=null;
					
					// A null parent id or "__root__" yields the root-folder label; an id not found
					// under folderDisplayed yields "--".
					String parentFolderId = dev.getMetaData().getParentFolderId();
					// if valid folder id then look for its name
					if(parentFolderId != null && !parentFolderId.equals("__root__")){
						FolderTreeData folder = folderDisplayed.findFolder(parentFolderId);
						if(folder != null){
							folderName = folder.getName();
						}
						else
							folderName = "--";
					}
					// otherwise use the root folder label
					else 			
						folderName = resource.DataInfoDisplay_11();
					return folderName;
				}
			},
			new Comparator<StorageDeviceTreeData>() {

				// This column is sorted by device name, so its order does not follow the folder
				// names shown.
				@Override
				public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2 ) {

					return dev1.getName().compareTo(dev2.getName());
				}
				
			})
	};

	SimpleLayoutPanel basePanel;
	TreePanel selectionSource;
	ArrayDataServiceAsync service;
	boolean allowDeviceDisplay = true;
	/**
	 * Built again on every folder display and set to null by the device and empty views.
	 */
	CellTableWidget<StorageDeviceTreeData> folderContentsTable;
	
	/** Unique identifier for this table (used for drag and drop). */
	String dndId = "DataInfoDisplay" + new Date().getTime();

	/**
	 * Registers this display for tree selection, double-click, perspective selection and
	 * perspective click events from the tree panel.
	 */
	public DataInfoDisplay( TreePanel tp, ArrayDataServiceAsync service) {
		
		this.selectionSource = tp;
		this.service = service;

		this.basePanel = new SimpleLayoutPanel();
			
		initWidget(this.basePanel);
		
		tp.addTreeSelectionHandler(this);
		tp.addTreeDCSelectionHandler(this);
		tp.addPerspectiveSelectionHandler(this);
		tp.addPerspectiveClickHandler(this);

	}
	
	/**
	 * Leaves selectionSource unset until setSelectionSource() is called, and onSelectionChange()
	 * reads that field.
	 */
	public DataInfoDisplay(ArrayDataServiceAsync service) {
		this.service = service;
		this.basePanel = new SimpleLayoutPanel();
		
		initWidget(this.basePanel);
	}

	/**
	 * Registers three of the handlers the first constructor adds; the perspective-click handler is
	 * not added here.
	 */
	public void setSelectionSource(TreePanel tp) {
		this.selectionSource = tp;
 		tp.addTreeSelectionHandler(this);
		tp.addTreeDCSelectionHandler(this);
		tp.addPerspectiveSelectionHandler(this);
	}

	@Override
	public void onSelection(SelectionEvent<TreeItem> event) {
		
		// we ignore single clicks
		TreeItem item = event.getSelectedItem();
		TreeData data = (TreeData)item.getUserObject();
	}

	@Override
	public void onDCSelection(DCSelectionEvent<TreeItem> event) {
		
		// we respond only to double clicks
		TreeItem item = event.getSelectedItem();
		
		// A folder replaces folderDisplayed and shows its table; an array shows its card only when
		// allowDeviceDisplay is true; anything else, including an array while that flag is false,
		// shows the empty message.
		TreeData data = (TreeData)item.getUserObject();
		
		// at the folder level
		if ( data instanceof FolderTreeData) {
			this.folderDisplayed = (FolderTreeData)data;
			 displayFolderTable(folderDisplayed);
		// at the device level
		} else  if (data instanceof StorageDeviceTreeData && allowDeviceDisplay) {
			displayDevice((StorageDeviceTreeData)data);
		}else
			displayEmpty();
	}
	
	@Override
	public void onClick(ClickEvent event) {
	}

	/**
	 * Rows are fixed at 0 to 3, so status stays in row 3 and a missing URL leaves its row empty
	 * instead of moving status up.
	 */
	private void displayDevice(StorageDeviceTreeData data) {

		FlexTable display = new FlexTable();
		
		int r = 0;
		
		display.setWidget(r, 0, new HTML(resource.DataInfoDisplay_14()));
		display.setWidget(r, 1, new HTML(SafeHtmlUtils.fromString(data.getName())));
		
		r++;
		if((data.getMetaData().getUrls().size()) > 0) {
			display.setWidget(r, 0, new HTML(resource.DataInfoDisplay_15()));
			display.setWidget(r, 1, new HTML(SafeHtmlUtils.fromString(data.getMetaData().getUrls().get(0))));
		}
		
		r++;
		if((data.getMetaData().getUrls().size()) > 1) {
				display.setWidget(r, 0, new HTML(resource.DataInfoDisplay_16()));
				display.setWidget(r, 1, new HTML(SafeHtmlUtils.fromString(data.getMetaData().getUrls().get(1))));
		}

		r++;
		display.setWidget(r, 0, new HTML(resource.DataInfoDisplay_17()));
		Image statusImage = new Image(getIconPath(data));
		display.setWidget(r, 1, new ImageLabel(statusImage, data.getStatus().toString()));

		TitledPanel titledPanel = new TitledPanel( resource.arrayInfoTitle() );
		titledPanel.add( display );
		titledPanel.setWidth("20em");
		titledPanel.setHeight("5em");
		titledPanel.addStyleName("margin-16");

		HorizontalPanel hp = new HorizontalPanel();
		hp.add(titledPanel);

		this.basePanel.setWidget(hp);
		// Dropping the table makes getSelected() return an empty list while a device card is
		// showing.
		this.folderContentsTable = null;
	}

	public void setAllowDeviceDisplay(boolean allow) {
		this.allowDeviceDisplay  = allow;
	}

	private void displayFolderTable(FolderTreeData folder) {

		List<StorageDeviceTreeData> folderDevices = folder.getStorageDevices();
		
		// A new table per display, so earlier sorting and selection are not kept.
		this.folderContentsTable = new CellTableWidget<>(deviceTableColumns);
		
		this.folderContentsTable.setTableData(folderDevices);
		
		// This is in case you want the panel to take up all of the avail space
		this.folderContentsTable.setWidth("100%");
		this.folderContentsTable.setHeight("100%");
		this.folderContentsTable.setMultiSelectionModel();
		this.folderContentsTable.setDndId(this.getDndId());
	
		// The title shows the device count, for example a folder with 3 devices shows its title
		// followed by " (3)".
		TitledPanel panel = new TitledPanel( resource.specificFolderTitle(folder.getName()) + 
				" (" + folderDevices.size() + ")" );
		panel.add(this.folderContentsTable);

		this.basePanel.setWidget(panel);
	}
	
	/*
	 * Displayed if something other than a Folder or Array is selected
	 */
	private void displayEmpty() {
		
		Label l = new Label(resource.DataInfoDisplay_25());
		this.folderContentsTable = null;
		this.basePanel.setWidget(l);
	}

	private ImageResource getIconPath(TreeData value) {

		Resources instance = Resources.INSTANCE;

		// The fallback icon, used when the resource tag or status is missing or no image has the
		// built name.
		ImageResource res = instance.status_array_optimal();
				
		// return if status not yet set
		if(value.getResourceTag() == null || value.getStatus() == null)
			return res;
		
		// create a search string from the resource tag
		// and the status name
		String resname = "status_" + value.getResourceTag() +
				"_" + value.getStatus().name();
		
		ResourcePrototype proto = instance.getResource(resname);
				
		if ( proto != null ) {
			res = (ImageResource)proto;
		}

		return res;
	}

	/* 
	 * returns selected rows if there is a selection model on folderContents table 
	 * this will be the case only if the folder table is currently in context  
	 */
	public List<StorageDeviceTreeData> getSelected() {
		
		// Returns the multi-selection of the folder table, or a new empty list when no folder
		// table is showing.
		List<StorageDeviceTreeData> selected;
		
		// if have a folder table then get contents
		if (this.folderContentsTable != null) {

			selected = folderContentsTable.getSelected();
		}else
			selected = new ArrayList<>();
		
		return selected;
	}
	
	/**
	 * Return the table's id (used for drag and drop).
	 * @return the drag and drop id
	 */
	public String getDndId() {
		
		return this.dndId;
	}

	@Override
	public void onSelectionChange(SelectionChangeEvent event) {
		
		// The selection source resolves the event to tree data; a null result leaves the current
		// view as it is, otherwise it dispatches like a double click.
		TreeData data = this.selectionSource.getDataForChangeSelection(event);
		if(data != null){
			if ( data instanceof FolderTreeData) {
				this.folderDisplayed = (FolderTreeData)data;
				 displayFolderTable(folderDisplayed);
			// at the device level
			} else  if (data instanceof StorageDeviceTreeData && allowDeviceDisplay) {
				displayDevice((StorageDeviceTreeData)data);
			}else
				displayEmpty();
		}
	}
	
	@Override
	public void onSelection(PerspectiveSelectionEvent event) {

		event.getPerspectiveData();
	}
	
	@Override
	public void onClick(PerspectiveClickEvent event) {

		event.getPerspectiveData();
	}
	
}
