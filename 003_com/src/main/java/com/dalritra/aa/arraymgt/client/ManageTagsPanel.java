package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.PerspectiveTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.events.SMDeviceAddedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceChangedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMPerspectiveAddedEvent;
import com.dalritra.aa.arraymgt.events.SMPerspectiveChangedEvent;
import com.dalritra.aa.arraymgt.events.SMPerspectiveDeletedEvent;
import com.dalritra.aa.arraymgt.events.SMTagAddedEvent;
import com.dalritra.aa.arraymgt.events.SMTagChangedEvent;
import com.dalritra.aa.arraymgt.events.SMTagDeletedEvent;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.LabeledHDivider;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;
import com.dalritra.devicemgt.model.Rule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A UI panel that has the ability to manipulate the device tag information.
 * User can add and delete tags and values. If a tag is selected, the arrays
 * and perspectives that use the tag are listed in the lower part of the panel.
 * 
 */
public class ManageTagsPanel extends Composite {

	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	/**
	 * Instances of this class represent a device and the value associated the
	 * tag key that is currently selected.
	 */
	class AUse {

		/** device */
		public StorageDeviceTreeData device;
		/** value assigned to the tag key for this device */
		public String value;

		/**
		 * Create an instance of this record.
		 * 
		 * @param dev
		 *            device
		 * @param value
		 *            tag value
		 */
		public AUse(StorageDeviceTreeData dev, String value) {
			this.device = dev;
			this.value = value;
		}
	}

	/** column definitions for the list of arrays using the selected tag key */
	DataGridTableWidget.ColInfo[] arrayUseColumns = new DataGridTableWidget.ColInfo[] { //
	new DataGridTableWidget.ColInfo(resource.ManageTagsPanel_0(), 14, new TextColumn<AUse>() {
		@Override
		public String getValue(AUse entry) {
			return entry.device.getName();
		}
	}, new Comparator<AUse>() {
		@Override
		public int compare(AUse entry1, AUse entry2) {
			// Names sort case-sensitively by character code.
			return entry1.device.getName().compareTo(entry2.device.getName());
		}
	}), //
			new DataGridTableWidget.ColInfo(resource.ManageTagsPanel_1(), 12, new TextColumn<AUse>() {
				@Override
				public String getValue(AUse entry) {
					return entry.value;
				}
			}, new Comparator<AUse>() {
				@Override
				public int compare(AUse entry1, AUse entry2) {
					// Sorting by value requires both values to be non-null.
					return entry1.value.compareTo(entry2.value);
				}
			}) };

	/**
	 * Instances of this class represent a perspective and the rule using the
	 * selected tag key.
	 */
	class PUse {

		/** perspective */
		public PerspectiveTreeData perspective;
		/** rule using a value for the tag key */
		public Rule rule;

		/**
		 * Create an instance of this record.
		 * 
		 * @param p
		 *            perspective
		 * @param rule
		 *            rule using the tag key
		 */
		public PUse(PerspectiveTreeData p, Rule rule) {
			this.perspective = p;
			this.rule = rule;
		}
	}

	/** column definitions for the list of perspectives using the selected tag key */
	DataGridTableWidget.ColInfo[] perspectiveUseColumns = new DataGridTableWidget.ColInfo[] { //
	new DataGridTableWidget.ColInfo(resource.ManageTagsPanel_2(), 14, new TextColumn<PUse>() {
		@Override
		public String getValue(PUse entry) {
			return entry.perspective.getName();
		}
	}, new Comparator<PUse>() {
		@Override
		public int compare(PUse entry1, PUse entry2) {
			return entry1.perspective.getName().compareTo(entry2.perspective.getName());
		}
	}), //
			new DataGridTableWidget.ColInfo(resource.ManageTagsPanel_3(), 12, new TextColumn<PUse>() {
				@Override
				public String getValue(PUse entry) {
					return entry.rule.getValue();
				}
			}, new Comparator<PUse>() {
				@Override
				public int compare(PUse entry1, PUse entry2) {
					// Sorting by rule value requires each rule to return a non-null value.
					return entry1.rule.getValue().compareTo(entry2.rule.getValue());
				}
			}) };

	SMEventHandler smEventHandler = new SMEventHandler() {
		@Override
		public void configChange(SMEvent event) {
			handleEventChange(event);
		}
	};

	/** dialog to rename tag keys and values */
	EditStringDialog renameDialog;
	/** callback object */
	DialogCallback callback;

