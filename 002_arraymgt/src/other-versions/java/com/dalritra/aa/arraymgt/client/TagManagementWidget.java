/*
 * A composite widget for editing a list of tag key/value pairs. Users type or pick a key and a
 * value in suggest boxes fed by all known tags, which are loaded through the async service. They
 * add pairs to an assigned-tags table and remove selected rows, and each add or remove also fires
 * an event on the widget's own event bus. currentData holds the baseline tags, while the table
 * holds the working rows, which getTags turns back into TagContainers. The widget listens for
 * mediator config-change events to reload suggestions or to merge a device's new tags into the
 * table.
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
import com.google.gwt.user.client.ui.SuggestOracle;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.events.SMDeviceAddedEvent;
import com.dalritra.aa.arraymgt.events.SMDeviceChangedEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMTagAddedEvent;
import com.dalritra.aa.arraymgt.events.SMTagChangedEvent;
import com.dalritra.aa.arraymgt.events.SMTagDeletedEvent;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.RestrictedSuggestBox;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagManagementWidget extends Composite implements HasTabOrder {

    /**
     * All known tags keyed by tag key; null until the service answers or after a failed load, and
     * the suggestion loaders skip their work while it is null.
     */
    private Map<String, TagContainer> allTags;

    private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

    private Button btnAssign = new Button(this.resource.TagManagementWidget_0());

    private Button btnRemove = new Button(this.resource.TagManagementWidget_1());

    private AssignedTagsWidget copyTable = new AssignedTagsWidget();

    /**
     * Baseline tags from the constructor or setTags; getCurrentData replaces null with an empty
     * list, and setRemoveButtonStatus and resetWidget read it.
     */
    private Collection<TagContainer> currentData;

    /**
     * A private bus used only for this widget's add and remove notifications, separate from the
     * mediator's events.
     */
    private SimpleEventBus eventBus = new SimpleEventBus();

    private FlexTable flexTable;

    /**
     * Gates both buttons on top of their own conditions, as applied in setAddButtonStatus and
     * setRemoveButtonStatus.
     */
    private boolean isEnabled = true;

    private SimplePanel mainPanel = new SimplePanel();

    private MultiWordSuggestOracle tagKeyOracle = new MultiWordSuggestOracle();
    private MultiWordSuggestOracle tagValueOracle = new MultiWordSuggestOracle();

    Label lblTagType;

    Label lblTagValue;

    Label lblSelectedTags;
    private final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);

    /**
     * Tag add, delete and change events, and device-added events, reload the full tag list. A
     * device change that carries a tag change instead merges that device's tags into the table
     * without a reload.
     */
    SMEventHandler smEventHandler = new SMEventHandler() {
        @Override
        public void configChange(final SMEvent event) {
            if ((event instanceof SMTagAddedEvent) || (event instanceof SMTagDeletedEvent) || (event instanceof SMTagChangedEvent)
                    || (event instanceof SMDeviceAddedEvent)) {
                loadAllTags();
            } else if ((event instanceof SMDeviceChangedEvent) && ((SMDeviceChangedEvent) event).hasTagChange()) {
                final Collection<TagContainer> newDeviceTags = ((SMDeviceChangedEvent) event).getTags();
                updateDeviceTags(newDeviceTags);
            }
        }
    };

    RestrictedSuggestBox tagKeyBox = new RestrictedSuggestBox.UserLabelSuggestBox(this.tagKeyOracle);

    RestrictedSuggestBox tagValueBox = new RestrictedSuggestBox.UserLabelSuggestBox(this.tagValueOracle);
    /**
     * Fetched during field initialization, which runs before the constructor body registers
     * smEventHandler with it.
     */
    ArrayMgtUIMediator uim = ArrayMgtUIMediator.getInstance();

    public TagManagementWidget() {
        this(null);
    }

    /**
     * The event handler is registered before displayWidget, and displayWidget fills the table from
     * data and starts the async load of all tags.
     */
    public TagManagementWidget(final Collection<TagContainer> data) {
        this.currentData = data;
        this.uim.addSMEventHandler(this.smEventHandler);
        displayWidget();
    }

    public HandlerRegistration addAddTagEventHandler(final AddTagEventHandler handler) {
        return this.eventBus.addHandler(AddTagEvent.TYPE, handler);
    }

    public HandlerRegistration addRemoveTagEventHandler(final RemoveTagEventHandler handler) {
        return this.eventBus.addHandler(RemoveTagEvent.TYPE, handler);
    }

    /**
     * Only the table rows are emptied; currentData and the suggestion oracles are kept.
     */
    public void clear() {
        this.copyTable.clear();

    }

    private Collection<TagContainer> cloneTags(final Collection<TagContainer> mapToClone) {
        return TagContainer.cloneTagList(mapToClone);
    }

    private void displayWidget() {
        // initWidget runs first so the composite wraps mainPanel before any layout.
        initWidget(this.mainPanel);

        // Layout: row 0 holds the labels, row 1 the key box, spacer, value box and assign button,
        // row 2 the caption, and row 3 the table spanning three columns followed by the remove
        // button.
        this.flexTable = new FlexTable();
        this.mainPanel.setSize("100%", "220px");

        this.lblTagType = new Label(this.resource.TagManagementWidget_4());
        this.flexTable.setWidget(0, 0, this.lblTagType);
        Label spacing = new Label(" ");
        this.flexTable.setWidget(0, 1, spacing);
        spacing.setWidth("1em");
        this.lblTagValue = new Label(this.resource.TagManagementWidget_5());
        this.flexTable.setWidget(0, 2, this.lblTagValue);

        this.flexTable.setWidget(1, 0, this.tagKeyBox);
        this.tagKeyBox.setTitle(this.resource.TagManagementWidget_10());

        this.tagValueBox.setTitle(this.resource.TagManagementWidget_11());

        // Value suggestions depend on the key text, so each keystroke in the key box reloads them
        // and rechecks the assign button.
        this.tagKeyBox.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(final KeyUpEvent event) {
                setAddButtonStatus();
                loadValueBoxSelections();
            }
        });
        this.tagKeyBox.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {

            @Override
            public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
                setAddButtonStatus();
                loadValueBoxSelections();
                TagManagementWidget.this.tagKeyBox.setFocus(true);
            }
        });

        spacing = new Label(" ");
        this.flexTable.setWidget(1, 1, spacing);
        spacing.setWidth("1em");

        this.flexTable.setWidget(1, 2, this.tagValueBox);
        this.tagValueBox.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(final KeyUpEvent event) {
                setAddButtonStatus();
            }
        });
        this.tagValueBox.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {

            @Override
            public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
                TagManagementWidget.this.tagValueBox.setFocus(true);
            }
        });

        this.flexTable.setWidget(1, 3, this.btnAssign);

        this.btnAssign.setWidth("70px");
        this.btnAssign.setTitle(this.resource.CustomButton((this.resource.TagManagementWidget_0())));
        this.btnAssign.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // The table is updated before AddTagEvent fires, so listeners see the new row.
                handleAddTag();
                TagManagementWidget.this.eventBus.fireEvent(new AddTagEvent());
            }
        });
        // Stays disabled until both boxes hold text (see setAddButtonStatus).
        this.btnAssign.setEnabled(false);

        this.lblSelectedTags = new Label(this.resource.TagManagementWidget_7());
        this.flexTable.setWidget(2, 0, this.lblSelectedTags);

        this.flexTable.setWidget(3, 1, this.btnRemove);
        this.flexTable.getCellFormatter().setVerticalAlignment(3, 1, HasVerticalAlignment.ALIGN_TOP);

        this.flexTable.setCellPadding(3);

        this.btnRemove.setTitle(this.resource.CustomButton((this.resource.TagManagementWidget_1())));
        this.btnRemove.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                handleRemoveTag();
                TagManagementWidget.this.eventBus.fireEvent(new RemoveTagEvent());
            }
        });
        // Stays disabled until a removable row is selected (see setRemoveButtonStatus).
        this.btnRemove.setEnabled(false);

        this.copyTable.setSize("100%", "120px");
        this.copyTable.clear();
        this.flexTable.setWidget(3, 0, this.copyTable);
        this.flexTable.getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);

        this.copyTable.addSelectionHandler(new SelectionHandler<Map.Entry<String, String>>() {
            @Override
            public void onSelection(final SelectionEvent<Map.Entry<String, String>> event) {
                handleRowSelection(event);
            }
        });
        this.flexTable.getFlexCellFormatter().setColSpan(3, 0, 3);
        this.mainPanel.add(this.flexTable);
        loadTags(getCurrentData());
        loadAllTags();
    }

    private Collection<TagContainer> getCurrentData() {
        if (this.currentData == null) {
            this.currentData = new ArrayList<TagContainer>();
        }
        return this.currentData;
    }

    /**
     * Groups table rows by key in first-seen order, dropping repeated values; for example, rows
     * (env,prod), (site,a), (env,prod), (env,dev) give env [prod, dev] and site [a].
     */
    public Collection<TagContainer> getTags() {
        final Map<String, TagContainer> map = new LinkedHashMap<String, TagContainer>();
        final List<Map.Entry<String, String>> tags = this.copyTable.getTableData();
        for (Map.Entry<String, String> tag : tags) {
            TagContainer tagContainer = map.get(tag.getKey());
            if (tagContainer == null) {
                tagContainer = new TagContainer(tag.getKey(), new String[]{});
                map.put(tag.getKey(), tagContainer);
            }
            if (!tagContainer.containsValue(tag.getValue())) {
                tagContainer.addValue(tag.getValue());
            }
        }
        final List<TagContainer> tagContainers = new ArrayList<TagContainer>();
        for (Map.Entry<String, TagContainer> mapEntries : map.entrySet()) {
            tagContainers.add(mapEntries.getValue());
        }
        return tagContainers;
    }

    /**
     * Adds the raw text of both boxes as one row, then clears the boxes, which also disables the
     * assign button, and returns focus to the key box.
     */
    private void handleAddTag() {
        // Copy table
        this.copyTable.addEntry(this.tagKeyBox.getText(), this.tagValueBox.getText());
        this.copyTable.refresh();
        resetTagText();
        loadKeyBoxSelections();
        this.tagKeyBox.setFocus(true);
    }

    private void handleRemoveTag() {
        // Just want the selected items in the list.
        final List<Map.Entry<String, String>> removeList = this.copyTable.getSelection();
        for (Map.Entry<String, String> data : removeList) {
            this.copyTable.removeData(data);
        }
        this.copyTable.refresh();
        loadKeyBoxSelections();
        this.copyTable.setFocus();
    }

    private void handleRowSelection(final SelectionEvent<Map.Entry<String, String>> event) {
        setRemoveButtonStatus();
    }

    /**
     * On success, the result is turned into a key-to-container map and both oracles are refreshed.
     * On failure, allTags becomes null, so no suggestions are offered. Both paths turn off the
     * wait indicator.
     */
    private void loadAllTags() {
        final AsyncCallback<Collection<TagContainer>> callback = new AsyncCallback<Collection<TagContainer>>() {
            @Override
            public void onFailure(final Throwable caught) {
                TagManagementWidget.this.allTags = null;
                TagManagementWidget.this.uim.turnOffWait();
            }

            @Override
            public void onSuccess(final Collection<TagContainer> result) {
                TagManagementWidget.this.uim.turnOffWait();
                TagManagementWidget.this.allTags = TagContainer.tagContainerListToTagKeyMap(result);
                TagManagementWidget.this.loadKeyBoxSelections();
                TagManagementWidget.this.loadValueBoxSelections();
            }
        };

        service.getAllTags(callback);
    }

    /**
     * Keys are only added here and the oracle is not cleared, so suggestions added earlier stay
     * available.
     */
    private void loadKeyBoxSelections() {
        if (this.allTags != null) {
            synchronized (this.allTags) {
                for (String key : this.allTags.keySet()) {
                    this.tagKeyOracle.add(key);
                }
            }
        }
    }

    private void loadTags(final Collection<TagContainer> tagMap) {
        this.copyTable.setAssignments(TagContainer.tagContainerListToTagKeyMap(tagMap));
    }

    private void loadValueBoxSelections() {
        // Cleared first so only values of the exact key now typed are offered; an unknown or empty
        // key leaves no value suggestions.
        this.tagValueOracle.clear();
        if (this.allTags != null) {
            final String type = this.tagKeyBox.getText();
            final TagContainer values = this.allTags.get(type);
            if (values != null) {
                this.tagValueOracle.addAll(values.getValues());
            }
        }
    }

    private void resetTagText() {
        this.tagKeyBox.setText("");
        this.tagValueBox.setText("");
        setAddButtonStatus();
    }

    /**
     * Discards edits by reloading the table from a clone of the baseline, then clears the boxes
     * and disables remove, since no row is selected any more.
     */
    public void resetWidget() {
        this.copyTable.clear();
        loadTags(TagContainer.cloneTagList(getCurrentData()));
        this.btnRemove.setEnabled(false);
        loadKeyBoxSelections();
        resetTagText();
    }

    private void setAddButtonStatus() {
        // Equivalent to isEnabled; the button is enabled only if the widget is enabled and neither
        // box is empty.
        boolean enabled = true & this.isEnabled;
        if (this.tagValueBox.getText().isEmpty() || this.tagKeyBox.getText().isEmpty()) {
            enabled = false;
        }
        this.btnAssign.setEnabled(enabled);
    }

    /**
     * Recomputes both buttons instead of setting them to enable, so a re-enabled widget still
     * respects the box text and row selection.
     */
    public void setEnabled(final boolean enable) {
        this.isEnabled = enable;
        setAddButtonStatus();
        setRemoveButtonStatus();
        this.tagKeyBox.setEnabled(enable);
        this.tagValueBox.setEnabled(enable);
    }

    /**
     * While the widget is enabled, a selected row is removable unless its type matches a baseline tag that is not user
     * assignable. Types added only in the table are always removable. Only the first baseline tag
     * with that key is checked.
     */
    private void setRemoveButtonStatus() {
        boolean enabled = false;
        if (this.copyTable.hasSelection()) {
            enabled = true;
            final String selectedKey = this.copyTable.getSelectedKey();
            for (Iterator tagIterator = getCurrentData().iterator(); tagIterator.hasNext();) {
                TagContainer tag = (TagContainer) tagIterator.next();
                if (tag.getKey().equals(selectedKey)) {
                    enabled = tag.isUserAssignable();
                    break;
                }
            }

        }
        this.btnRemove.setEnabled(enabled && this.isEnabled);
    }

    @Override
    public void setSize(final String width, final String height) {
        this.mainPanel.setSize(width, height);
    }

    /**
     * Replaces the baseline, reloads the table from cloneTags of it, and fetches all tags again
     * for the suggestions.
     */
    public void setTags(final Collection<TagContainer> tags) {
        this.currentData = tags;
        loadTags(cloneTags(tags));
        loadAllTags();
    }

    /**
     * Merges by key only. Keys missing from the new tags lose their table rows, new keys are
     * added, and keys present in both are left as they are, even if their values differ. For
     * example, old {a,b} and new {b,c} removes a's rows, adds c, and keeps b.
     */
    private void updateDeviceTags(final Collection<TagContainer> tags) {
        final Map<String, TagContainer> oldTags = TagContainer.tagContainerListToTagKeyMap(getCurrentData());
        final Map<String, TagContainer> newTags = TagContainer.tagContainerListToTagKeyMap(tags);
        // update current data to reflect latest change
        this.currentData = tags;
        // the easiest algorithm is to remove all old entries that are not in the new key set
        for (String key : oldTags.keySet()) {
            if (!newTags.containsKey(key)) {
                this.copyTable.removeKeyEntry(key);
            }
        }
        // next we add the new ones if they are not present
        for (Iterator<Map.Entry<String, TagContainer>> newTagIterator = newTags.entrySet().iterator(); newTagIterator.hasNext();) {
            Map.Entry<String, TagContainer> newTagEntry = newTagIterator.next();
            String key = newTagEntry.getKey();
            if (!oldTags.containsKey(key)) {
                this.copyTable.addEntry(key, newTagEntry.getValue());
            }
        }

    }

    /**
     * Assigns consecutive tab indices to the key box, value box, assign button, the table's own
     * range and the remove button, and returns how many were used. For example, starting at 1 with
     * a table that uses 2 gives 1, 2, 3, then 4–5, then 6, and returns 6.
     */
    @Override
    public int setTabOrder(final int startTabIndex) {
        int index = startTabIndex;
        this.tagKeyBox.setTabIndex(index++);
        this.tagValueBox.setTabIndex(index++);
        this.btnAssign.setTabIndex(index++);
        index += this.copyTable.setTabOrder(index);
        this.btnRemove.setTabIndex(index++);
        return index - startTabIndex;
    }

    @Override
    public int setTabOrder() {
        return setTabOrder(1);
    }

    /**
     * Adds the style to the buttons, boxes and labels, but not to the table.
     */
    public void addStyleToUi(final String styleName) {
        this.btnAssign.addStyleName(styleName);
        this.btnRemove.addStyleName(styleName);
        this.tagKeyBox.addStyleName(styleName);
        this.tagValueBox.addStyleName(styleName);
        this.lblTagType.addStyleName(styleName);
        this.lblTagValue.addStyleName(styleName);
        this.lblSelectedTags.addStyleName(styleName);

    }

}
