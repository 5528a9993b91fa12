/*
 * Builds a panel for adding, renaming and deleting tag keys and their values through the async
 * array data service, and shows which perspectives and storage devices use the selected key. The
 * constructor starts async loads of devices, perspectives, tags and reserved tags, builds the
 * widgets, and registers for mediator events; the tag load fills the key list through
 * dataReceived. Selecting a key runs handleTagKeySelection, which fills the value list and both
 * usage tables from the cached tagSets, perspectives and devices fields. Each edit calls the
 * service first and changes the local caches and lists only in onSuccess. Events from other
 * clients reload the matching cache, and closing removes the event registration before handing off
 * to the host's callback.
 */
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
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.ArrayMgmtDetails;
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
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha.ColInfo;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.LabeledHDivider;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;
import com.dalritra.aa.gwt.common.ui.NetAppDockDialogBox;
import com.dalritra.aa.gwt.common.ui.ReadOnlyValueProvider;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;
import com.dalritra.aa.gwt.common.ui.util.GUIMods;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.TagContainer;
import com.dalritra.devicemgt.shared.util.StringUtils;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements HasTabOrder so a host dialog can number every focusable widget of the panel in one
 * pass.
 */
public class ManageTagsPanel extends Composite implements HasTabOrder {

	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	/**
	 * One row of the array usage table: a device and one value it holds under the selected key. A
	 * device holding two values under that key gives two rows.
	 */
	class AUse { 
		public StorageDeviceTreeData device;
		public String value;
		public AUse(StorageDeviceTreeData dev, String value) { 
			this.device = dev;
			this.value = value;
		}
	}

	/**
	 * Orders device rows by device name, ignoring case. Collections.sort is stable, so rows of the
	 * same device keep the value order that getArrayUseData produced.
	 */
	Comparator<AUse> initialAUseLoadComparator = new Comparator<AUse>() {
		public int compare(AUse o1, AUse o2) {
			return o1.device.getName().compareToIgnoreCase(o2.device.getName());
		}
	};

	/**
	 * Columns of the array usage table, device name and tag value. Each has a case-insensitive
	 * comparator used when the user sorts by that column.
	 */
	ColInfo[] arrayUseColumns = new ColInfo[] {
			new ColInfo(resource.ManageTagsPanel_0(),
					new ReadOnlyValueProvider<AUse, String>() {
						
						@Override
						public String getValue(AUse entry) {
							String result = entry.device.getName();
							// An empty device name is shown as the localized unknown-name label,
							// so column sorting compares that label rather than an empty string.
							result = result.isEmpty() ? resource.unknownNameLabel() : result;
							return result;
						}
					}, new Comparator<String>() {
						public int compare(String entry1, String entry2) {
							return entry1.compareToIgnoreCase(entry2);
						}
					}),
					new ColInfo(resource.ManageTagsPanel_1(),
							new ReadOnlyValueProvider<AUse, String>() {
								
								@Override
								public String getValue(AUse entry) {
									return entry.value;
								}
							}, new Comparator<String>() {
								public int compare(String entry1, String entry2) {
									return entry1.compareToIgnoreCase(entry2);
								}
							})
	};
	
	/**
	 * One row of the perspective usage table: a perspective and one of its rules whose key equals
	 * the selected key. A perspective with two such rules gives two rows.
	 */
	class PUse { 
		public PerspectiveTreeData perspective;
		public Rule rule;
		public PUse(PerspectiveTreeData p, Rule rule) { 
			this.perspective = p;
			this.rule = rule;
		}
	}

	/**
	 * Columns of the perspective usage table, perspective name and the rule's value, both sorted
	 * case-insensitively.
	 */
	ColInfo[] perspectiveUseColumns = new ColInfo[] {
			new ColInfo(resource.ManageTagsPanel_2(),
					new ReadOnlyValueProvider<PUse, String>() {
						
						@Override
						public String getValue(PUse entry) {
							return entry.perspective.getName();
						}
					}, new Comparator<String>() {
						public int compare(String entry1, String entry2) {
							return entry1.compareToIgnoreCase(entry2);
						}
					}),
					new ColInfo(resource.ManageTagsPanel_1(),
							new ReadOnlyValueProvider<PUse, String>() {

								@Override
								public String getValue(PUse entry) {
									return entry.rule.getValue();
								}
							}, new Comparator<String>() {
								public int compare(String entry1, String entry2) {
									return entry1.compareToIgnoreCase(entry2);
								}
							})
	};
	
	/**
	 * Forwards mediator configuration events to handleEventChange. The constructor registers it
	 * and onCancel removes the registration.
	 */
	SMEventHandler smEventHandler =  new SMEventHandler() {
		@Override
		public void configChange(SMEvent event) {
			handleEventChange(event);
		}
	};
	
	/**
	 * Shared by both rename buttons. Each onOk callback reads the entered string from this field,
	 * which holds whichever rename dialog was created most recently.
	 */
	EditStringDialog renameDialog;

	/**
	 * Set by the host through setCallback. onOk and onCancel call it directly, so it must be set
	 * before Save or Close is clicked.
	 */
	DialogCallback callback;

	DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);

	Button closeButton = new Button(resource.ManageTagsPanel_4());
	Button saveButton = new Button(resource.ManageTagsPanel_5());
	RestrictedTextBox tagKeyField;
	ListBox tagKeyLBox; 
	Button addKeyButton = new Button(resource.ManageTagsPanel_7());
	Button renameKeyButton = new Button(resource.ManageTagsPanel_8());
	Button delKeyButton = new Button(resource.ManageTagsPanel_9());
	RestrictedTextBox tagValueField;
	ListBox tagValueLBox; 
	Button addValueButton = new Button(resource.ManageTagsPanel_7());
	Button renameValueButton = new Button(resource.ManageTagsPanel_8());
	Button delValueButton = new Button(resource.ManageTagsPanel_9());
	Button editPerspectiveButton = new Button(resource.ManageTagsPanel_13());
	Button editArrayButton = new Button(resource.ManageTagsPanel_14());
	DataGridTableWidgetSencha<AUse> arrayUseTable;
	DataGridTableWidgetSencha<PUse> perspectiveUseTable;
	LabeledHDivider dividerSelectedLabel;
	FlexTable contentPanel;

	ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
	
	/**
	 * Null until getAllTags answers. Handlers that look keys up in it expect the tag load to have
	 * finished.
	 */
	Map<String, TagContainer>	tagSets = null;
	/**
	 * Null until its first load. handleTagKeySelection skips the perspective table while this is
	 * null.
	 */
	List<PerspectiveTreeData> perspectives = null;
	List<StorageDeviceTreeData> devices = null;
	/**
	 * Starts empty, so every key and value counts as editable until the reserved list arrives. If
	 * that call fails the list stays empty.
	 */
	List<TagContainer> reservedTags = new ArrayList<TagContainer>();
	
	ArrayMgtUIMediator uim;
	String clientUuid;
	
	private String buttonWidth = "7em";
	private HandlerRegistration uimHandlerReg;
	/**
	 * The four service calls are async and may finish in any order. Their callbacks touch widgets,
	 * so setupUI has to create the list boxes and tables before any callback runs.
	 */
	public ManageTagsPanel() {
		uim = ArrayMgtUIMediator.getInstance();
		// Cached so handleEventChange can tell which events this same client caused.
		clientUuid = uim.getClientUuid();
		
		service.getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {

			public void onFailure(Throwable caught) {
				// On failure an empty list is stored instead of null, so later key selections show
				// an empty array table rather than skipping it.
				ManageTagsPanel.this.devices = new ArrayList<StorageDeviceTreeData>();
			}

			@Override
			public void onSuccess(
					List<StorageDeviceTreeData> result) {
				ManageTagsPanel.this.devices = result;
			}
		});
		
		service.getPerspectives(new AsyncCallback<List<PerspectiveTreeData>>() {
			@Override
			public void onFailure(Throwable caught) {
				ManageTagsPanel.this.perspectives = new ArrayList<PerspectiveTreeData>();
			}

			@Override
			public void onSuccess(List<PerspectiveTreeData> result) {
				ManageTagsPanel.this.perspectives = result; 
			}
		});
		setupUI();
		service.getAllTags(new AsyncCallback<Collection<TagContainer>>(){
			
			@Override
			public void onFailure(Throwable caught) {
				// On failure an empty map is stored so later lookups and reloads have a map to
				// use. The key list stays empty and the user gets an error dialog.
				tagSets = new HashMap<String, TagContainer>();
				ErrorDialog.showError(resource.errorLabel(), resource.errorEncounteredLabel(), null);
			}
			@Override
			public void onSuccess(Collection<TagContainer> data) {
				// Turns the collection into a map keyed by tag key. dataReceived then fills the
				// key list from that map.
				tagSets = TagContainer.tagContainerListToTagKeyMap(data);
				dataReceived();
				
			}			
		});
		
		service.getReservedTags(new AsyncCallback<List<TagContainer>>() {
			
			// A failure leaves reservedTags as its initial empty list.
			@Override
			public void onFailure(Throwable caught) {
			}
			@Override
			public void onSuccess(List<TagContainer> result) {
				reservedTags = result;
			}
		});
		// The registration is kept so onCancel can detach this panel from the mediator.
		uimHandlerReg = uim.addSMEventHandler(smEventHandler);
	}

	/**
	 * Lays out the content FlexTable in four rows: row 0 a divider, row 1 the key editor in column
	 * 0 and the value editor in column 1, row 2 a divider naming the selected key, row 3 the
	 * perspective usage table in column 0 and the array usage table in column 1. Close is docked
	 * to the south. initWidget comes first because a Composite has to wrap its widget before it is
	 * used.
	 */
	private void setupUI() {
		
		initWidget(mainPanel);
		
		contentPanel = new FlexTable();
		
		LabeledHDivider tagEditAddDivider = new LabeledHDivider(resource.ManageTagsPanel_10());
		contentPanel.setWidget(0, 0, tagEditAddDivider);
		contentPanel.getFlexCellFormatter().setColSpan(0, 0, 2);
		contentPanel.getFlexCellFormatter().setWidth(0, 0, "100%");

		//
		// TAG KEY EDITING UI
		//
		tagKeyField = new RestrictedTextBox.UserLabelTextBox();
		tagKeyField.setTitle(resource.ManageTagsPanel_21());
		tagKeyField.setWidth("18em");
		
		tagKeyLBox = new ListBox();
		tagKeyLBox.setTitle(resource.ManageTagsPanel_94());
		tagKeyLBox.setWidth("100%");
		tagKeyLBox.setVisibleItemCount(8);
		
		// Both of these enable calls are overridden further down, where delete and rename start
		// disabled until a key is selected.
		delKeyButton.setEnabled(true);
		delKeyButton.setTitle(resource.ManageTagsPanel_106());
		
		renameKeyButton.setEnabled(true);
		renameKeyButton.setTitle(resource.ManageTagsPanel_107());
		

		//
		// Select Tag Key behavior
		//
		tagKeyLBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				// Loads the selected key's data, then compares the key text with every reserved
				// tag key. Any match turns delete and rename off. For example, selecting a key
				// that appears in reservedTags leaves both buttons disabled, while any other key
				// enables them.
				int idx = tagKeyLBox.getSelectedIndex();
				if (idx >= 0) {
					String key = tagKeyLBox.getItemText(idx);
					handleTagKeySelection(key);
					boolean enabled = true;
					for(TagContainer c : reservedTags){
						String r = c.getKey();
						
						if(r.equals(key)){
							enabled = false;
						}
					}
					delKeyButton.setEnabled(enabled);
					renameKeyButton.setEnabled(enabled);
				} else {
					renameKeyButton.setEnabled(false);
					delKeyButton.setEnabled(false);
					
				}
				// Focus goes back to the key list so arrow-key browsing can continue after the
				// refresh.
				tagKeyLBox.setFocus(true);
			}
		});

		addKeyButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The text is trimmed first, so input made only of spaces never reaches the
				// service.
				String newTagName = tagKeyField.getText().trim();

				if (!newTagName.equals("")) {
					handleTagKeyAdd(newTagName);
				}
			}
		});


		renameKeyButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				int index = tagKeyLBox.getSelectedIndex();
				if (index >= 0) {

					final String oldKey = tagKeyLBox.getItemText(index);

					// oldKey is final and captured now, so the rename targets the key that was
					// selected when the dialog opened, even if the selection changes while it is
					// open.
					renameDialog = new RenameDialog(
							resource.ManageTagsPanel_21(), oldKey,
							new DialogCallback() {

								public void onOk() {
									String newKey = renameDialog.getString();
									// Null or blank names are dropped without a service call. The
									// blank check trims, but the untrimmed newKey is what gets
									// passed on.
									if (newKey != null
											&& !newKey.trim().equals("")) {
										handleTagKeyRename(oldKey, newKey);
									}
									tagKeyLBox.setFocus(true);
								}

								public void onCancel() {
									tagKeyLBox.setFocus(true);
								}
							});

					renameDialog.show();
				}
			}
		});


		delKeyButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				int idx = tagKeyLBox.getSelectedIndex();
				if (idx >= 0) {
					String key = tagKeyLBox.getItemText(idx);
					handleTagKeyDeletion(key);
				}
			}
		});

		//
		// Add button only active while the key field has text
		//
		tagKeyField.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				// Any key press turns Add on, even one that leaves the field blank. The mouse-out
				// check and the blank test in the click handler cover that case.
				addKeyButton.setEnabled(true);
			}
		});

		tagKeyField.addMouseOutHandler(new MouseOutHandler() {

			public void onMouseOut(MouseOutEvent event) {
				// Re-checks the field when the pointer leaves it: Add stays on only while the
				// trimmed text is not empty.
				if (tagKeyField.getText().trim().length() > 0) {
					addKeyButton.setEnabled(true);
				} else {
					addKeyButton.setEnabled(false);
				}
			}
		});

		// Starting state: Add waits for typing, and delete and rename wait for a key selection.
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

		// Grid of the key editor: label, text field and Add in the top rows, then label, key list
		// and the delete/rename column.
		FlexTable ft = new FlexTable();
		ft.setWidget(0, 0, new Label(resource.ManageTagsPanel_20()));
		ft.setWidget(1, 0, tagKeyField);
		ft.setWidget(1, 1, addKeyButton);
		ft.getCellFormatter().setHorizontalAlignment(1, 1,
				HasHorizontalAlignment.ALIGN_CENTER);

		ft.setWidget(2, 0, new Label(resource.ManageTagsPanel_22()));
		ft.setWidget(3, 0, tagKeyLBox);
		ft.setWidget(3, 1, vp2);

		contentPanel.setWidget(1, 0, ft);

		//
		// TAG VALUE EDITING UI
		//

		tagValueField = new RestrictedTextBox.UserLabelTextBox();
		tagValueField.setWidth("18em");
		tagValueField.setTitle(resource.ManageTagsPanel_32());
		

		tagValueLBox = new ListBox();
		tagValueLBox.setWidth("100%");
		tagValueLBox.setTitle(resource.ManageTagsPanel_73());
		tagValueLBox.setVisibleItemCount(8);
		
		tagValueLBox.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Turns rename and delete on for any selected value, then off again if the value's
				// text equals a value of any non-deletable reserved tag. The match uses the value
				// text only, across all of those reserved tags.
				boolean selected = tagValueLBox.getSelectedIndex() != -1;
				if(selected){
					renameValueButton.setEnabled(true);
					delValueButton.setEnabled(true);
					String text = tagValueLBox.getItemText(tagValueLBox.getSelectedIndex());
					for(TagContainer tag : reservedTags){
						if(!tag.isDeleteable()){
							for(String val : tag.getValues()){
								if(text.equals(val)){
									renameValueButton.setEnabled(false);
									delValueButton.setEnabled(false);
								}
							}							
						}
					}
				}
				tagValueLBox.setFocus(true);
			}
		});
		//
		// Select Tag Value behavior
		//
		tagValueLBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				

				
			}
		});

		addValueButton.setTitle(resource.ManageTagsPanel_74());
		addKeyButton.setTitle(resource.ManageTagsPanel_75());
		
		addValueButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Adding a value needs a selected key and a non-blank trimmed value. Otherwise the
				// click does nothing.
				int kindex = tagKeyLBox.getSelectedIndex();
				String newValueName = tagValueField.getText().trim();

				if ((kindex >= 0) && (!newValueName.equals(""))) {
					String key = tagKeyLBox.getItemText(kindex);
					handleTagValueAdd(key, newValueName);
				}
			}
		});

		renameValueButton.setTitle(resource.ManageTagsPanel_77());
		// This replaces the title set on renameKeyButton earlier, so this one is the title shown.
		renameKeyButton.setTitle(resource.ManageTagsPanel_78());
		
		renameValueButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				int kindex = tagKeyLBox.getSelectedIndex();
				int vindex = tagValueLBox.getSelectedIndex();

				if ((kindex >= 0) && (vindex >= 0)) {
					// key and oldValue are captured at click time, so the rename targets the
					// selection from when the dialog opened.
					final String key = tagKeyLBox.getItemText(kindex);
					final String oldValue = tagValueLBox.getItemText(vindex);
					renameDialog = new RenameDialog(
							resource.ManageTagsPanel_32(), oldValue,
							new DialogCallback() {

								public void onOk() {
									String newValue = renameDialog
											.getString();
									// Null or blank input is dropped. On cancel nothing changes
									// and focus is not moved.
									if (newValue != null
											&& !newValue.trim().equals("")) {
										handleTagValueRename(key, oldValue,
												newValue);
									}
								}

								public void onCancel() {
								}
							});

					renameDialog.show();
				}
			}
		});

		delValueButton.setTitle(resource.ManageTagsPanel_70());
		delKeyButton.setTitle(resource.ManageTagsPanel_81());
		
		delValueButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				int kidx = tagKeyLBox.getSelectedIndex();
				int vidx = tagValueLBox.getSelectedIndex();
				// Deleting needs both a selected key and a selected value.
				if ((kidx >= 0) && (vidx >= 0)) {
					String key = tagKeyLBox.getItemText(kidx);
					String value = tagValueLBox.getItemText(vidx);
					handleTagValueDeletion(key, value);
				}
			}
		});

		//
		// Add button only active while the value field has text
		//
		tagValueField.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				addValueButton.setEnabled(true);
			}
		});

		tagValueField.addMouseOutHandler(new MouseOutHandler() {

			public void onMouseOut(MouseOutEvent event) {
				if (tagValueField.getText().trim().length() > 0) {
					addValueButton.setEnabled(true);
				} else {
					addValueButton.setEnabled(false);
				}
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
		ft.getCellFormatter().setHorizontalAlignment(1, 1,
				HasHorizontalAlignment.ALIGN_CENTER);
		ft.setWidget(2, 0, new Label(resource.ManageTagsPanel_33()));
		ft.setWidget(3, 0, tagValueLBox);
		ft.setWidget(3, 1, vp2);


		contentPanel.setWidget(1, 1, ft);

		// Starts with an empty key. handleTagKeySelection replaces the text on every key
		// selection.
		dividerSelectedLabel = new LabeledHDivider(
				resource.ManageTagsPanel_39(""));
		contentPanel.setWidget(2, 0, dividerSelectedLabel);
		contentPanel.getFlexCellFormatter().setColSpan(2, 0, 2);
		contentPanel.getFlexCellFormatter().setWidth(2, 0, "100%");

		// perspective used
		perspectiveUseTable = new DataGridTableWidgetSencha<PUse>(
				perspectiveUseColumns);
		perspectiveUseTable.setSingleSelectionModel();
		perspectiveUseTable.setWidth("22em");
		perspectiveUseTable.setHeight("8em");
		perspectiveUseTable.setBorders(true);
		perspectiveUseTable.addSelectionChangedHandler(new SelectionChangedEvent.SelectionChangedHandler<PUse>() {
			public void onSelectionChanged(SelectionChangedEvent<PUse> event) {
				// Edit stays on unless a selected row's perspective is reserved. Rows with a null
				// perspective are skipped. With the single-selection model at most one row is
				// checked.
				boolean enabled = true;
				for(PUse p: perspectiveUseTable.getSelected()){
					if(p.perspective != null){
						if(p.perspective.isReserved()){
							enabled = false; //Disable editing of reserved perspective
						}
					}
				}
				editPerspectiveButton.setEnabled(enabled);
				perspectiveUseTable.setFocus();
			}
		});

		editPerspectiveButton.setTitle(resource.ManageTagsPanel_86());
		
		editPerspectiveButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				List<PUse> lpuse = perspectiveUseTable.getSelected();
				// Only the first selected row is used, which under single selection is the one row
				// selected.
				if (lpuse != null && lpuse.size() > 0) {
					PUse puse = lpuse.get(0);
					if (puse != null) {
						PerspectiveTreeData p = puse.perspective;
						handleEditPerspective(p);
					}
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
		
		//device / array metadata
		arrayUseTable = new DataGridTableWidgetSencha<AUse>(
				arrayUseColumns);
		arrayUseTable.setSingleSelectionModel();
		arrayUseTable.setWidth("22em");
		arrayUseTable.setHeight("8em");
		arrayUseTable.setBorders(true);
		arrayUseTable.addSelectionChangedHandler(new SelectionChangedEvent.SelectionChangedHandler<AUse>() {
			public void onSelectionChanged(SelectionChangedEvent<AUse> event) {
				// Edit is on exactly while some device row is selected.
				editArrayButton.setEnabled(arrayUseTable.hasSelected());
				arrayUseTable.setFocus();
			}
		});

		editArrayButton.setTitle(resource.ManageTagsPanel_89());
		
		editArrayButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				List<AUse> selections = arrayUseTable.getSelected();
				if (selections != null && selections.size() > 0) {
					AUse puse = selections.get(0);
					if (puse != null) {
						StorageDeviceTreeData dev = puse.device;
						handleEditDevice(dev);
					}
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

		// The tables start with empty lists so they have data before any key is chosen.
		perspectiveUseTable.setTableData(new ArrayList<ManageTagsPanel.PUse>());
		arrayUseTable.setTableData(new ArrayList<ManageTagsPanel.AUse>());

		//
		// Save and Close buttons
		//
		saveButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Save only hands off to the host callback's onOk. Each tag edit was already sent
				// to the service when it was made.
				onOk();
			}
		});

		closeButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Close goes through onCancel, which also removes the mediator registration.
				onCancel();
			}
		});

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel
				.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.setSpacing(4);
		buttonPanel.add(closeButton);
		buttonPanel.setWidth("100%");

		saveButton.setTitle(resource.ManageTagsPanel_91());
		closeButton.setTitle(resource.ManageTagsPanel_92());
		
		// The main panel is measured in EM, so the button strip gets a height of 2 EM.
		mainPanel.addSouth(buttonPanel, 2);

		mainPanel.add(contentPanel);

		GUIMods.get().applyChromeBottomRowHack(arrayUseTable.getElement());
		GUIMods.get().applyChromeBottomRowHack(perspectiveUseTable.getElement());

		// The resize is deferred by the timer, not done here while the widgets are still being
		// attached.
		doResize();
	}

	/**
	 * Runs resizeComponents 150 ms after doResize. Scheduling a GWT Timer again cancels its
	 * pending run, so several doResize calls close together give one resize.
	 */
	Timer resizeTimer = new Timer() {

		@Override
		public void run() {
			resizeComponents();
		}
	};

	public void doResize() {
		resizeTimer.schedule(150);
	}
	/**
	 * Sets both tables back to their fixed sizes, turns on auto fill, and refreshes them so their
	 * columns are laid out again.
	 */
	public void resizeComponents() {
		perspectiveUseTable.setWidth("22em");
		perspectiveUseTable.setHeight("8em");
		arrayUseTable.setWidth("22em");
		arrayUseTable.setHeight("8em");

		arrayUseTable.setAutoFill(true);
		perspectiveUseTable.setAutoFill(true);

		arrayUseTable.refresh();
		perspectiveUseTable.refresh();		
	}

	/**
	 * Rebuilds the key list from tagSets, sorted case-insensitively, and clears the value list.
	 * For keys zone, Area and beta the list reads Area, beta, zone. Clearing drops the selection,
	 * so callers that need one call reselectTag afterwards.
	 */
	protected void dataReceived() {
		tagKeyLBox.clear();
		List<String> localKeySet = new ArrayList<String>(tagSets.keySet());
		Collections.sort(localKeySet, StringUtils.CASE_INSENSITIVE_ORDER);

		for (String key : localKeySet) {
			tagKeyLBox.addItem(key);
		}
		tagValueLBox.clear();
	}

	/**
	 * Fills the value list, divider and both usage tables for one key. The key must be in tagSets
	 * whenever it is not null. Values are sorted case-insensitively before they are listed.
	 */
	protected void handleTagKeySelection(String key) {
		tagValueLBox.clear();
		if (key != null) {
			TagContainer tagContainer = tagSets.get(key);
			List<String> values = tagContainer.getValues();
			Collections.sort(values, StringUtils.CASE_INSENSITIVE_ORDER);
			for (String v : values) {
				tagValueLBox.addItem(v);
			}
		}
		dividerSelectedLabel
				.setLabelText(resource.ManageTagsPanel_39(key));

		// Only runs once perspectives are loaded. Each rule whose key equals the selected key
		// exactly (case-sensitive) adds a row. For example, a perspective with rules a=1 and a=2
		// adds two rows when "a" is selected.
		if (perspectives != null) {
			List<PUse> puse = new ArrayList<PUse>();
			for (PerspectiveTreeData ptd : perspectives) {
				List<Rule> rules = ptd.getRules();
				for (Rule r : rules) {
					if (r.getKey().equals(key)) {
						puse.add(new PUse(ptd, r));
					}
				}
			}
			perspectiveUseTable.setTableData(puse);
			perspectiveUseTable.clearSelection();
			editPerspectiveButton.setEnabled(perspectiveUseTable.hasSelected());
		}

		// now track which arrays use this tag
		if (devices != null) {
			List<AUse> ause = getArrayUseData(key);
			Collections.sort(ause, initialAUseLoadComparator);
			arrayUseTable.setTableData(ause);
			arrayUseTable.clearSelection();
			editArrayButton.setEnabled(arrayUseTable.hasSelected());
		}

		// No value or usage row is selected after a reload, so every item-level button is turned
		// off.
		delValueButton.setEnabled(false);
		renameValueButton.setEnabled(false);
		editPerspectiveButton.setEnabled(false);
		editArrayButton.setEnabled(false);
	}

	/**
	 * Sends the new key to the service. On success an empty container is added to the local cache
	 * instead of reloading, the list is rebuilt, and the new key is selected by its text. On
	 * failure an error dialog appears and the field is cleared after the dialog is dismissed.
	 */
	protected void handleTagKeyAdd(final String key) {
		
		if(!key.trim().equals("")){
			service.addTagKey(uim.getClientUuid(), key, new AsyncCallback<Void>(){

				@Override
				public void onFailure(Throwable caught) {
					Runnable after = new Runnable() {
						@Override
						public void run() {
							tagKeyField.setText("");
						}
					};
					
					ErrorDialog.showError(resource
							.ManageTagsPanel_95(),
							resource.ManageTagsPanel_96(), after);
				}
			
				@Override
				public void onSuccess(Void result) {
					tagSets.put(key, new TagContainer(key, new String[0]));
					dataReceived();
					reselectTag(key);
					tagKeyField.setText("");
				}
			});
		}
	}
	/**
	 * Returns at once if the key is not cached, and skips values the container already holds. On
	 * success the value is added to the cache, the value list is rebuilt in container order, the
	 * new value is selected and the input is cleared. On failure nothing changes and the typed
	 * text stays in the field.
	 */
	protected void handleTagValueAdd(String key, final String newValue) {
		TagContainer values = tagSets.get(key);

		if (values == null) {
			return;
		}
		if ((!newValue.trim().equals(""))
				&& (!values.containsValue(newValue))) {

			service.addTagValue(uim.getClientUuid(), key, newValue, new AsyncCallback<Void>(){

				@Override
				public void onFailure(Throwable caught) {
				}

				@Override
				public void onSuccess(Void result) {
					TagContainer tagContainer = tagSets.get(key);
					tagContainer.addValue(newValue);
					tagValueLBox.clear();
					for (String v : tagContainer.getValues()) {
						tagValueLBox.addItem(v);
					}
					// Selects the first list item whose text equals the new value.
					for (int i = 0; i < tagValueLBox.getItemCount(); i++) {
						String x = tagValueLBox.getItemText(i);
						if (x.equals(newValue)) {
							tagValueLBox.setSelectedIndex(i);
							break;
						}
					}
					tagValueField.setText("");
				}});
		}
	}

	/**
	 * Deletes on the server first. On success the key leaves the cache and dataReceived rebuilds
	 * the key list with nothing selected and the value list empty. On failure only focus is
	 * restored.
	 */
	protected void handleTagKeyDeletion(final String key) {
		service.deleteTagKey(uim.getClientUuid(), key, new AsyncCallback<Void>() {
			
			@Override
			public void onFailure(Throwable caught) {
				tagKeyLBox.setFocus(true);
			}

			@Override
			public void onSuccess(Void result) {
				tagSets.remove(key);
				dataReceived();
				tagKeyLBox.setFocus(true);
			}
		});
	}

	/**
	 * On success the value is removed from the key's list with List.remove, which drops the first
	 * equal entry, written back through setValues, and handleTagKeySelection refreshes the value
	 * list and both usage tables.
	 */
	protected void handleTagValueDeletion(final String key, final String value) {
		service.deleteTagValue(uim.getClientUuid(), key, value, new AsyncCallback<Void>() {

			@Override
			public void onFailure(Throwable caught) {
				tagValueLBox.setFocus(true);
			}

			@Override
			public void onSuccess(Void result) {
				List<String> values = tagSets.get(key).getValues();
				if (values != null) {
					values.remove(value);
					tagSets.get(key).setValues(values);
					handleTagKeySelection(key);
				}
				tagValueLBox.setFocus(true);
			}
		});
	}

	/**
	 * On success the container moves from oldKey to newKey in the cache. The key list is rebuilt
	 * in the map's iteration order, not sorted as dataReceived does, and the new key is selected.
	 * If oldKey is no longer cached, the lists are left untouched.
	 */
	protected void handleTagKeyRename(final String oldKey, final String newKey) {
		
		service.renameTagKey(uim.getClientUuid(), oldKey, newKey, new AsyncCallback<Void>(){

			@Override
			public void onFailure(Throwable caught) {
				tagKeyLBox.setFocus(true);
			}

			@Override
			public void onSuccess(Void result) {
				TagContainer values = tagSets.get(oldKey);
				if (values != null) {
					tagSets.remove(oldKey);
					tagSets.put(newKey, values);
					tagKeyLBox.clear();

					for (String key : tagSets.keySet()) {
						tagKeyLBox.addItem(key);
					}
					reselectTag(newKey);
				}
				tagKeyLBox.setFocus(true);
			}});
	}

	/**
	 * On success the old value is removed and the new one added in the cached container, and the
	 * value list is rebuilt in container order. On failure an error dialog is shown and the cache
	 * is unchanged.
	 */
	protected void handleTagValueRename(final String key, final String oldValue,
			final String newValue) {
		service.renameTagValue(uim.getClientUuid(), key, oldValue, newValue, new AsyncCallback<Void>() {

			@Override
			public void onFailure(Throwable caught) {
				ErrorDialog.showError(resource.errorLabel(), resource.errorEncounteredLabel(), null);
				tagValueLBox.setFocus(true);
			}

			@Override
			public void onSuccess(Void result) {
				TagContainer values = tagSets.get(key);
				if (values != null) {
					values.removeValue(oldValue);
					values.addValue(newValue);
					tagSets.put(key, values);
					tagValueLBox.clear();
					for (String v : values.getValues()) {
						tagValueLBox.addItem(v);
					}
					reselectTag(newValue);
				}
				tagValueLBox.setFocus(true);
			}
		});
	}

	// ---------------------------------------------------------------------------
	private void handleEditPerspective(final PerspectiveTreeData perspective) {
		// Opens an edit panel filled with the perspective's name, rules and reserved flag. On OK
		// the dialog closes, the trimmed name and rules go to CommandOperations.editPerspective,
		// and a successful edit reloads all perspectives so the usage table shows the change.
		final NetAppDockDialogBox dlg = new NetAppDockDialogBox();
		final AddPerspectivePanel panel = new AddPerspectivePanel(
				perspective.getName(), perspective.getRules(), perspective.isReserved());
		panel.setSize("34em", "28em");

		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				dlg.hide();

				String perspectiveId = perspective.getId();
				String name = panel.getName().trim();
				List<Rule> rules = panel.getRules();

				CommandOperations.editPerspective(perspectiveId, name, rules, new AsyncCallback<Void>(){
					@Override
					public void onFailure(Throwable caught) {
						ErrorDialog.showError(resource.errorLabel(), resource.errorEncounteredLabel(), null);
					}

					@Override
					public void onSuccess(Void result) {
						service.getPerspectives(new AsyncCallback<List<PerspectiveTreeData>>() {
							@Override
							public void onFailure(Throwable caught) {
								// If the reload fails, the cache becomes an empty list but the
								// perspective table is not rebuilt.
								perspectives = new ArrayList<PerspectiveTreeData>();
							}

							@Override
							public void onSuccess(List<PerspectiveTreeData> result) {
								perspectivesReloaded(result); 
							}
						});
						
					}});
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
		};
		panel.setCallback(callback);
		// Tab order is set after the callback is in place, using the panel's default starting
		// index.
		panel.setTabOrder(); 

		dlg.setHTML(resource.ManageTagsPanel_62());
		dlg.add(panel);

		dlg.center();
		dlg.show();
	}
	// ---------------------------------------------------------------------------

	private void handleEditDevice(final StorageDeviceTreeData device) {
		
		// Opens an edit dialog for one device's tag data. On OK the dialog hides and the panel's
		// tag data goes to modifyDeviceMetadata. A success reloads every device and rebuilds the
		// array table.
		final NetAppDialogBox dlg = new NetAppDialogBox();
		final ArrayInfoEditPanel panel = new ArrayInfoEditPanel(false, false, false,
				false, true,
				resource.ManageTagsPanel_63(),
				resource.ManageTagsPanel_64());

		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				dlg.hide();
				Collection<TagContainer> tagSettings = panel.getTagData();
				
				service.modifyDeviceMetadata(uim.getClientUuid(), device.getId(), tagSettings, new AsyncCallback<Void>(){
					@Override
					public void onFailure(Throwable caught) {
						// After the error dialog is dismissed, the same dialog is centered and
						// shown again. Its panel was only hidden, so the entered tag data can be
						// sent again.
						ErrorDialog.showError(resource.errorLabel(), resource.errorEncounteredLabel(), new Runnable() {
							@Override
							public void run() {
								dlg.center();
								dlg.show();
							}
						});
					}

					@Override
					public void onSuccess(Void result) {
						service.getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {

							public void onFailure(Throwable caught) {
								ManageTagsPanel.this.devices = new ArrayList<StorageDeviceTreeData>();
							}

							@Override
							public void onSuccess(
									List<StorageDeviceTreeData> result) {
								devicesReloaded(result);
							}
						});
					}});

			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
		};
		panel.setCallback(callback);

		// The device metadata needs at least one URL, because get(0) throws on an empty list. A
		// second URL is shown only when there is one.
		panel.setIp1(device.getMetaData().getUrls().get(0));
		if (device.getMetaData().getUrls().size() > 1) {
			panel.setIp2(device.getMetaData().getUrls().get(1));
		}
		panel.setPassword(device.getMetaData().getPasswd());

		panel.setTagData(device.getMetaData().getTagMap());

		// The password is filled in but cannot be edited from this dialog.
		panel.setPaswordEditable(false);
		
		dlg.setHTML(resource.ManageTagsPanel_65());
		dlg.add(panel);
		dlg.setWidth("30em");

		dlg.center();
		dlg.show();
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	private void onOk() {
		// Forwards to the host callback, which setCallback must have set.
		callback.onOk();
	}

	private void onCancel() {
		// The mediator registration is removed before the host is told, so no reload callback
		// reaches this panel after it closes.
		uimHandlerReg.removeHandler();
		callback.onCancel();
	}

	/**
	 * Events whose client id matches this client are ignored, because this panel already updated
	 * its caches in its own onSuccess handlers. Tag events reload all tags, perspective events
	 * reload perspectives, device add or delete reloads all devices, and a device change with a
	 * tag change fetches only that device's details and patches it in place. Every reload failure
	 * is silent and leaves the old cache in place.
	 */
	private void handleEventChange(SMEvent event) {
		
		
		if(event.getClientUuid().equals(clientUuid)){ // ignore events sent by this client
			
		} else if (event instanceof SMTagAddedEvent || event instanceof SMTagDeletedEvent
				|| event instanceof SMTagChangedEvent) {
			service.getAllTags(new AsyncCallback<Collection<TagContainer>>() {

				@Override
				public void onFailure(Throwable caught) {
					
				}

				@Override
				public void onSuccess(Collection<TagContainer> data) {
					tagDataReloaded(TagContainer.tagContainerListToTagKeyMap(data));
					
				}});

		} else if(event instanceof SMPerspectiveAddedEvent || event instanceof SMPerspectiveDeletedEvent
				|| event instanceof SMPerspectiveChangedEvent){
			service.getPerspectives(new AsyncCallback<List<PerspectiveTreeData>>() {
				@Override
				public void onFailure(Throwable caught) {
				}

				@Override
				public void onSuccess(List<PerspectiveTreeData> result) {
					perspectivesReloaded(result); 
				}
			});

		} else if(event instanceof SMDeviceAddedEvent || event instanceof SMDeviceDeletedEvent){
			service.getAllDevices(new AsyncCallback<List<StorageDeviceTreeData>>() {
				@Override
				public void onFailure(Throwable caught) {
				}

				@Override
				public void onSuccess(List<StorageDeviceTreeData> result) {
					devicesReloaded(result);
				}
			});
		} else if(event instanceof SMDeviceChangedEvent && ((SMDeviceChangedEvent) event).hasTagChange()){

			SMDeviceChangedEvent changeEvent = (SMDeviceChangedEvent) event;
			if(changeEvent.hasTagChange() || changeEvent.hasUrlChange()){
				String devId = changeEvent.getDeviceId();
				service.getArrayDetails(devId, new AsyncCallback<ArrayMgmtDetails>() {

					@Override
					public void onFailure(Throwable caught) {
					}

					@Override
					public void onSuccess(ArrayMgmtDetails result) {
						deviceReloaded(result);
					}
				});
			}
		}

	}

	/**
	 * Remembers the selected key by text, swaps in the new map, clears both lists and relists keys
	 * in map iteration order. If the remembered key is still there it is selected again and
	 * handleTagKeySelection refreshes the values and tables. Otherwise nothing is selected and the
	 * usage tables keep their rows.
	 */
	private void tagDataReloaded(Map<String, TagContainer> newTags) {

		int si = tagKeyLBox.getSelectedIndex();
		String selKey = null;
		if(si >= 0 ){
			selKey = tagKeyLBox.getItemText(si);
		}

		tagSets = newTags;

		tagKeyLBox.clear();
		tagValueLBox.clear();

		for (String key : tagSets.keySet()) {
			tagKeyLBox.addItem(key);
			if (selKey != null && selKey.equals(key)) {
				// The key was just appended, so it is the last item in the list.
				tagKeyLBox.setSelectedIndex(tagKeyLBox.getItemCount() - 1);
				handleTagKeySelection(key);
			}
		}
	}

	/**
	 * Replaces the device cache and, if a key is selected, rebuilds and sorts the array rows for
	 * it. A null result leaves the table as it was.
	 */
	private void devicesReloaded(List<StorageDeviceTreeData> reloaded){
		this.devices = reloaded;
		if(devices != null){
			int selectedIdx = tagKeyLBox.getSelectedIndex();
			if (selectedIdx >= 0) {
				String key = tagKeyLBox.getItemText(selectedIdx);
				List<AUse> ause = getArrayUseData(key);
				Collections.sort(ause, initialAUseLoadComparator);
				arrayUseTable.setTableData(ause);
				arrayUseTable.clearSelection();
				editArrayButton.setEnabled(arrayUseTable.hasSelected());
			}            
		}
	}

	/**
	 * Copies the new metadata onto the first cached device with the same id, then rebuilds the
	 * array rows for the selected key. If no cached device matches, the table is still rebuilt
	 * from the unchanged cache.
	 */
	private void deviceReloaded(ArrayMgmtDetails reloaded) {
		if (devices != null) {
			for (StorageDeviceTreeData std : devices) {

				if (std.getId().equals(reloaded.getId())) {
					std.setMetaData(reloaded.getMetaData());
					break;
				}
			}
			int selectedIdx = tagKeyLBox.getSelectedIndex();
			if (selectedIdx >= 0) {
				String key = tagKeyLBox.getItemText(selectedIdx);
				List<AUse> ause = getArrayUseData(key);
				Collections.sort(ause, initialAUseLoadComparator);
				arrayUseTable.setTableData(ause);
				arrayUseTable.clearSelection();
				editArrayButton.setEnabled(arrayUseTable.hasSelected());
			}
		}
	}

	/**
	 * devices must not be null, and callers check this first. For each device whose tag keys
	 * contain the key exactly, every value of that tag becomes a row. For example, a device with
	 * key site holding east and west gives two rows, and a device without site gives none.
	 */
	private List<AUse> getArrayUseData(String key) {
		List<AUse> ause = new ArrayList<AUse>();
		for (StorageDeviceTreeData dev : devices) {
			Set<String> tagKeys = dev.getMetaData().getTagKeys();
			for (String k : tagKeys) {
				if (k.equals(key)) {

					TagContainer val = dev.getMetaData().getTagContainer(key);
					if (val != null) {
						for (String value : val.getValues()) {
							ause.add(new AUse(dev, value));
						}

					}
				}
			}
		}
		return ause;
	}
	
	/**
	 * Replaces the perspective cache and, if a key is selected, rebuilds its rows with the same
	 * exact key match as handleTagKeySelection, leaving no row selected and Edit off.
	 */
	private void perspectivesReloaded(List<PerspectiveTreeData> reloaded){
		perspectives = reloaded;
		if (perspectives != null) {
			int selectedIdx = tagKeyLBox.getSelectedIndex();
			if (selectedIdx >= 0) {
				String key = tagKeyLBox.getItemText(selectedIdx);
				List<PUse> puse = new ArrayList<PUse>();
				for (PerspectiveTreeData ptd : perspectives) {
					List<Rule> rules = ptd.getRules();
					for (Rule r : rules) {
						if (r.getKey().equals(key)) {
							puse.add(new PUse(ptd, r));
						}
					}
				}
				perspectiveUseTable.setTableData(puse);
				perspectiveUseTable.clearSelection();
				editPerspectiveButton.setEnabled(perspectiveUseTable
						.hasSelected());
			}
		}
	}
	
	/**
	 * Selects the first key list item whose text equals the argument, and leaves the selection
	 * alone when none matches. setSelectedIndex fires no change event, so the caller refreshes any
	 * dependent widgets itself.
	 */
	private void reselectTag(String newKey) {
		for (int i = 0; i < tagKeyLBox.getItemCount(); i++) {
			String x = tagKeyLBox.getItemText(i);
			if (x.equals(newKey)) {
				tagKeyLBox.setSelectedIndex(i);
				break;
			}
		}
		
	}

	/**
	 * Gives consecutive indices from startTabIndex in this order: the two entry fields with their
	 * Add buttons, the key list group, the value list group, the two tables with their edit
	 * buttons, then Save and Close. It returns how many indices were used, 16. For example, a
	 * start of 1 gives indices 1 to 16 and returns 16.
	 */
	@Override
	public int setTabOrder(int startTabIndex) {

		int index = startTabIndex;

		tagKeyField.setTabIndex(index++);;
		addKeyButton.setTabIndex(index++);

		tagValueField.setTabIndex(index++);
		addValueButton.setTabIndex(index++);

		tagKeyLBox.setTabIndex(index++);
		delKeyButton.setTabIndex(index++);
		renameKeyButton.setTabIndex(index++);

		tagValueLBox.setTabIndex(index++);
		delValueButton.setTabIndex(index++);
		renameValueButton.setTabIndex(index++);

		perspectiveUseTable.setTabIndex(index++);
		editPerspectiveButton.setTabIndex(index++);

		arrayUseTable.setTabIndex(index++);
		editArrayButton.setTabIndex(index++);

		saveButton.setTabIndex(index++);
		closeButton.setTabIndex(index++);

		return (index - startTabIndex);
	}

	/**
	 * Numbers the widgets starting at tab index 1.
	 */
	@Override
	public int setTabOrder() {

		return setTabOrder(1);
	}
}