	/** resulting set of operations panel */
	DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);

	/** close button */
	Button closeButton = new Button(resource.ManageTagsPanel_4());
	/** save button */
	Button saveButton = new Button(resource.ManageTagsPanel_5());

	/** name of tag key to add */
	RestrictedTextBox tagKeyField;
	/** list box showing the current tag keys */
	ListBox tagKeyLBox;
	/** button to add a new tag key */
	Button addKeyButton = new Button(resource.ManageTagsPanel_7());
	/** button to rename an existing tag key */
	Button renameKeyButton = new Button(resource.ManageTagsPanel_8());
	/** button to delete an existing tag key */
	Button delKeyButton = new Button(resource.ManageTagsPanel_9());

	/** name of tag value to add */
	RestrictedTextBox tagValueField;
	/** list box showing the current set of values belonging to a tag key */
	ListBox tagValueLBox;
	/** button to add a new tag value */
	Button addValueButton = new Button(resource.ManageTagsPanel_7());
	/** button to rename an existing tag value */
	Button renameValueButton = new Button(resource.ManageTagsPanel_8());
	/** button to delete an existing tag value */
	Button delValueButton = new Button(resource.ManageTagsPanel_9());

	/** button to edit a perspective that uses the selected tag */
	Button editPerspectiveButton = new Button(resource.ManageTagsPanel_13());
	/** button to edit a device that has the selected tag */
	Button editArrayButton = new Button(resource.ManageTagsPanel_14());

	/** list of arrays that have the selected tag key and the value */
	DataGridTableWidget<AUse> arrayUseTable;
	/**
	 * list of perspectives and rules that are associated with the selected tag
	 * key
	 */
	DataGridTableWidget<PUse> perspectiveUseTable;

	/** label to list the currently selected tag key name */
	LabeledHDivider dividerSelectedLabel;

	/** rpc service used to retrieve array data */
	ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
	/**
	 * map of tag keys and list of values that are assigned to the tag keys
	 */
	Map<String, List<String>> tagSets = null;

	/** list of current perspectives in the system */
	List<PerspectiveTreeData> perspectives = null;

	/** list of all devices known by the system */
	List<StorageDeviceTreeData> devices = null;

	/** UI mediator class instance */
	ArrayMgtUIMediator uim;

	/** client ID */
	String clientUuid;
	private String buttonWidth = "7em";


	/**
	 * Create the panel.
	 */
	public ManageTagsPanel() {

		super();
		uim = ArrayMgtUIMediator.getInstance();
		clientUuid = uim.getClientUuid();

		tagType = null;
		tagValues = null;

		// Devices and perspectives load asynchronously and stay null until their replies arrive.
		// Until then, handleTagKeySelection skips the null list and leaves its table unchanged. A
		// failed load becomes an empty list, so later selections show no uses for that table
		// instead of skipping it.
		service.getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {
			@Override
			public void onFailure(Throwable caught) {
				devices = new ArrayList<StorageDeviceTreeData>();
			}

			@Override
			public void onSuccess(List<StorageDeviceTreeData> result) {
				devices = result;
			}
		});

		service.getPerspectives(new AsyncCallback<List<PerspectiveTreeData>>() {
			@Override
			public void onFailure(Throwable caught) {
				perspectives = new ArrayList<PerspectiveTreeData>();
			}

			@Override
			public void onSuccess(List<PerspectiveTreeData> result) {
				perspectives = result;
			}
		});

		// setupUI creates tagKeyLBox and tagValueLBox, which dataReceived fills. It runs before
		// getAllTags is issued, so the callback always finds them.
		setupUI();

		service.getAllTags(new AsyncCallback<Map<String, List<String>>>() {
			@Override
			public void onFailure(Throwable caught) {
				tagSets = new HashMap<String, List<String>>();
			}

			@Override
			public void onSuccess(Map<String, List<String>> data) {
				tagSets = data;
				dataReceived();
			}
		});

		uim.addSMEventHandler(new SMEventHandler() {
			@Override
			public void configChange(SMEvent event) {
				handleEventChange(event);
			}
		});
	}

	/** current tag type */
	String tagType;
	/** list of values for the tag type */
	List<String> tagValues;
	FlexTable contentPanel;
	SimpleLayoutPanel activePanel;

	private void setupUI() {
		// Composite needs initWidget before it is attached or sized. mainPanel becomes the widget
		// this composite wraps.
		initWidget(mainPanel);
		contentPanel = new FlexTable();

		LabeledHDivider tagEditAddDivider = new LabeledHDivider(resource.ManageTagsPanel_10());
		contentPanel.setWidget(0, 0, tagEditAddDivider);
		contentPanel.getFlexCellFormatter().setColSpan(0, 0, 2);
		contentPanel.getFlexCellFormatter().setWidth(0, 0, "100%");

		// key name text field
		tagKeyField = new RestrictedTextBox.UserLabelTextBox();
		tagKeyField.setWidth("18em");

		// tag key list box
		tagKeyLBox = new ListBox();
		tagKeyLBox.setWidth("100%");
		tagKeyLBox.setVisibleItemCount(8);
		tagKeyLBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				int idx = tagKeyLBox.getSelectedIndex();
				if (idx >= 0) {
					String key = tagKeyLBox.getItemText(idx);
					handleTagKeySelection(key);

					renameKeyButton.setEnabled(true);
					delKeyButton.setEnabled(true);
				} else {
					renameKeyButton.setEnabled(false);
					delKeyButton.setEnabled(false);
				}
			}
		});

		// add key button
		addKeyButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String newTagName = tagKeyField.getText().trim();
				// Surrounding whitespace is dropped, and a blank name is ignored whatever state
				// the add button is in.
				if (!newTagName.equals(""))
					handleTagKeyAdd(newTagName);
			}
		});

		// rename tag key button
		renameKeyButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final int index = tagKeyLBox.getSelectedIndex();
				if (index >= 0) {
					final String oldKey = tagKeyLBox.getItemText(index);
					renameDialog = new RenameDialog(resource.ManageTagsPanel_21(), oldKey, new DialogCallback() {
						@Override
						public void onOk() {
							String newKey = renameDialog.getString();
							// A blank or cancelled entry leaves the key unchanged and sends
							// nothing.
							if (newKey != null && !newKey.trim().equals(""))
								handleTagKeyRename(oldKey, newKey);
						}

						@Override
						public void onCancel() {
						}
					});
					renameDialog.show();
				}
			}
		});

		// delete tag key button
		delKeyButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				int idx = tagKeyLBox.getSelectedIndex();
				if (idx >= 0) {
					String key = tagKeyLBox.getItemText(idx);
					handleTagKeyDeletion(key);
				}
			}
		});

		tagKeyField.addKeyPressHandler(new KeyPressHandler() {

			@Override
			public void onKeyPress(KeyPressEvent event) {
				// Any key press enables the add button. Mouse-out re-evaluates the text and
				// disables it again when blank, and the click handler also rejects blank text.
				addKeyButton.setEnabled(true);
			}
		});

		tagKeyField.addMouseOutHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				if (tagKeyField.getText().trim().length() > 0)
					addKeyButton.setEnabled(true);
				else
					addKeyButton.setEnabled(false);

			}
		});

		// set all buttons properties
		addKeyButton.setWidth(buttonWidth);
		addKeyButton.setEnabled(false);
		delKeyButton.setWidth(buttonWidth);
		delKeyButton.setEnabled(false);
		renameKeyButton.setWidth(buttonWidth);
		renameKeyButton.setEnabled(false);

		VerticalPanel vp2 = new VerticalPanel();
		vp2.setSpacing(10);
		vp2.add(delKeyButton);
		vp2.add(renameKeyButton);

		FlexTable ft = new FlexTable();
		ft.setWidget(0, 0, new Label(resource.ManageTagsPanel_20()));
		ft.setWidget(1, 0, tagKeyField);
		ft.setWidget(1, 1, addKeyButton);
		ft.getCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_CENTER);
		ft.setWidget(2, 0, new Label(resource.ManageTagsPanel_22()));
		ft.setWidget(3, 0, tagKeyLBox);
		ft.setWidget(3, 1, vp2);

		contentPanel.setWidget(1, 0, ft);

		// value name text field
		tagValueField = new RestrictedTextBox.UserLabelTextBox();
		tagValueField.setWidth("18em");

		// tag value list box
		tagValueLBox = new ListBox();
		tagValueLBox.setWidth("100%");
		tagValueLBox.setVisibleItemCount(8);
		tagValueLBox.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The buttons follow a click rather than the change handler. getSelectedIndex
				// returns -1 when nothing is selected.
				boolean selected = tagValueLBox.getSelectedIndex() != -1;
				renameValueButton.setEnabled(selected);
				delValueButton.setEnabled(selected);
			}
		});
		tagValueLBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
			}
		});

		// add value button
		addValueButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				int kindex = tagKeyLBox.getSelectedIndex();
				String newValueName = tagValueField.getText().trim();
				// A value can only be added under a selected key.
				if (kindex >= 0 && !newValueName.equals("")) {
					String key = tagKeyLBox.getItemText(kindex);
					handleTagValueAdd(key, newValueName);
				}
			}
		});

		// rename value button
		renameValueButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				int kindex = tagKeyLBox.getSelectedIndex();
				int vindex = tagValueLBox.getSelectedIndex();
				if (kindex >= 0 && vindex >= 0) {
					final String key = tagKeyLBox.getItemText(kindex);
					final String oldValue = tagValueLBox.getItemText(vindex);
					renameDialog = new RenameDialog(resource.ManageTagsPanel_32(), oldValue, new DialogCallback() {
						@Override
						public void onOk() {
							String newValue = renameDialog.getString();
							if (newValue != null && !newValue.trim().equals(""))
								handleTagValueRename(key, oldValue, newValue);
						}

						@Override
						public void onCancel() {
						}
					});
					renameDialog.show();
				}
			}
		});

		// delete value button
		delValueButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				int kidx = tagKeyLBox.getSelectedIndex();
				int vidx = tagValueLBox.getSelectedIndex();
				if (kidx >= 0 && vidx >= 0) {
					String key = tagKeyLBox.getItemText(kidx);
					String value = tagValueLBox.getItemText(vidx);
					handleTagValueDeletion(key, value);
				}
			}
		});

		tagValueField.addKeyPressHandler(new KeyPressHandler() {

			@Override
			public void onKeyPress(KeyPressEvent event) {
				addValueButton.setEnabled(true);
			}
		});

		tagValueField.addMouseOutHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				if (tagValueField.getText().trim().length() > 0)
					addValueButton.setEnabled(true);
				else
					addValueButton.setEnabled(false);
			}
		});

		addValueButton.setWidth(buttonWidth);
		addValueButton.setEnabled(false);
		delValueButton.setWidth(buttonWidth);
		delValueButton.setEnabled(false);
		renameValueButton.setWidth(buttonWidth);
		renameValueButton.setEnabled(false);

		vp2 = new VerticalPanel();
		vp2.setSpacing(10);
		vp2.add(delValueButton);
		vp2.add(renameValueButton);

		ft = new FlexTable();
		ft.setWidget(0, 0, new Label(resource.ManageTagsPanel_31()));
		ft.setWidget(1, 0, tagValueField);
		ft.setWidget(1, 1, addValueButton);
		ft.getCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_CENTER);
		ft.setWidget(2, 0, new Label(resource.ManageTagsPanel_33()));
		ft.setWidget(3, 0, tagValueLBox);
		ft.setWidget(3, 1, vp2);

		contentPanel.setWidget(1, 1, ft);

		// An empty name fills the selected-key label until a key is chosen.
		dividerSelectedLabel = new LabeledHDivider(resource.ManageTagsPanel_39(""));
		contentPanel.setWidget(2, 0, dividerSelectedLabel);
		contentPanel.getFlexCellFormatter().setColSpan(2, 0, 2);
		contentPanel.getFlexCellFormatter().setWidth(2, 0, "100%");

		perspectiveUseTable = new DataGridTableWidget<PUse>(perspectiveUseColumns, 0.7);
		perspectiveUseTable.setSingleSelectionModel();
		perspectiveUseTable.setWidth("22em");
		perspectiveUseTable.setHeight("8em");
		perspectiveUseTable.addSelectionHandler(new SelectionChangeEvent.Handler() {
			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				editPerspectiveButton.setEnabled(perspectiveUseTable.hasSelected());
			}
		});
		editPerspectiveButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				List<PUse> lpuse = perspectiveUseTable.getSelected();
				// The table uses a single selection model, so only the first selected entry
				// matters.
				if (lpuse != null && lpuse.size() > 0 && lpuse.get(0) != null) {
					PUse puse = lpuse.get(0);
					PerspectiveTreeData p = puse.perspective;
					handleEditPerspective(p);
				}
			}
		});
		editPerspectiveButton.setEnabled(false);

		Label label = new Label(resource.ManageTagsPanel_46());
		VerticalPanel vp = new VerticalPanel();
		vp.setSpacing(4);
		vp.add(label);
		vp.add(perspectiveUseTable);
		vp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		vp.add(editPerspectiveButton);
		contentPanel.setWidget(3, 0, vp);

		arrayUseTable = new DataGridTableWidget<AUse>(arrayUseColumns, 0.7);
		arrayUseTable.setSingleSelectionModel();
		arrayUseTable.setWidth("22em");
		arrayUseTable.setHeight("8em");
		arrayUseTable.addSelectionHandler(new SelectionChangeEvent.Handler() {
			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				editArrayButton.setEnabled(arrayUseTable.hasSelected());
			}
		});
		editArrayButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				List<AUse> selections = arrayUseTable.getSelected();
				// The table uses a single selection model, so only the first selected entry
				// matters.
				if (selections != null && selections.size() > 0 && selections.get(0) != null) {
					AUse selected = selections.get(0);
					StorageDeviceTreeData dev = selected.device;
					handleEditDevice(dev);
				}
			}
		});
		editArrayButton.setEnabled(false);

		vp = new VerticalPanel();
		vp.setSpacing(4);
		label = new Label(resource.ManageTagsPanel_51());
		vp.add(label);
		vp.add(arrayUseTable);
		vp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		vp.add(editArrayButton);
		contentPanel.setWidget(3, 1, vp);

		// start with empty tables
		perspectiveUseTable.setTableData(new ArrayList<PUse>());
		arrayUseTable.setTableData(new ArrayList<AUse>());

		// bottom buttons

		saveButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onOk();
			}
		});

		closeButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});

		DockLayoutPanel lowerPanel = new DockLayoutPanel(Style.Unit.EM);

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.setSpacing(6);
		buttonPanel.add(closeButton);
		lowerPanel.addEast(buttonPanel, 12);

		lowerPanel.setWidth("100%");
		mainPanel.addSouth(lowerPanel, 2.0);

		mainPanel.add(contentPanel);
	}

	/**
	 * Fill the tag key list box from the tag sets and clear the value list box.
	 */
	protected void dataReceived() {
		tagKeyLBox.clear();
		// Keys appear in the map's iteration order, so the list box order depends on the Map the
		// service returns.
		for (String key : tagSets.keySet()) {
			tagKeyLBox.addItem(key);
		}
		tagValueLBox.clear();
	}

	/**
	 * Called when a tag is selected in the left list box.
	 * 
	 * @param key
	 *            selected key directive
	 */
	protected void handleTagKeySelection(String key) {
		tagValueLBox.clear();

		if (key != null) {
			List<String> values = tagSets.get(key);
			for (String v : values)
				tagValueLBox.addItem(v);
		}
		dividerSelectedLabel.setLabelText(resource.ManageTagsPanel_39(key));

		if (perspectives != null) {
			List<PUse> puse = new ArrayList<PUse>();
			for (PerspectiveTreeData ptd : perspectives) {
				List<Rule> rules = ptd.getRules();
				for (Rule r : rules) {
					// Key comparison is exact and case-sensitive. A perspective gets one row for
					// each of its rules on this key, so it can appear more than once.
					if (r.getKey().equals(key)) {
						puse.add(new PUse(ptd, r));
					}
				}
			}
			perspectiveUseTable.setTableData(puse);
		}

		if (devices != null) {
			List<AUse> ause = new ArrayList<AUse>();
			for (StorageDeviceTreeData dev : devices) {
				Set<String> tagKeys = dev.getMetaData().getTagKeys();
				// Keys in a set are unique, so each device adds at most one row.
				for (String k : tagKeys) {
					if (k.equals(key)) {
						String val = dev.getMetaData().getTagValue(key);
						ause.add(new AUse(dev, val));
					}
				}
			}
			arrayUseTable.setTableData(ause);
		}

		// The value list and both tables were just rebuilt, so nothing in them is selected. The
		// buttons that act on a selection are disabled to match.
		delValueButton.setEnabled(false);
		renameValueButton.setEnabled(false);
		editPerspectiveButton.setEnabled(false);
		editArrayButton.setEnabled(false);
	}

	/**
	 * Called when a tag key is to be added.
	 * 
	 * @param key
	 *            key directive
	 */
	protected void handleTagKeyAdd(final String key) {
		if (!key.trim().equals("")) {
			service.addTagKey(uim.getClientUuid(), key, new AsyncCallback<Void>() {
				@Override
				public void onFailure(Throwable caught) {

				}

				@Override
				public void onSuccess(Void result) {
					// A new key starts with no values. dataReceived rebuilds the key list and
					// empties the value list. The new key is then looked up by name because its
					// position follows the map's order.
					tagSets.put(key, new ArrayList<String>());
					dataReceived();
					for (int i = 0; i < tagKeyLBox.getItemCount(); i++) {
						String x = tagKeyLBox.getItemText(i);
						if (x.equals(key)) {
							tagKeyLBox.setSelectedIndex(i);
							break;
						}
					}
					tagKeyField.setText("");
				}
			});
		}
	}

	/**
	 * Add a tag value for a tag.
	 * 
	 * @param key
	 *            tag key
	 * @param newValue
	 *            tag value
	 */
	protected void handleTagValueAdd(final String key, final String newValue) {
		final List<String> values = tagSets.get(key);
		// The key must already be in tagSets. The duplicate check is an exact match made before
		// the RPC, so a value already in the list is never sent.
		if (values != null && !newValue.trim().equals("") && !values.contains(newValue)) {
			service.addTagValue(uim.getClientUuid(), key, newValue, new AsyncCallback<Void>() {
				@Override
				public void onFailure(Throwable caught) {
				}

				@Override
				public void onSuccess(Void result) {
					// values is the list held in tagSets, so add changes the map entry directly.
					// The put stores the same list under the same key.
					values.add(newValue);
					tagSets.put(key, values);
					tagValueLBox.clear();
					for (String v : values)
						tagValueLBox.addItem(v);

					for (int i = 0; i < tagValueLBox.getItemCount(); i++) {
						String x = tagValueLBox.getItemText(i);
						if (x.equals(newValue)) {
							tagValueLBox.setSelectedIndex(i);
							break;
						}
					}
					tagValueField.setText("");
				}
			});
		}
	}

	/**
	 * Delete a given key from the tag sets.
	 * 
	 * @param key
	 *            key to delete
	 */
	protected void handleTagKeyDeletion(final String key) {
		service.deleteTagKey(uim.getClientUuid(), key, new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {
				tagSets.remove(key);
				dataReceived();
			}
		});
	}

	/**
	 * Delete a value from the tag sets.
	 * 
	 * @param key
	 *            key to operate with
	 * @param value
	 *            value to delete
	 */
	protected void handleTagValueDeletion(final String key, final String value) {
		service.deleteTagValue(uim.getClientUuid(), key, value, new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {
				// If the key is not in tagSets, local state is left as it is. Otherwise remove
				// drops the first equal entry. handleTagKeySelection then rebuilds the value list
				// and use tables and disables the value buttons.
				List<String> values = tagSets.get(key);
				if (values != null) {
					values.remove(value);
					handleTagKeySelection(key);
				}
			}
		});
	}

	/**
	 * Perform a rename of the tag key.
	 * 
	 * @param oldKey
	 *            old name
	 * @param newKey
	 *            new name
	 */
	protected void handleTagKeyRename(final String oldKey, final String newKey) {
		service.renameTagKey(uim.getClientUuid(), oldKey, newKey, new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {
				// If oldKey is not in tagSets, the local map and the key list box stay unchanged.
				List<String> values = tagSets.get(oldKey);
				if (values != null) {
					// The same value list moves to the new key. Its position in the list box
					// follows the map's order, so it is found by name.
					tagSets.remove(oldKey);
					tagSets.put(newKey, values);
					tagKeyLBox.clear();
					for (String key : tagSets.keySet())
						tagKeyLBox.addItem(key);

					for (int i = 0; i < tagKeyLBox.getItemCount(); i++) {
						String x = tagKeyLBox.getItemText(i);
						if (x.equals(newKey)) {
							tagKeyLBox.setSelectedIndex(i);
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Perform a rename of the tag key value.
	 * 
	 * @param key
	 *            key name
	 * @param oldValue
	 *            old value to rename
	 * @param newValue
	 *            new value
	 */
	protected void handleTagValueRename(final String key, final String oldValue, final String newValue) {

		service.renameTagValue(uim.getClientUuid(), key, oldValue, newValue, new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {
				List<String> values = tagSets.get(key);
				if (values != null) {
					// The renamed value is removed and then appended, so it moves to the end of
					// the value list.
					values.remove(oldValue);
					values.add(newValue);
					tagSets.put(key, values);
					tagValueLBox.clear();
					for (String v : values)
						tagValueLBox.addItem(v);

					for (int i = 0; i < tagValueLBox.getItemCount(); i++) {
						String x = tagValueLBox.getItemText(i);
						if (x.equals(newValue)) {
							tagValueLBox.setSelectedIndex(i);
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Create a perspective edit dialog that can be used to edit existent
	 * perspectives.
	 * 
	 * @param perspective
	 *            existent perspective to edit
	 */
	private void handleEditPerspective(final PerspectiveTreeData perspective) {

		final NetAppDialogBox dlg = new NetAppDialogBox();
		final AddPerspectivePanel panel = new AddPerspectivePanel(perspective.getName(), perspective.getRules());
		panel.setSize("34em", "28em");
		final DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				// The dialog closes once the edit succeeds and stays open if it fails. Cancel
				// only hides it and sends nothing.
				String perspectiveId = perspective.getId();

				String name = panel.getName().trim();
				List<Rule> rules = panel.getRules();
				CommandOperations.editPerspective(perspectiveId, name, rules, new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						uim.handleError(resource.ManageTagsPanel_62(), caught);
					}

					@Override
					public void onSuccess(Void result) {
						dlg.hide();
						// Only the cached perspective list is replaced. The use table shows the
						// change at the next key selection.
						service.getPerspectives(new AsyncCallback<List<PerspectiveTreeData>>() {
							@Override
							public void onFailure(Throwable caught) {
								perspectives = new ArrayList<PerspectiveTreeData>();
							}

							@Override
							public void onSuccess(List<PerspectiveTreeData> result) {
								perspectives = result;
							}
						});
					}
				});
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
		};
		panel.setCallback(callback);
		dlg.setHTML(resource.ManageTagsPanel_62());
		dlg.add(panel);
		dlg.center();
		dlg.show();
	}

	/**
	 * Open a dialog to edit the tags of a device.
	 * 
	 * @param device
	 *            existent device to edit
	 */
	private void handleEditDevice(final StorageDeviceTreeData device) {
		final NetAppDialogBox dlg = new NetAppDialogBox();

		final ArrayInfoEditPanel panel = new ArrayInfoEditPanel(false, false, false, false, true,
				resource.ManageTagsPanel_63(),
				resource.ManageTagsPanel_64());

		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				Map<String, String> tagSettings = panel.getTagData();

				service.modifyDeviceMetadata(uim.getClientUuid(), device.getId(), tagSettings,
						new AsyncCallback<Void>() {

							@Override
							public void onFailure(Throwable caught) {
								uim.handleError(resource.ManageTagsPanel_65(), caught);
							}

							@Override
							public void onSuccess(Void result) {
								dlg.hide();
								// Only the cached device list is replaced. The device use table
								// shows the change at the next key selection.
								service.getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {
									@Override
									public void onFailure(Throwable caught) {
										devices = new ArrayList<StorageDeviceTreeData>();
									}

									@Override
									public void onSuccess(List<StorageDeviceTreeData> result) {
										devices = result;
									}
								});
							}
						});
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
		};

		panel.setCallback(callback);

		// The device must have at least one URL. A second URL, when present, fills the second
		// address field.
		panel.setIp1(device.getMetaData().getUrls().get(0));
		if (device.getMetaData().getUrls().size() > 1) {
			panel.setIp2(device.getMetaData().getUrls().get(1));
		}
		panel.setPassword(device.getMetaData().getPasswd());
		panel.setTagData(device.getMetaData().getAllTags());
		// The password is shown read-only. Only the tag data from getTagData is sent back.
		panel.setPaswordEditable(false);
		dlg.setHTML(resource.ManageTagsPanel_65());
		dlg.add(panel);
		dlg.setWidth("30em");
		dlg.center();
		dlg.show();

	}

	/**
	 * set call back
	 * 
	 * @param callback
	 */
	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	private void onOk() {
		// setCallback must have been called before the close button is used, since callback starts
		// out null.
		callback.onOk();
	}

	private void onCancel() {
		callback.onCancel();
	}

	/** called when a change event is received from the event bus */
	private void handleEventChange(SMEvent event) {

		// Events carrying this panel's own client ID are skipped. Changes made here already update
		// tagSets and the list boxes in their own success callbacks, so reacting to the echo would
		// repeat that work.
		if (event.getClientUuid().equals(clientUuid)) {
			return;
		}

		// Each event kind reloads only its own data: tag events the whole tag map, perspective
		// events the perspective list, device events the device list.
		if (event instanceof SMTagAddedEvent || event instanceof SMTagDeletedEvent
				|| event instanceof SMTagChangedEvent) {
			// Handle tag change
			service.getAllTags(new AsyncCallback<Map<String, List<String>>>() {
				@Override
				public void onFailure(Throwable caught) {

				}

				@Override
				public void onSuccess(Map<String, List<String>> data) {
					tagDataReloaded(data);
				}
			});
		} else if (event instanceof SMPerspectiveAddedEvent || event instanceof SMPerspectiveDeletedEvent
				|| event instanceof SMPerspectiveChangedEvent) {
			// Handle perspective change
			service.getPerspectives(new AsyncCallback<List<PerspectiveTreeData>>() {
				@Override
				public void onFailure(Throwable caught) {
				}

				@Override
				public void onSuccess(List<PerspectiveTreeData> result) {
					perspectivesReloaded(result);
				}
			});
		} else if (event instanceof SMDeviceAddedEvent || event instanceof SMDeviceDeletedEvent
				|| (event instanceof SMDeviceChangedEvent && ((SMDeviceChangedEvent) event).hasTagChange())) {
			// Handle device change
			service.getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {
				@Override
				public void onFailure(Throwable caught) {

				}

				@Override
				public void onSuccess(List<StorageDeviceTreeData> result) {
					devicesReloaded(result);
				}
			});
		}
	}

	/**
	 * Re-filter the dialog after changes to the tag data model were received.
	 * 
	 * @param newTags
	 *            new tag data model
	 */
	private void tagDataReloaded(Map<String, List<String>> newTags) {

		// The selected key is kept by name because clear() drops the selection. This lets the same
		// key be found again in the reloaded map. If that key no longer exists, the panel ends
		// with no key selected and an empty value list.
		int si = tagKeyLBox.getSelectedIndex();
		String selKey = null;
		if (si >= 0)
			selKey = tagKeyLBox.getItemText(si);

		tagSets = newTags;
		tagKeyLBox.clear();
		this.tagValueLBox.clear();
		for (String key : tagSets.keySet()) {
			tagKeyLBox.addItem(key);
			if (selKey != null && selKey.equals(key)) {
				// The item was just appended, so its index is the last one. Setting the selection
				// in code does not fire the change handler. Hence the explicit
				// handleTagKeySelection call, which rebuilds the value list and both use tables.
				tagKeyLBox.setSelectedIndex(tagKeyLBox.getItemCount() - 1);
				handleTagKeySelection(key);
			}
		}
	}

	private void devicesReloaded(List<StorageDeviceTreeData> reloaded) {
		devices = reloaded;
		List<AUse> ause;
		if (devices != null) {
			// With no key selected, only the cached device list is replaced and the table keeps
			// its current rows.
			int selectedIdx = tagKeyLBox.getSelectedIndex();
			if (selectedIdx >= 0) {
				String key = tagKeyLBox.getItemText(selectedIdx);
				ause = new ArrayList<AUse>();
				for (StorageDeviceTreeData dev : devices) {
					Set<String> tagKeys = dev.getMetaData().getTagKeys();
					for (String k : tagKeys) {
						if (k.equals(key)) {
							String val = dev.getMetaData().getTagValue(key);
							ause.add(new AUse(dev, val));
						}
					}
				}
				arrayUseTable.setTableData(ause);
			}
		}
	}

	private void perspectivesReloaded(List<PerspectiveTreeData> reloaded) {
		perspectives = reloaded;
		if (perspectives != null) {
			int selectedIdx = tagKeyLBox.getSelectedIndex();
			List<PUse> puse;
			// With no key selected, only the cached perspective list is replaced and the table
			// keeps its current rows.
			if (selectedIdx >= 0) {
				String key = tagKeyLBox.getItemText(selectedIdx);
				puse = new ArrayList<PUse>();
				for (PerspectiveTreeData ptd : perspectives) {
					List<Rule> rules = ptd.getRules();
					for (Rule r : rules) {
						if (r.getKey().equals(key)) {
							puse.add(new PUse(ptd, r));
						}
					}
				}
				perspectiveUseTable.setTableData(puse);
			}
		}
	}
}
