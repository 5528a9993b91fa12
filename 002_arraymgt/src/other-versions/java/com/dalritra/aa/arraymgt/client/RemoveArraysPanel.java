/*
 * Builds a dialog panel that lists storage arrays in a sortable multi-select table and reports the
 * user's OK or Cancel choice through a DialogCallback. Subclasses supply the texts, the
 * next-button label, the back action and the concrete table. The constructor calls these overrides
 * while it builds the layout, so they run before any subclass fields are initialized. Selecting at
 * least one row enables OK, and callers read the chosen rows through getCheckedArrays. Layout
 * sizing is deferred through a timer.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.Utility;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha.ColInfo;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.ReadOnlyValueProvider;
import com.dalritra.aa.gwt.common.ui.util.GUIMods;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.sencha.gxt.core.client.ValueProvider;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent.SelectionChangedHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class RemoveArraysPanel extends Composite  {

    /**
     * Declared above the columns array and the buttons so that their initializers, and subclass
     * overrides called from them, can already read message strings.
     */
    protected final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
    
    
    // array table columns
    ColInfo  columns[] = new ColInfo[] {
            new ColInfo(resource.RemoveArraysPanel_3(),
                    new ReadOnlyValueProvider<StorageDeviceTreeData, String>() {
                @Override
                public String getValue(StorageDeviceTreeData object) {
                    return object.getName();
                }
            }, 
                    // Comparator for String
                    new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            // Case-insensitive ordering, so "array1" and "Array1" compare as equal
                            // and "b" sorts after "A".
                            return o1.compareToIgnoreCase(o2);
                        }
                    }),
                    new ColInfo(resource.RemoveArraysPanel_4(), new ValueProvider<StorageDeviceTreeData, DeviceMetaStatus>() {

                        @Override
                        public DeviceMetaStatus getValue(StorageDeviceTreeData info) {
                            return info.getStatus();
                        }

                        // Writes are discarded, so this column is read-only like the others.
                        @Override
                        public void setValue(StorageDeviceTreeData object, DeviceMetaStatus value) {
                        }

                        @Override
                        public String getPath() {
                            return "";
                        }


                    }    , 
                    new AbstractCell<DeviceMetaStatus>() 
                    {
                @Override
                public void render(Cell.Context context, DeviceMetaStatus info, SafeHtmlBuilder sb) {
                    SafeHtmlBuilder nsb = new SafeHtmlBuilder();
                    String statusIcon = null;

                    // Maps each status to an icon HTML string prepared by setupIcons. The
                    // constructor runs setupIcons before the table is refreshed, so these fields
                    // are filled before any render.
                    switch(info) {
                    case optimal : statusIcon = icon_StatusArrayOptimal_Html; break;
                    case notsupported : statusIcon = icon_StatusArrayNotSupported_Html; break;
                    case needsattn : statusIcon = icon_StatusArrayNeedsAttn_Html; break;
                    case offline: statusIcon = icon_StatusArrayOffline_Html; break;
                    // Any status not listed above falls back to the needs-attention icon, so the
                    // cell always has an image to show.
                    default :  statusIcon = icon_StatusArrayNeedsAttn_Html ; break;
                    }


                    // The icon markup is appended as constant HTML without escaping and centered
                    // in the cell.
                    sb.appendHtmlConstant("<CENTER>");
                    sb.appendHtmlConstant(statusIcon);
                    sb.appendHtmlConstant("</CENTER>");
                }
            }
            ),
                    new ColInfo(  resource.RemoveArraysPanel_6(),                     
                            new ReadOnlyValueProvider<StorageDeviceTreeData, String>() {
                        @Override
                        public String getValue(StorageDeviceTreeData object) {
                            // Shows the first URL from the array's metadata; the next column shows
                            // the one at index 1.
                            return Utility.getUrl(object.getMetaData().getUrls(), 0);
                        }
                    }

                            , 
                            // Comparator for String
                            new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    // Orders by the number derived by
                                    // Utility.getControllerIpForCompare, falling back to
                                    // case-sensitive string order when either value fails to parse
                                    // as a long. For example, if the helper yields "9" and "10",
                                    // numeric comparison puts 9 first, where plain string order
                                    // would put "10" first.
                                    int result = 0;
                                    try {
                                        Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(o1));
                                        Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(o2));
                                        result = ip0.compareTo(ip1);

                                    } catch (NumberFormatException nfe) {
                                        result = o1.compareTo(o2);
                                    }

                                    return result;
                                }
                            }
                            ),
                            new ColInfo( resource.RemoveArraysPanel_7(),                     
                                    new ReadOnlyValueProvider<StorageDeviceTreeData, String>() {
                                @Override
                                public String getValue(StorageDeviceTreeData object) {
                                    // Same as the previous column but for the URL at index 1; its
                                    // comparator below applies the identical numeric-then-text
                                    // rule.
                                    return Utility.getUrl(object.getMetaData().getUrls(), 1);
                                }
                            }

                                    , 
                                    // Comparator for String
                                    new Comparator<String>() {
                                        @Override
                                        public int compare(String o1, String o2) {
                                            int result = 0;
                                            try {
                                                Long ip0 = Long.parseLong(Utility.getControllerIpForCompare(o1));
                                                Long ip1 = Long.parseLong(Utility.getControllerIpForCompare(o2));
                                                result = ip0.compareTo(ip1);

                                            } catch (NumberFormatException nfe) {
                                                result = o1.compareTo(o2);
                                            }

                                            return result;
                                        }
                                    }
                                    )
                                    // end col
    };

    // DATA


    List<StorageDeviceTreeData> arrayList = new ArrayList<StorageDeviceTreeData>();
    
    /**
     * Remote service proxy for array data.
     */
    ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
    /**
     * Image bundle read by setupIcons to build the status icon HTML.
     */
    Resources resources = Resources.INSTANCE;

    /**
     * Icon markup filled by setupIcons and read by the status column's render cell; these stay
     * null until the constructor calls setupIcons.
     */
    String icon_StatusArrayNeedsAttn_Html;
    String icon_StatusArrayNotSupported_Html;
    String icon_StatusArrayOffline_Html;
    String icon_StatusArrayOptimal_Html;


    /**
     * Root widget. The constructor adds its rows in order: description, table description, table,
     * and the button bar.
     */
    FlexTable mainPanel =  new FlexTable();


    Button backButton   = new Button (resource.RemoveArraysPanel_1());
    Button cancelButton = new Button (resource.RemoveArraysPanel_0());
    /**
     * Runs during field initialization, before the subclass constructor body. The override may
     * therefore rely only on fields of this class declared above, such as resource.
     */
    Button okButton     = new Button (getNextButtonLabel());
    DataGridTableWidgetSencha<StorageDeviceTreeData> arrayTable;

    /**
     * When false, table selection changes leave the OK button's enabled state alone. The listener
     * reads this on each selection event, not at registration.
     */
    protected boolean handleTableSelection = true;

    abstract String getPanelDescription();
    abstract String getTableDescription();
    abstract String getPanelTitle();
    abstract String getNextButtonLabel();
    abstract void onBack();
    /**
     * Called once from the constructor to create the table over the shared columns; the result is
     * then configured for multi-selection.
     */
    abstract DataGridTableWidgetSencha<StorageDeviceTreeData> getTable();

    public RemoveArraysPanel(List<StorageDeviceTreeData> children) {
        // Registers the FlexTable as this composite's widget before anything is added to it.
        initWidget(mainPanel);

        // Must precede the table refresh below, since rendering the status column reads the icon
        // HTML that setupIcons stores.
        setupIcons();

        //-------------------------------------------------------

        arrayTable = getTable();
        // Multi-selection lets several arrays be chosen at once; getCheckedArrays returns all of
        // them.
        arrayTable.setMultiSelectionModel();

        arrayTable.setTableData(children);
        arrayTable.setWidth("50em");
        arrayTable.setHeight("24em");

        arrayTable.setBorders(true);
        arrayTable.setAutoFill(true);
        arrayTable.refresh();
        //-------------------------------------------------------



        int row  = 0;
        // description
        mainPanel.setWidget(row,  0, new HTML(getPanelDescription()));


        // table description
        mainPanel.setWidget(++row,  0, new HTML(getTableDescription()));

        // table
        mainPanel.setWidget(++row,  0, arrayTable);

        // buttons
        FlexTable buttons = new FlexTable();
        buttons.setCellSpacing(16);

        buttons.setWidget(0, 0, backButton);
        buttons.setWidget(0, 1, okButton);
        buttons.setWidget(0, 2, cancelButton);

        // The button bar takes the fourth row (index 3 after three increments) and is
        // right-aligned.
        mainPanel.setWidget(++row, 0, buttons);
        mainPanel.getFlexCellFormatter().setHorizontalAlignment
        (row, 0, HasHorizontalAlignment.ALIGN_RIGHT);


        backButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                onBack();

            } });

        okButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                onOk();

            } });


        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                onCancel();

            }
        });


        // OK starts disabled because nothing is selected yet. The handler below enables it only
        // while at least one row is selected; for example, selecting two rows and then deselecting
        // both disables it again.
        okButton.setEnabled(false);
        arrayTable.getGrid().getSelectionModel().addSelectionChangedHandler(new SelectionChangedHandler<StorageDeviceTreeData>() {
            @Override
            public void onSelectionChanged(SelectionChangedEvent<StorageDeviceTreeData> event) {
                if (handleTableSelection) {
                    if (arrayTable.getSelected().size() == 0) {
                        okButton.setEnabled(false);
                    } else {
                        okButton.setEnabled(true);
                    }
                }


            }
        });

        // Back stays hidden but enabled, so onBack is reached only if something makes the button
        // visible.
        backButton.setVisible(false);
        
        backButton.setEnabled(true);



        // Sizing runs later through the timer. If the panel is detached or hidden at that moment,
        // resizeComponents does nothing.
        doResize();

        GUIMods.get().applyChromeBottomRowHack(getTable().getElement());



    }   // end  panel constructor


    /**
     * Fires once per schedule and delegates to resizeComponents.
     */
    Timer resizeTimer = new Timer() {
        public void run() {
            resizeComponents();
        }
    };


    /**
     * Schedules a deferred resize of the components.
     */
    public void doResize() {
              // Rescheduling a pending GWT Timer cancels the earlier schedule, so several calls
              // within 150 ms produce a single resize.
              resizeTimer.schedule(150);

    }

    public void resizeComponents() {

        // Offset sizes are only meaningful for an attached, visible element. Otherwise the resize
        // is skipped, and this method does not retry it.
        if (mainPanel.isAttached() && mainPanel.isVisible()) {
            int baseHeight = mainPanel.getOffsetHeight();
            int baseWidth  = mainPanel.getOffsetWidth();
            int topHeight  = mainPanel.getOffsetHeight();
            int tableHeight = baseHeight - 25 - 60;
            int tableWidth  = baseWidth  - 10;

            if (tableHeight < 25)
                tableHeight = 25;

            // The table gets a fixed 800 by 384 pixel size; its columns are then auto-filled to
            // that width and the grid is redrawn.
            arrayTable.setSize("800px", "384px");
            arrayTable.setAutoFill(true);
            arrayTable.refresh();

        }
    }


    /**
     * Converts each status ImageResource into an HTML image string once; the render cell appends
     * these strings directly.
     */
    private void setupIcons() {
        ImageResource ires;
        AbstractImagePrototype iconProto;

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

    }



    // accessors
    public List<StorageDeviceTreeData> getCheckedArrays() {
        // Returns the rows currently selected in the table. The list is non-empty whenever OK is
        // enabled through the selection handler.
        return arrayTable.getSelected();
    }

    /**
     * Must be set through setCallback before OK or Cancel is clicked, since onOk and onCancel call
     * it directly.
     */
    DialogCallback callback;
    DialogCallback backBtnCallback;
    private void onOk() {
        callback.onOk();
    }

    private void onCancel() {
        callback.onCancel();
    }



    public void setCallback(DialogCallback run) {
        this.callback = run;
    }
    /**
     * Only stores the callback; the back button itself invokes onBack.
     */
    public void setBackCallback(DialogCallback run) {
        this.backBtnCallback =run;
    }


}
