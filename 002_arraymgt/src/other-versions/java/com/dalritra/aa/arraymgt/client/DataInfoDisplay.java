/*
 * A detail pane that reacts to a TreePanel's events and replaces the content of a single layout
 * panel. Double-click selection and selection changes choose the view: a folder shows a sortable
 * multi-select table of its devices. A device shows a small info box, unless device display is
 * turned off, and anything else shows an "empty" label. folderDisplayed is shared with the
 * folder-name column, which resolves parent folder ids through it. folderContentsTable is non-null
 * only while a folder table is on screen, which is what getSelected relies on.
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

public class DataInfoDisplay extends ResizeComposite implements 
		SelectionHandler<TreeItem>, DCSelectionEventHandler<TreeItem>,
		ClickHandler , SelectionChangeEvent.Handler , PerspectiveSelectionEventHandler, PerspectiveClickEventHandler {
	
	/**
	 * Set before each folder table is built; the folder column's getValue looks up parent folder
	 * names under it.
	 */
	FolderTreeData folderDisplayed;
	private final ArrayMgmtMessages resource =   GWT.create(ArrayMgmtMessages.class);

	/**
	 * Attaching a source here registers for tree selection, double-click selection, perspective
	 * selection and perspective click events.
	 */
	public DataInfoDisplay (TreePanel tp, ArrayDataServiceAsync service) {
		selectionSource = tp;
		this.service = service;
		basePanel = new SimpleLayoutPanel();
		initWidget(basePanel);
		selectionSource.addTreeSelectionHandler(this);
		selectionSource.addTreeDCSelectionHandler(this);
		selectionSource.addPerspectiveSelectionHandler(this);
		selectionSource.addPerspectiveClickHandler(this);
		
	}

	/**
	 * With this constructor no events arrive until setSelectionSource is called.
	 */
	public DataInfoDisplay(ArrayDataServiceAsync service) {
		this.service = service;
		basePanel = new SimpleLayoutPanel();
		initWidget(basePanel);
	}
	
	public void setSelectionSource(TreePanel tp) {
		selectionSource = tp;
		selectionSource.addTreeSelectionHandler(this);
		selectionSource.addTreeDCSelectionHandler(this);
		selectionSource.addPerspectiveSelectionHandler(this);
		
	}

	@Override
	public void onSelection(SelectionEvent<TreeItem> event) {

			TreeItem item = event.getSelectedItem();
			TreeData data = (TreeData) item.getUserObject();
		
	}
		
	@Override
	public void onDCSelection(DCSelectionEvent<TreeItem> event) {
		
		TreeItem item = event.getSelectedItem();
		TreeData data = (TreeData) item.getUserObject();

		if (data instanceof FolderTreeData) {
			folderDisplayed = ((FolderTreeData) data);
			displayFolderTable(folderDisplayed);
		}
		else if ((data instanceof StorageDeviceTreeData) && allowDeviceDisplay)
			displayDevice((StorageDeviceTreeData) data);
		else
			displayEmpty();
	}
	
	@Override
	public void onClick(ClickEvent event) {
		

	}
	
	/**
	 * Rows are fixed: name in 0, first URL in 1, second URL in 2, status in 3. r advances even
	 * when a URL is missing, so a device with one URL leaves row 2 blank and still puts status in
	 * row 3.
	 */
	private void displayDevice(StorageDeviceTreeData data) {

		FlexTable display = new FlexTable();
		int r = 0;
		
		display.setWidget(r, 0,new HTML(resource.DataInfoDisplay_14()));
		// fromString escapes the text so names and URLs are not parsed as HTML.
		display.setWidget(r, 1, new HTML(SafeHtmlUtils.fromString(data.getName())));
		r++;
		if (data.getMetaData().getUrls().size() > 0) {
			display.setWidget(r, 0,new HTML(resource.DataInfoDisplay_15()));  
			display.setWidget(r, 1,new HTML(SafeHtmlUtils.fromString(data.getMetaData().getUrls().get(0))));
		}
		r++;
		if (data.getMetaData().getUrls().size() > 1) {
			display.setWidget(r, 0,new HTML(resource.DataInfoDisplay_16())); 
			display.setWidget(r, 1,new HTML(SafeHtmlUtils.fromString(data.getMetaData().getUrls().get(1))));
		}
		r++;
		display.setWidget(r, 0,new HTML(resource.DataInfoDisplay_17()));
	
		Image statusImage = new Image(getIconPath(data));
		
		display.setWidget(r, 1, new ImageLabel(statusImage, data.getStatus().toString()));
				
		TitledPanel titledPanel = new TitledPanel(resource.arrayInfoTitle());
		titledPanel.add(display);
		titledPanel.setWidth("20em");
		titledPanel.setHeight("5em");
		titledPanel.addStyleName("margin-16");
		HorizontalPanel hp = new HorizontalPanel();
		hp.add(titledPanel);
		basePanel.setWidget(hp);
		
		// Dropping the table makes getSelected return an empty list while a device is shown.
		folderContentsTable = null;
	}
	
	public void setAllowDeviceDisplay(boolean allow) {
		allowDeviceDisplay = allow;
	}
	
	/**
	 * Each column has a header message, a width, a cell renderer and a comparator used for
	 * sorting.
	 */
	CellTableWidget.ColInfo[] deviceTableColumns = {
		new CellTableWidget.ColInfo(resource.DataInfoDisplay_0(), 8,
				new TextColumn<StorageDeviceTreeData>() {
					@Override
					public String getValue(StorageDeviceTreeData dev) { 
							return dev.getName();
					}
				},
				new Comparator<StorageDeviceTreeData>() {
					public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2) {
						return dev1.getName().compareTo(dev2.getName());
					}
				}),

		new CellTableWidget.ColInfo(resource.DataInfoDisplay_1(),4,
				new Column<StorageDeviceTreeData, ImageResource>(new ImageResourceCell()) {
					@Override
					public ImageResource getValue(StorageDeviceTreeData dev) {
							ImageResource iconResource = getIconPath(dev);
							return iconResource;
						}
					},
				    new Comparator<StorageDeviceTreeData>() {
						public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2) {
							return dev1.getStatus().toString().compareTo(dev2.getStatus().toString());
						}
                }),	
		
		new CellTableWidget.ColInfo(resource.DataInfoDisplay_2(),8,
				new TextColumn<StorageDeviceTreeData>() {
					@Override
					public String getValue(StorageDeviceTreeData dev) {  
							String address;
							// A missing first URL shows as "--". The comparator uses the same
							// fallback, so sorting follows the displayed text.
							if (dev.getMetaData().getUrls().size()>0) {
								address =  dev.getMetaData().getUrls().get(0);
							}
							else
								address = "--";
							return address;
					}
				},
				new Comparator<StorageDeviceTreeData>() {
					public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2) {
						String address1;
						if (dev1.getMetaData().getUrls().size()>0) {
							address1 =  dev1.getMetaData().getUrls().get(0);
						}
						else
							address1 = "--";
						String address2;
						if (dev2.getMetaData().getUrls().size()>0) {
							address2 =  dev2.getMetaData().getUrls().get(0);
						}
						else
							address2 = "--";
						return address1.compareTo(address2);
					}
				}),

		new CellTableWidget.ColInfo(resource.DataInfoDisplay_6(),8,
				new TextColumn<StorageDeviceTreeData>() {
					@Override
					public String getValue(StorageDeviceTreeData dev) {  
							String address;
							if (dev.getMetaData().getUrls().size()>1) {
								address =  dev.getMetaData().getUrls().get(1);
							}
							else
								address = "--";
							return address;
					}
				},
				new Comparator<StorageDeviceTreeData>() {
					public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2) {
						String address1;
						if (dev1.getMetaData().getUrls().size()>1) {
							address1 =  dev1.getMetaData().getUrls().get(1);
						}
						else
							address1 = "--";
						String address2;
						if (dev2.getMetaData().getUrls().size()>1) {
							address2 =  dev2.getMetaData().getUrls().get(1);
						}
						else
							address2 = "--";
						return address1.compareTo(address2);
					}
				}),
		
		new CellTableWidget.ColInfo(resource.DataInfoDisplay_10(),8,
				new TextColumn<StorageDeviceTreeData>() {
					@Override
					public String getValue(StorageDeviceTreeData dev) {  
						
						// A null or "__root__" parent id shows the root label. An id not found
						// under folderDisplayed shows "--".
						String folderName = null;
						String parentFolderId = dev.getMetaData().getParentFolderId();
						if (parentFolderId != null && !parentFolderId.equals("__root__")) {
							FolderTreeData folder = folderDisplayed.findFolder(parentFolderId);
							if (folder != null)
								folderName = folder.getName();
							else
								folderName = "--";
						}
						else
							folderName = resource.DataInfoDisplay_11();
							
						return folderName;
					}
				},
				new Comparator<StorageDeviceTreeData>() {
					// Rows in this column are ordered by device name.
					public int compare(StorageDeviceTreeData dev1, StorageDeviceTreeData dev2) {
						return dev1.getName().compareTo(dev2.getName());
					}
				})
		};
	
	SimpleLayoutPanel basePanel;
	TreePanel selectionSource;
	ArrayDataServiceAsync service;
	boolean allowDeviceDisplay = true;
	CellTableWidget<StorageDeviceTreeData> folderContentsTable;
	
	/**
	 * A new table is built on every call, with multi-selection and this pane's drag-and-drop id.
	 * The title appends the device count, for example "(3)" for three devices.
	 */
	private void displayFolderTable(FolderTreeData folder) {
		
		
		List<StorageDeviceTreeData> folderDevices = folder.getStorageDevices();
		folderContentsTable = new CellTableWidget<StorageDeviceTreeData>(deviceTableColumns);
		folderContentsTable.setTableData(folderDevices);
		folderContentsTable.setWidth("100%");
		folderContentsTable.setHeight("100%");		
		folderContentsTable.setMultiSelectionModel();
		folderContentsTable.setDndId(getDndId());
		TitledPanel panel = new TitledPanel(resource.specificFolderTitle(folder.getName())+ " ("+folderDevices.size()+")");
		panel.add(folderContentsTable);
		basePanel.setWidget(panel);
		
	}
	
	private void displayEmpty() {
		
		Label l = new Label(resource.DataInfoDisplay_25());
		// Cleared so getSelected returns an empty list.
		folderContentsTable = null;
		basePanel.setWidget(l);
	}
	
	/**
	 * Starts from the optimal-array icon and replaces it when a resource named "status_" + tag +
	 * "_" + status name exists. For example, tag "x" and status OPTIMAL look up
	 * "status_x_OPTIMAL". A null tag or status, or no matching resource, keeps the default.
	 */
	private ImageResource getIconPath(TreeData value) {

		final Resources instance = Resources.INSTANCE;
		ImageResource res = instance.status_array_optimal();
		

		// look up a status icon named after the resource tag and status, if one exists
		if(value.getResourceTag() != null && value.getStatus() != null) {
			String resname = "status_"+value.getResourceTag() + "_"+value.getStatus().name();
			ResourcePrototype proto = instance.getResource(resname);
			if (proto != null)
				res = (ImageResource) proto;
		}
		return res;
	}
	
	public List<StorageDeviceTreeData> getSelected() {
		
		List<StorageDeviceTreeData> selected;
		// Without a folder table there is nothing to select, so a new empty list is returned.
		if (folderContentsTable != null) {
			selected = folderContentsTable.getSelected();
		}
		else {
			selected = new ArrayList<>();
		}
		return selected;
	}
	
	/*
	 * DRAG N' DROP STUFF 
	 */
	String dndId = "DataInfoDisplay"+new Date().getTime();
	public String getDndId() {
		return dndId;
	}

	@Override
	public void onSelectionChange(SelectionChangeEvent event) {
		// The source maps the event to tree data. A null result leaves the current view unchanged;
		// otherwise the same dispatch as double-click selection applies.
		TreeData data = (TreeData) selectionSource.getDataForChangeSelection(event);
		if (data != null) {
			if (data instanceof FolderTreeData) {
				folderDisplayed = ((FolderTreeData) data);
				displayFolderTable(folderDisplayed);
			}
			else if ((data instanceof StorageDeviceTreeData) && allowDeviceDisplay)
				displayDevice((StorageDeviceTreeData) data);
			else
				displayEmpty();
		}
	}
	@Override
	public void onSelection(PerspectiveSelectionEvent event) {	
	}
	@Override
	public void onClick(PerspectiveClickEvent event) {
	}
	
	
	
}
