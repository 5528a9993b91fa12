/*
 * Lets the user build a set of key/value tags in the suggest boxes, shows the assigned pairs in
 * copyTable and removes the selected rows. Suggestions come from a catalogue that
 * service.getAllTags fetches asynchronously into allTags. The key oracle is fed from the
 * catalogue's keys, and the value oracle from the values listed under the key currently typed.
 * currentData is the baseline that hasTagChange compares against and that resetWidget restores.
 * The widget registers with the mediator, so tag catalogue events trigger a refetch, and device
 * events carrying tag changes patch the table. Add and remove clicks also fire AddTagEvent or
 * RemoveTagEvent on a local bus.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.events.SMDeviceChangedEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMTagAddedEvent;
import com.dalritra.aa.arraymgt.events.SMTagChangedEvent;
import com.dalritra.aa.arraymgt.events.SMTagDeletedEvent;
import com.dalritra.aa.gwt.common.ui.RestrictedSuggestBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TagManagementWidget extends Composite {
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	/**
	 * Catalogue events (tag added, deleted or changed) refetch the suggestions. A device change
	 * only touches the table, and only when the event reports a tag change.
	 */
	SMEventHandler smEventHandler = new SMEventHandler() {
		public void configChange( SMEvent event) {
			if (event instanceof SMTagAddedEvent || event instanceof SMTagDeletedEvent
			    || event instanceof SMTagChangedEvent) {
			   loadAllTags();
			}
			else if (event instanceof SMDeviceChangedEvent) {
			   if (((SMDeviceChangedEvent) event).hasTagChange()) {
				   Map<String,String> newDeviceTags = ((SMDeviceChangedEvent) event).getTags();
				   updateDeviceTags(newDeviceTags);
			   }
			}
		}
	};
	/**
	 * Baseline tag map, replaced by setTags and updateDeviceTags. The default constructor supplies
	 * an empty map, so hasTagChange and updateDeviceTags always have a map to read.
	 */
	Map<String,String> currentData;
	/**
	 * Widget-wide enable flag that both button-status methods combine with their own condition.
	 */
	boolean isEnabled = true;
	FlexTable flexTable;
	SimplePanel mainPanel = new SimplePanel();
    AssignedTagsWidget copyTable = new AssignedTagsWidget();
	Button btnAssign = new Button(resource.TagManagementWidget_0());
	Button btnRemove = new Button(resource.TagManagementWidget_1());
	MultiWordSuggestOracle tagKeyOracle = new MultiWordSuggestOracle();
	RestrictedSuggestBox tagKeyBox = new RestrictedSuggestBox.UserLabelSuggestBox(tagKeyOracle);
	MultiWordSuggestOracle tagValueOracle = new MultiWordSuggestOracle();
	RestrictedSuggestBox tagValueBox = new RestrictedSuggestBox.UserLabelSuggestBox(tagValueOracle);
	
	/**
	 * Null until the first fetch succeeds, and null again after a failed fetch; both suggestion
	 * loaders check for null first.
	 */
	Map<String, List<String>> allTags;
	final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT
	   .create(ArrayDataService.class);
	
	SimpleEventBus eventBus = new SimpleEventBus();
	ArrayMgtUIMediator uim = ArrayMgtUIMediator.getInstance();
	public TagManagementWidget() {
		this(new HashMap<String,String>());
	}
	/**
	 * The handler is registered before the UI is built. The map given here goes to loadTags
	 * unchanged, while setTags and resetWidget pass a copy.
	 */
	public TagManagementWidget(Map<String,String> data) {
		currentData = data;
		uim.addSMEventHandler(smEventHandler);
		displayWidget();
	}
	private void displayWidget() {
		// Composite requires initWidget to wrap mainPanel once before the widget is used.
		initWidget(mainPanel);
		flexTable = new FlexTable();
		mainPanel.setSize("100%", "220px");
				
		Label lblTagType = new Label(resource.TagManagementWidget_4());
		flexTable.setWidget(0, 0, lblTagType);
		Label spacing = new Label(" ");
		flexTable.setWidget(0, 1, spacing);
        spacing.setWidth("1em"); 
		
		Label lblTagValue = new Label(resource.TagManagementWidget_5());
		flexTable.setWidget(0, 2, lblTagValue);
		
		
		flexTable.setWidget(1, 0, tagKeyBox);
		// Value suggestions depend on the key text, so each keystroke in the key box rebuilds them
		// and rechecks the Add button.
		tagKeyBox.addKeyUpHandler( new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				setAddButtonStatus();
				loadValueBoxSelections();
			}
		});
		// Choosing a key from the suggestion list needs the same refresh as typing it.
		tagKeyBox.addSelectionHandler( new SelectionHandler() {
			public void onSelection(SelectionEvent event) {
				setAddButtonStatus();
				loadValueBoxSelections();
			}
		});
		spacing = new Label(" ");
		flexTable.setWidget(1, 1, spacing);
        spacing.setWidth("1em"); 
		
		flexTable.setWidget(1, 2, tagValueBox);
		// The value box affects only the Add button.
		tagValueBox.addKeyUpHandler( new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				setAddButtonStatus();
			}
		});
		
		flexTable.setWidget(1, 3, btnAssign);
		btnAssign.setWidth("70px");
		btnAssign.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The row is added before the event fires, so listeners calling getTags already
				// see it.
				handleAddTag();
				eventBus.fireEvent(new AddTagEvent()); 
			}
		});
		// Starts disabled because both boxes are empty.
		btnAssign.setEnabled(false);
		
		Label lblSelectedTags = new Label(resource.TagManagementWidget_7());
		flexTable.setWidget(2, 0, lblSelectedTags);
		
		
		flexTable.setWidget(3, 1, btnRemove);
		flexTable.getCellFormatter().setVerticalAlignment(3,1, HasVerticalAlignment.ALIGN_TOP);
		flexTable.setCellPadding(3);
		
		btnRemove.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleRemoveTag();
				// Removal happens first, so listeners see the reduced table.
				eventBus.fireEvent(new RemoveTagEvent()); 
			}
		});
		// Stays disabled until a row is selected in copyTable.
		btnRemove.setEnabled(false);
     
		copyTable.setStylePrimaryName("bordered-gray");
		copyTable.setSize("100%", "120px");
		copyTable.clear();
		
		flexTable.setWidget(3, 0, copyTable);
		flexTable.getCellFormatter().setVerticalAlignment(3,0, HasVerticalAlignment.ALIGN_TOP);
		copyTable.addSelectionHandler(new SelectionChangeEvent.Handler() {
			public void onSelectionChange(SelectionChangeEvent event) {
				handleRowSelection(event);	
			}
		});
		// The assigned-tags table spans three columns, and btnRemove in cell (3,1) follows it to
		// the right.
		flexTable.getFlexCellFormatter().setColSpan(3, 0, 3);
    	mainPanel.add(flexTable);
    	// Shows the initial assignments, then starts the catalogue fetch that fills the suggestion
    	// boxes.
    	loadTags(currentData);
    	loadAllTags();
	}
	
	
	/**
	 * Builds a fresh map from the table rows; if two rows share a key, the later row's value wins.
	 */
	public Map<String,String> getTags() {
	  Map<String,String> map = new HashMap<String,String>();
	  List<Entry<String, String>> tags = copyTable.getTableData();
	  for (Entry<String, String> tag : tags) {
		  map.put(tag.getKey(), tag.getValue());
	  }
	  return map;
   }
	
	/**
	 * The baseline keeps the caller's map and the table is given a copy, so the two are different
	 * objects.
	 */
	public void setTags( Map<String,String> tags) {
	   currentData = tags;
	   loadTags(cloneTags(tags));
	   loadAllTags();
    }
	
	
	/**
	 * Discards unsaved edits by reloading a copy of the baseline, then disables Remove and blanks
	 * both boxes.
	 */
	public void resetWidget() {
	   copyTable.clear();
	   if (currentData != null) {
	      loadTags(cloneTags(currentData));
	   }
	   btnRemove.setEnabled(false);
	   loadKeyBoxSelections();
	   resetTagText();
	}
	
	public void clear() {
	   copyTable.clear();	
	}
	
	public void setSize(String width, String height) {
		mainPanel.setSize(width,height);
	}
	/**
	 * Recomputes both buttons, because each depends on isEnabled as well as its own condition.
	 */
	public void setEnabled(boolean enable) {
		isEnabled = enable;
		setAddButtonStatus();
		setRemoveButtonStatus();
		tagKeyBox.setEnabled(enable);
		tagValueBox.setEnabled(enable);
	}
    /**
     * Add is enabled only when the widget is enabled and both boxes hold text; for example, key
     * "rack" with an empty value leaves it disabled.
     */
    private void setAddButtonStatus() {
    	boolean enabled = true;
    	enabled &= isEnabled;
    	if (tagValueBox.getText().isEmpty() || tagKeyBox.getText().isEmpty()) {
    		enabled = false;
    	}
    	btnAssign.setEnabled(enabled);	
    }
    
    /**
     * Remove is enabled only when the widget is enabled and copyTable has a selected row.
     */
    private void setRemoveButtonStatus() {
    	boolean enabled = false;
    	if (copyTable.hasSelection()) {
    		enabled = true & isEnabled;
    	}
    	btnRemove.setEnabled(enabled);
    }
    
	private void resetTagText() {
    	tagKeyBox.setText("");
    	tagValueBox.setText("");
    	setAddButtonStatus();
     }
     
     /**
      * Removes every selected entry and then refreshes once for the whole batch.
      */
     private void handleRemoveTag() {
    	List<Map.Entry<String,String>> removeList = copyTable.getSelection();
    	for (Map.Entry<String,String> data: removeList) {
    		copyTable.removeData(data);
    	}
    	copyTable.refresh();
    	loadKeyBoxSelections();
    }
    
    
    /**
     * Reads both boxes before resetTagText blanks them; reversing these steps would add an empty
     * pair.
     */
    private void handleAddTag() {
    	copyTable.addEntry(tagKeyBox.getText(), tagValueBox.getText());
    	copyTable.refresh();
    	resetTagText();
    	loadKeyBoxSelections();
    }
    
    private void loadTags(Map <String,String> tagMap) {
    	copyTable.setAssignments(tagMap);
    }
    
    private void handleRowSelection( SelectionChangeEvent event) {
    	setRemoveButtonStatus();
    }
    
    /**
     * Both callbacks clear the mediator's wait indicator. On success the catalogue is stored and
     * both oracles are rebuilt from it; on failure allTags becomes null and the loaders add
     * nothing.
     */
    private void loadAllTags() {
    	AsyncCallback<Map<String,List<String>>> callback = new AsyncCallback<Map<String,List<String>>>() {
			public void onFailure(Throwable caught) {
				allTags = null;
				uim.turnOffWait();
			}
			public void onSuccess(Map<String,List<String>> result) {
				uim.turnOffWait();
				allTags = result;
				loadKeyBoxSelections();
				loadValueBoxSelections();
			}
		};
       service.getAllTags(callback);
    }
    
    /**
     * Keys are only added to the key oracle, which nothing in this class clears. Repeated calls
     * therefore re-add the same keys.
     */
    private void loadKeyBoxSelections() {
    	if (allTags != null) {
    	   synchronized (allTags) {
    		    for (String key: allTags.keySet()) {
    		    	tagKeyOracle.add(key);
    		    }
    	   }
    	}
    }
    
    /**
     * Clears the value oracle, then fills it with the catalogue values listed under the exact text
     * in the key box; an unknown key leaves it empty.
     */
    private void loadValueBoxSelections() {
    	tagValueOracle.clear();
    	if (allTags != null) {
    	   String type = tagKeyBox.getText();
    	   List<String> values = allTags.get(type);
    	   if (values != null) {
    	      tagValueOracle.addAll(values);
    	   }
    	}
	}
    
    /**
     * Reports a change if the row count differs from the baseline, or if any row's key is missing
     * from the baseline or has a value that differs ignoring case. Example: baseline {env=Prod}
     * and table {env=prod} gives false.
     */
    public boolean hasTagChange() {
        boolean result = false;
        List<Entry<String, String>> tags = copyTable.getTableData();
        if (currentData.size() != tags.size()) {
        	return true;
        }
        for (Entry<String, String> tag: tags) {
        	String type = tag.getKey();
        	String value = tag.getValue();
        	if (currentData.containsKey(type)) {
        		if (currentData.get(type).compareToIgnoreCase(value)==0) {
        			continue;
        		}
        	}
        	return true;
        }
       return result;
    }
    
    /**
     * Diffs the old baseline against the new map in three passes: missing keys are removed,
     * changed values (compared case-sensitively) are replaced, and new keys are added. Example:
     * old {a=1,b=2}, new {b=3,c=4} removes a, replaces b with 3 and adds c.
     */
    private void updateDeviceTags( Map<String,String> tags) {
    	Map<String,String> oldTags = currentData;
    	currentData = tags;
    	for (String key:oldTags.keySet()) {
    		if (!tags.containsKey(key)) {
    			copyTable.removeKeyEntry(key);
    		}
    		else {
    			String newVal = tags.get(key);
    			String oldVal = oldTags.get(key);
    			if (!newVal.equals(oldVal)) {
    				// replace the entry with the changed value
    				copyTable.removeKeyEntry(key);
    				copyTable.addEntry(key, newVal);
    			}
    		}
    	}
    	for (String key: tags.keySet()) {
    		if (!oldTags.containsKey(key)) {
    			String val = tags.get(key);
    			copyTable.addEntry(key, val);
    		}
    	}
    }

    /**
     * Shallow copy into a new HashMap; the keys and values themselves are shared.
     */
    private Map<String,String> cloneTags(Map <String,String> mapToClone) {
    	Map<String,String> clone = new HashMap<String,String>();
    	for (Entry<String, String> entry: mapToClone.entrySet()) {
    		clone.put(entry.getKey(), entry.getValue());
    	}
    	return clone;
    }
    
    /**
     * Handlers run after the add has been applied to the table.
     */
    public HandlerRegistration addAddTagEventHandler(AddTagEventHandler handler) {
	  return eventBus.addHandler(AddTagEvent.TYPE, handler); 
    }
    
    public HandlerRegistration addRemoveTagEventHandler(RemoveTagEventHandler handler) {
  	  return eventBus.addHandler(RemoveTagEvent.TYPE, handler); 
    }

}
