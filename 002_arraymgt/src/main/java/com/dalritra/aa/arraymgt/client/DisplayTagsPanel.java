/*
 * Shows a pair of selectors for choosing a tag key and a tag value, fed from a map of each key to
 * its allowed values. In list mode, choosing a key refills the value list from the map, optionally
 * with a "*" wildcard on top. The map arrives through a constructor or setTagData, and both go
 * through displayData. Callers can add their own change handlers and read back the current key and
 * value.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.RestrictedSuggestBox;
import com.dalritra.devicemgt.shared.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DisplayTagsPanel extends Composite implements HasTabOrder {
	
	SimplePanel mainPanel;
	
	RestrictedSuggestBox tagSBox;
	RestrictedSuggestBox valueSBox;
	MultiWordSuggestOracle tagOracle;
	MultiWordSuggestOracle valueOracle;
	
	ListBox tagLBox;
	ListBox valueLBox;
	
	/**
	 * buildUI runs from the constructor while this still holds its initial false, so the list-box
	 * branch is the one built, and the suggest-box fields stay null.
	 */
	boolean useSuggest = false;  // Use suggest boxes vs list boxes, by default set to false.
	boolean allowWildcard = true;
	
	ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);
	
  String title;
	ChangeHandler tagsListHandler;
	/**
	 * Maps each tag key to its values. setupValueBox sorts these value lists in place, so callers
	 * see their own lists reordered.
	 */
	Map<String, List<String>> tagSets;
	
	private static final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT.create(ArrayMgmtMessages.class);
	
	public DisplayTagsPanel() {
	  this(resource.DisplayTagsPanel_0(), null);
	}
	
	public DisplayTagsPanel(String title) {
	  this(title, null);
	}
	
	public DisplayTagsPanel(Map<String, List<String>> ts) {
	  this(resource.DisplayTagsPanel_1(), ts);
	}
	
	/**
	 * Every other constructor delegates here. A null map builds empty selectors until setTagData
	 * supplies data.
	 */
	public DisplayTagsPanel(String title, Map<String, List<String>> ts) {
	  this.title = title;
		tagSets = ts;
		buildUI();
	}
	
	public void buildUI() {
		mainPanel = new SimplePanel();
		initWidget(mainPanel);
		
		Widget tagSelect;
		Widget valueSelect;
		
		if(useSuggest) {
			tagOracle = new MultiWordSuggestOracle();
			tagSBox = new RestrictedSuggestBox.UserLabelSuggestBox(tagOracle);
      tagSBox.setTitle(resource.DisplayTagsPanel_10());
			valueOracle = new MultiWordSuggestOracle();
			valueSBox = new RestrictedSuggestBox.UserLabelSuggestBox(valueOracle);      
			tagSelect = tagSBox;
			valueSelect = valueSBox;
      valueSBox.setTitle(resource.DisplayTagsPanel_11());
		} else {
			tagLBox = new ListBox();
			valueLBox = new ListBox();

			tagLBox.setTitle(resource.DisplayTagsPanel_13());
      valueLBox.setTitle(resource.DisplayTagsPanel_14());

			// Choosing a key rebuilds the value list. A negative index means nothing is selected,
			// and then the value list is left unchanged.
			tagLBox.addChangeHandler(new ChangeHandler() {
        public void onChange(ChangeEvent event) {				
					int idx = tagLBox.getSelectedIndex();
					if(idx >= 0) {
						String selection = tagLBox.getValue(idx);
						setupValueBox(selection);						
					}
				}
			});
			
			tagSelect = tagLBox;
			valueSelect = valueLBox;
		}

		FlexTable layoutPanel = new FlexTable();
		layoutPanel.setWidget(0, 0, new Label(resource.DisplayTagsPanel_TagKey()));
		layoutPanel.setWidget(0, 2, new Label(resource.DisplayTagsPanel_TagValue()));
		layoutPanel.setWidget(1, 0, tagSelect);
		layoutPanel.setWidget(1, 2, valueSelect);
				
		tagSelect.setWidth("14em");
		valueSelect.setWidth("14em");
		
		mainPanel.setWidget(layoutPanel);
		
		if(tagSets != null) {
			displayData();
		}
	}
	
	public void setTagData(Map<String, List<String>> tagSets) {
		this.tagSets = tagSets;
		if(this.tagSets != null) {
			displayData();
		}		
	}
	
	/**
	 * Refills the selectors from tagSets, with keys in the map's iteration order. In list mode the
	 * selected key, normally the first one added, fills the value list immediately. An empty map
	 * gives index -1, and the value list is left as it was.
	 */
	protected void displayData() {
		if(useSuggest) {
			tagOracle.clear();
			tagSBox.getTextBox().setText("");	
			
			for(String tt : tagSets.keySet()) {
				tagOracle.add(tt);
			}
			
			valueOracle.clear();
			valueSBox.getTextBox().setText("");
		} else {
			tagLBox.clear();
			
			for(String key : tagSets.keySet()) {
				tagLBox.addItem(key);
			}					
						
			int idx = tagLBox.getSelectedIndex();
			if(idx >= 0) {
				String selection = tagLBox.getValue(idx);
				setupValueBox(selection);						
			}
		}			
	}
	
	/**
	 * Rebuilds the value list for one key, and does nothing in suggest mode. A key missing from
	 * the map leaves only the wildcard, if one is allowed.
	 */
	protected void setupValueBox(String tagSelected) {
		boolean hasWildcard = false;
		if(!useSuggest) {
			valueLBox.clear();
			List<String> values = tagSets.get(tagSelected);
			if(values != null) {
				// For example, values ["b", "A"] sort to "A", "b". The wildcard is then inserted
				// at index 0 and selected, giving "*", "A", "b".
				Collections.sort(values, StringUtils.CASE_INSENSITIVE_ORDER);
				for(String v : values) {
					valueLBox.addItem(v);
					if(v.equals("*"))
						hasWildcard = true;
				}
			}
			
			// If "*" is already among the values it stays where sorting put it, and no selection
			// is forced.
			if(allowWildcard && !hasWildcard) {
				valueLBox.insertItem("*", 0);
				valueLBox.setSelectedIndex(0);
			}
		}
	}
	
	public void addTagChangeHandler(ChangeHandler handler) {
		if(useSuggest) {
			tagSBox.getTextBox().addChangeHandler(handler);
		} else {
			tagLBox.addChangeHandler(handler);
		}		
	}
	
	public void addTagValueChangeHandler(ChangeHandler handler) {
		if(useSuggest) {
			valueSBox.getTextBox().addChangeHandler(handler);
		} else {
			valueLBox.addChangeHandler(handler);
		}		
	}
	
	/**
	 * The flag only takes effect the next time setupValueBox rebuilds the value list.
	 */
	public void allowWildcard(boolean allow) {
		this.allowWildcard = allow;
	}
	
	public boolean isWildcardAllowed() {
		return this.allowWildcard;
	}
	
	/**
	 * In list mode, this returns null when no key is selected.
	 */
	public String getSelectedTag() {
		String selection = null;
		
		if(useSuggest) {
			selection = tagSBox.getText();
		} else {
		  int idx = tagLBox.getSelectedIndex();
		  if(idx >= 0) {
		    selection = tagLBox.getValue(idx);
		  }
		}
		
		return selection;
	}
	
	public String getSelectedValue() {
	  String selection = null;
		
		if(useSuggest) {
			selection = valueSBox.getText();
		} else {
		  int idx = valueLBox.getSelectedIndex();
		  if(idx >= 0) {
			  selection = valueLBox.getValue(idx);
		  }
		}
		
		return selection;	  
	}
	
  /**
   * Both modes use exactly two indices, so this always returns 2. For example, a start of 5
   * assigns 5 and 6.
   */
  public int setTabOrder(int startTabIndex) {
    int index = startTabIndex;
    if(useSuggest) {
      tagSBox.setTabIndex(index++);
      valueSBox.setTabIndex(index++);
    } else {
      tagLBox.setTabIndex(index++);
      valueLBox.setTabIndex(index++);
    }
    return index - startTabIndex;
  }
  
  public int setTabOrder() {
    return setTabOrder(1);
  }
}
