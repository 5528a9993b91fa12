/*
 * Builds a dialog body for naming a perspective and composing its ordered list of metadata rules.
 * The user picks a tag key and value from a tag picker, which an asynchronous getAllTags call
 * fills. Each pair becomes a rule after duplicate and wildcard checks, and the rules can then be
 * reordered or deleted in a single-selection table. The selections list is the shared state: every
 * add, move and delete edits it, pushes it back into the table and re-evaluates the OK, up, down
 * and delete buttons. OK and Cancel only forward to the DialogCallback given through setCallback,
 * after which the owner reads getName and getRules.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.LabeledHDivider;
import com.dalritra.aa.gwt.common.ui.ReadOnlyValueProvider;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.TagContainer;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class AddPerspectivePanel extends Composite implements
		HasTabOrder {

	private final ArrayMgmtMessages resource;
	/**
	 * Column definitions for the rule table; they must be filled before buildRulesPanel runs,
	 * since the table is built from them.
	 */
	DataGridTableWidgetSencha.ColInfo columns[];
	ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
	DisplayTagsPanel tagsDisplay;
	
	DataGridTableWidgetSencha<Rule> selectionTable;
	/**
	 * Working list of rules shown in the table, whose order is the order getRules returns; the
	 * three-argument constructor replaces it with the caller's list itself, so later edits change
	 * that list.
	 */
	public List<Rule> selections = new ArrayList<Rule>();
	DialogCallback callback;
	
	DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);
	private final Button cancelButton ;
	private final Button okButton;
	TextBox nameField = new TextBox();
	Label msgField ;
	Button downButton;
	Button upButton;
	Button deleteButton;
	Button addTagButton;
	/**
	 * When true the name field is disabled and the delete button stays off, though rules can still
	 * be added and moved.
	 */
	boolean reserved = false;
	
	
	public AddPerspectivePanel(String perspectiveName, List<Rule> rules)
 {
		this(perspectiveName, rules, false);
	}

	/**
	 * Relies on this() having already built selectionTable, so the table can be pointed at the
	 * supplied rules right away; OK is then judged from the given name and rule count.
	 */
	public AddPerspectivePanel(String perspectiveName, List<Rule> rules, boolean reserved) {
		this();

		this.reserved = reserved;
		if (this.reserved)
			nameField.setEnabled(false);
		
		nameField.setText(perspectiveName);
		selections = rules;
		selectionTable.setTableData(selections);
		selectionTable.setAutoFill(true);
		okButtonEnablement();
	}
	
	public AddPerspectivePanel() {
		resource = GWT.create(ArrayMgmtMessages.class);
		cancelButton = new Button(resource.AddPerspectivePanel_3());
		okButton = new Button(resource.AddPerspectivePanel_4());

		// Two sortable text columns, rule key then rule value, both ordered with String.compareTo.
		columns = new DataGridTableWidgetSencha.ColInfo[] {
				new DataGridTableWidgetSencha.ColInfo(resource.AddPerspectivePanel_1(),
						new ReadOnlyValueProvider<Rule, String>() {
							@Override
							public String getValue(Rule entry) {
								return entry.getKey();
							}
						}, new Comparator<String>() {
							@Override
							public int compare(String entry1, String entry2) {
								return entry1.compareTo(entry2);
							}
						}),

				new DataGridTableWidgetSencha.ColInfo(resource.AddPerspectivePanel_2(),
						new ReadOnlyValueProvider<Rule, String>() {
							@Override
							public String getValue(Rule entry) {
								return entry.getValue();
							}
						}, // value provider
						new Comparator<String>(){
							public int compare(String entry1, String entry2) {
								return entry1.compareTo(entry2);
							}} 
						) // sort comparator
		};		 

		initWidget(mainPanel);

		VerticalPanel vp = new VerticalPanel();
		vp.add(new Label( resource.AddPerspectivePanel_5()));
		vp.setSpacing(4);
		vp.add(nameField);
	    nameField.setTitle(resource.AddPerspectivePanel_40());
	    nameField.setWidth("14em");
	    
		VerticalPanel renamePanel = new VerticalPanel();
		renamePanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		renamePanel.add(vp);
		
		// Judge the name as it will be once the pressed key is applied
		nameField.addKeyPressHandler(new KeyPressHandler() {
			 public void onKeyPress(KeyPressEvent event) {
				 	String text = nameField.getText();
					int curLen = text.trim().length();
					char keyCode = event.getCharCode();
					// The field text does not yet include the pressed key, so the length is judged
					// before it: an empty field typing 'a' enables OK, a field holding "a" typing
					// '.' or code 8 disables it, and any key on two or more characters enables it;
					// the result is still ANDed with a non-empty rule list.
					if ((curLen == 0 && keyCode > (char)32) 
							|| (curLen == 1 && keyCode != '.' && keyCode != 8)
							|| (curLen > 1)) {
						okButtonEnablement(true);
					}
					else {
						okButtonEnablement(false);
					}
			 }
		});
		nameField.addBlurHandler(new BlurHandler(){
			@Override
			public void onBlur(BlurEvent event) {
				// Re-judges from the actual trimmed text when focus leaves the field.
				if(nameField.getText().trim().length() > 0)
				{
					okButtonEnablement(true);
				}
				else
				{
					okButtonEnablement(false);
				}
				
			}});
	
		okButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onOk();
			}
		});
		
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});

		
		// a panel for the buttons
		HorizontalPanel outerButtonPanel = new HorizontalPanel();
		outerButtonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		outerButtonPanel.addStyleName("top-bordered");
		
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.setSpacing(6);

		buttonPanel.add(okButton);
		okButton.setTitle(resource.AddPerspectivePanel_53());
		cancelButton.setTitle(resource.AddPerspectivePanel_54());
		buttonPanel.add(cancelButton);
		outerButtonPanel.add(buttonPanel);
		outerButtonPanel.setWidth("100%");
		
		LabeledHDivider divider = new LabeledHDivider(resource.AddPerspectivePanel_24());

		// Sizes are in EM: name area 3 and divider 2 on top, buttons 3 at the bottom; the rules
		// panel goes in last because DockLayoutPanel takes its center widget after all edge
		// widgets.
		mainPanel.addNorth(renamePanel, 3);
		mainPanel.addNorth(divider, 2);
		mainPanel.addSouth(outerButtonPanel, 3);

		Panel rulesPanel  = buildRulesPanel();
		
		mainPanel.add(rulesPanel);
		
		// Fills the tag picker once tags arrive; tagsDisplay already exists because
		// buildRulesPanel ran just above.
		service.getAllTags(new AsyncCallback<Collection<TagContainer>>()
				{
					public void onFailure(Throwable caught) {
					}

					@Override
					public void onSuccess(Collection<TagContainer> result) {
						tagsDisplay.setTagData(TagContainer.tagContainerListToTagKeyMap(result));
					}

				});
		// On the no-argument path both the name and the rule list are empty here, so OK starts
		// disabled.
		okButtonEnablement();
		
		// Runs once, on first attach: tab indices start at 1 and focus goes to the name field,
		// then the handler removes itself so later re-attaches leave both alone.
		attachHandler = addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					setTabOrder();
			    	setFocus();
			    	attachHandler.removeHandler();
				}
			}
		});
	}
	
	/**
	 * Enables OK only when the caller judges the name valid and at least one rule exists.
	 */
	private void okButtonEnablement(boolean tfGood)
	{
		if(tfGood && selections.size() > 0)
		{
			okButton.setEnabled(true);
		}
		else
		{
			okButton.setEnabled(false);
		}
	}
	/**
	 * Same rule as the flag version, but judged from the current trimmed name text.
	 */
	private void okButtonEnablement( )
	{
		if(nameField.getText().trim().length() > 0 && selections.size() > 0)
		{
			okButton.setEnabled(true);
		}
		else
		{
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * Creates tagsDisplay, msgField, selectionTable and the add, up, down and delete buttons that
	 * the rest of the class uses, so it must run before any of them is touched.
	 */
	Panel buildRulesPanel()
	{
		DockLayoutPanel basePanel = new DockLayoutPanel(Style.Unit.EM);
		tagsDisplay = new DisplayTagsPanel();
		addTagButton = new Button(resource.AddPerspectivePanel_6());
		addTagButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");
		addTagButton.setTitle(resource.CustomTitle( resource.AddPerspectivePanel_6()));
		
		addTagButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Clears any earlier message first; an add is tried only when both a tag and a
				// value are chosen.
				msgField.setText("");
				String tt = tagsDisplay.getSelectedTag();
				String tv = tagsDisplay.getSelectedValue();
				if(tt != null && tv != null)
				{
					validateAndAddEntry( "metadata", tt, tv);
				}
			}});

		HorizontalPanel tagPanel = new HorizontalPanel();
		tagPanel.setSpacing(8);
		tagPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		tagPanel.add(tagsDisplay);
		tagPanel.add(addTagButton);
		HorizontalPanel outerTagPanel = new HorizontalPanel();
		outerTagPanel.add(tagPanel);
		
		msgField = new Label("");
		msgField.setWidth("100%");
		msgField.addStyleName("red-font");
		
		// Changing either the tag or the value clears a stale validation message.
		tagsDisplay.addTagChangeHandler(new ChangeHandler()
			{

					@Override
					public void onChange(ChangeEvent event) {
						msgField.setText("");
						
					}});
		tagsDisplay.addTagValueChangeHandler(new ChangeHandler()
		{

				@Override
				public void onChange(ChangeEvent event) {
					msgField.setText("");
				}});

	    
	    // Create table for added tags
		
		selectionTable =
			new DataGridTableWidgetSencha<Rule>(columns);
		selectionTable.setTableData(selections);
		selectionTable.setWidth("20em");
		selectionTable.setHeight("12em");

	    selectionTable.setBorders(true);
		// Single selection, so every handler below acts on getSelected().get(0) only.
		selectionTable.setSingleSelectionModel();
		
		deleteButton = new Button(resource.AddPerspectivePanel_18());
		deleteButton.addClickHandler(new ClickHandler() {
		      public void onClick(ClickEvent event)
				{
				    List<Rule> selected = selectionTable.getSelected();
		  
		    	    if(selected != null && selected.size() > 0)
				    {
		    	    	// Removes by equality, then refreshes the table, drops the selection and
		    	    	// re-evaluates the move, delete and OK buttons, since the list may now be
		    	    	// empty.
		    	    	selections.remove(selected.get(0));
				    	selectionTable.setTableData(selections);
				    	selectionTable.clearSelection();
				    	tagsButtonEnablement();
				    	okButtonEnablement();
				    }	
				}
		    });
		
		upButton = new Button(resource.AddPerspectivePanel_19());
		upButton.addClickHandler(new ClickHandler() {
		      public void onClick(ClickEvent event)
				{
		    	    List<Rule> selected = selectionTable.getSelected();

		    	    if(selected != null && selected.size()> 0)
				    {
				    	Rule selRule = selected.get(0);
				    	// Example: with [A, B, C] and B selected, idx is 1 and iidx 0, so removing
				    	// index 1 gives [A, C] and inserting at 0 gives [B, A, C]; on the first
				    	// row iidx is -1 and nothing moves.
				    	int idx = selections.indexOf(selRule);
				    	int iidx = idx - 1;
				    	if(iidx >=0)
				    	{
				    		selections.remove(idx);
				    		selections.add(iidx, selRule);
					    	selectionTable.setTableData(selections);
					    	
					    	tagsButtonEnablement();
				    	}
				    }	
				}
		    });
		
		downButton = new Button(resource.AddPerspectivePanel_20());
		downButton.addClickHandler(new ClickHandler() {
		      public void onClick(ClickEvent event)
				{
				    List<Rule> selected = selectionTable.getSelected();
       	    		    
		    	if(selected != null && selected.size()> 0)
				{
				   	Rule selRule = selected.get(0);
				   	// Example: with [A, B, C] and B selected, idx is 1 and iidx 2, which is below
				   	// size 3, so removal gives [A, C] and inserting at 2 gives [A, C, B]; on the
				   	// last row iidx equals size and nothing moves.
				   	int idx = selections.indexOf(selRule);
				   	int iidx = idx + 1;
				   	if(iidx < selections.size())
				   	{
				   		selections.remove(idx);
				    	selections.add(iidx, selRule);
					    selectionTable.setTableData(selections);
					    tagsButtonEnablement();
	    	    	}
				}	
				}
		    });

		deleteButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");
		upButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");
		downButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");
		// Disabled until a row is selected, when tagsButtonEnablement turns them on.
		deleteButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);

		upButton.setTitle(resource.AddPerspectivePanel_48());
		downButton.setTitle(resource.AddPerspectivePanel_49());
		deleteButton.setTitle(resource.AddPerspectivePanel_50());

		selectionTable.getGrid().getSelectionModel().addSelectionChangedHandler(new SelectionChangedEvent.SelectionChangedHandler<Rule>() {
			@Override
			public void onSelectionChanged(SelectionChangedEvent<Rule> event) {
			}} );
		
		// Every selection change re-evaluates the move and delete buttons and returns focus to the
		// table.
		selectionTable.getGrid().getSelectionModel().addSelectionChangedHandler(new SelectionChangedEvent.SelectionChangedHandler<Rule>() {
			@Override
			public void onSelectionChanged(SelectionChangedEvent<Rule> event) {
				tagsButtonEnablement();
				selectionTable.setFocus();
			}} );
		
		VerticalPanel buttonsPanel = new VerticalPanel();
		buttonsPanel.setSpacing(8);
		Label spacer = new Label();
		spacer.setHeight("3em");
		buttonsPanel.add(spacer);
		buttonsPanel.add(upButton);
		buttonsPanel.add(downButton);
		spacer = new Label();
		spacer.setHeight("3em");
		buttonsPanel.add(spacer);
		buttonsPanel.add(deleteButton);
		
		VerticalPanel outerButtonPanel = new VerticalPanel();
		outerButtonPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		outerButtonPanel.add(buttonsPanel);
		
		VerticalPanel innerTablePanel = new VerticalPanel();
		innerTablePanel.setSpacing(4);
		innerTablePanel.add(new Label(resource.AddPerspectivePanel_25()));
		innerTablePanel.add(selectionTable);

		HorizontalPanel tableLevelPanel = new HorizontalPanel();
		tableLevelPanel.setSpacing(4);
		tableLevelPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		tableLevelPanel.add(innerTablePanel);
	    tableLevelPanel.add(outerButtonPanel);
		HorizontalPanel outerTablePanel = new HorizontalPanel();
		outerTablePanel.add(tableLevelPanel);

		basePanel.addNorth(outerTagPanel, 4);
		basePanel.addSouth(msgField, 1.5);
		basePanel.add(outerTablePanel);
	    return(basePanel);
		
	}

	/**
	 * Checks the new pair against each existing rule with the same type and key: an equal value is
	 * a duplicate, an existing "*" already covers every value, and a new "*" would overlap any
	 * existing value. Each case writes a message to msgField and stops the scan. Example: with
	 * (metadata, site, east) present, site=east and site=* are refused, site=west is accepted, and
	 * zone=* is accepted because no rule has key zone. An accepted pair is stored with type
	 * "metadata" and appended at the end.
	 */
	protected void validateAndAddEntry(String type, String key, String value) {
		boolean ok = true;
		for (Rule r : selections) {
			if (r.getRuleType().equals(type) && r.getKey().equals(key)) {
				// duplicate entry
				if (r.getValue().equals(value)) {
					msgField.setText(resource.AddPerspectivePanel_27(value, key));
					ok = false;
					break;
				}
				// Existing wildcard
				if (r.getValue().equals("*")) {
					msgField.setText(resource.AddPerspectivePanel_29(key));
					ok = false;
					break;
				}
				// New wildcard
				if (value.equals("*")) {
					msgField.setText(resource.AddPerspectivePanel_31(key));
					ok = false;
					break;
				}
			}
		}
		if (ok) {
			Rule entry = new Rule("metadata", key, value);
			selections.add(entry);
			selectionTable.setTableData(selections);
		} 
		// Runs whether or not a rule was added, so OK reflects the name and the current rule
		// count.
		okButtonEnablement();
	}

	/**
	 * Compares the selected rule with the first and last entries by reference, so up is off on the
	 * top row and down is off on the bottom row; delete follows the selection but stays off for a
	 * reserved perspective.
	 */
	protected void tagsButtonEnablement()
	{
	    List<Rule> selected = selectionTable.getSelected();
	
		if(selected.size() > 0 && selected.get(0) != null)
		{
		    if(selected.get(0) != selections.get(0))
		    {
				upButton.setEnabled(true);
			}
			else
			{
				upButton.setEnabled(false);
			}
			if(selected.get(0) != selections.get(selections.size()-1))
			{
				downButton.setEnabled(true);
			}
			else
			{
				downButton.setEnabled(false);
			}
			boolean enabled = !reserved;
			deleteButton.setEnabled(enabled);
		}
		else
		{
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}
	
	private HandlerRegistration attachHandler;
	
	/**
	 * Checks only for a non-empty, untrimmed name before handing off to the callback, which must
	 * already have been set through setCallback.
	 */
	private void onOk() {
		String name = nameField.getText();
		if(name != null && name.length() > 0)
			callback.onOk();
	}

	private void onCancel() {
		callback.onCancel();
	}
	
	public String getName() {
		return(nameField.getText());
	}
	
	/**
	 * Reads the rules back from the table's data, so the result follows the order shown in the
	 * table.
	 */
	public List<Rule> getRules() {
		List<Rule> rules = selectionTable.getTableDataAsList();
		return(rules);
	}
	
	public void setMessageText(String text) {
		msgField.setText(text);
	}

	@Override
    public void setFocus() {
        nameField.setFocus(true);
    }

	@Override
	public int setTabOrder(int startTabIndex) {
		int index = startTabIndex;
		nameField.setTabIndex(index++);
		index += tagsDisplay.setTabOrder(index);
		addTagButton.setTabIndex(index++);
		selectionTable.setTabIndex(index++);
		upButton.setTabIndex(index++);
		downButton.setTabIndex(index++);
		deleteButton.setTabIndex(index++);
		okButton.setTabIndex(index++);
		cancelButton.setTabIndex(index++);
		return(index - startTabIndex);
	}

	@Override
	public int setTabOrder() {
		return(setTabOrder(1));
	}
}
