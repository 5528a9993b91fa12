/*
 * Builds a dialog for naming a perspective and putting together an ordered list of key/value
 * rules. Pairs picked in the tag display are checked against the current list by
 * validateAndAddEntry and appended. The table's selection enables the up, down and delete buttons,
 * which reorder or remove entries in the selections list and push it back to the table. The name
 * field's key-press and blur handlers turn the OK button on and off, and OK and Cancel pass
 * control to the DialogCallback, which must be set first. After OK the caller reads getName and
 * getRules.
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
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.LabeledHDivider;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;
import com.dalritra.devicemgt.model.Rule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPerspectivePanel extends Composite {
  
  private final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
  .create(ArrayMgmtMessages.class);
  
  /**
   * Two sortable text columns over Rule: the first shows the key and the second the value, each
   * sorted with String.compareTo on that same field.
   */
  DataGridTableWidget.ColInfo[] columns = new DataGridTableWidget.ColInfo[]{
      new DataGridTableWidget.ColInfo(resource.AddPerspectivePanel_1(), 8, new TextColumn<Rule>() {
        @Override
        public String getValue(Rule entry) {
          return entry.getKey();
        }
      },
      new Comparator<Rule>(){
        @Override
        public int compare(Rule entry1, Rule entry2) {
          return entry1.getKey().compareTo(entry2.getKey());
        }
        
      }
      ),

      new DataGridTableWidget.ColInfo(resource.AddPerspectivePanel_2(), 12, new TextColumn<Rule>() {
        @Override
        public String getValue(Rule entry) {
          return entry.getValue();
        }
      },
      new Comparator<Rule>(){
        @Override
        public int compare(Rule entry1, Rule entry2) {
          return entry1.getValue().compareTo(entry2.getValue());
        }
        
      }
      ),

  };
  ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
  ListBox attributesListBox = new ListBox();
  ListBox attributeValuesListBox = new ListBox();
  HashMap<String, List<String>> attributesTable;
  DisplayTagsPanel tagsDisplay;
  HashMap<String,List<String>> tagsTable;
  DataGridTableWidget<Rule> selectionTable;
  /**
   * The list shown in the table. Add, move and delete change this list in place and then hand it
   * back to the table.
   */
  public List<Rule> selections = new ArrayList<Rule>();
  DialogCallback callback;
  DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);
  private final Button cancelButton = new Button(resource.AddPerspectivePanel_3());
  private final Button okButton = new Button(resource.AddPerspectivePanel_4());
  TextBox nameField = new RestrictedTextBox.UserLabelTextBox();
  Label msgField;
  Button downButton;
  Button upButton;
  Button deleteButton;
  
  Button addTagButton;

  public AddPerspectivePanel( String perspectiveName, List<Rule> rules){
    this();
    nameField.setText(perspectiveName);
    // The caller's list replaces the empty default, so later edits in the dialog change that list
    // directly.
    selections = rules;
    selectionTable.setTableData(selections);
    // OK is enabled here because an existing perspective already has a name. The no-argument
    // constructor leaves OK disabled.
    okButton.setEnabled(true);
  }

  public AddPerspectivePanel() {
    initWidget(mainPanel);
    VerticalPanel vp = new VerticalPanel();
    vp.add(new Label(resource.AddPerspectivePanel_5()));
    vp.setSpacing(4);
    vp.add(nameField);
    nameField.setWidth("14em");
    VerticalPanel renamePanel = new VerticalPanel();
    renamePanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
    renamePanel.add(vp);

    // The text read here does not yet include the pressed key. OK is enabled when the field is
    // empty and the key is printable, or when it holds one character and the key is neither '.'
    // nor backspace, or when it already holds two or more characters. For example, pressing 'a' in
    // an empty field enables OK, and pressing backspace when the field holds "a" disables it.
    nameField.addKeyPressHandler(new KeyPressHandler(){
      @Override
      public void onKeyPress(KeyPressEvent event) {
        String text = nameField.getText();
        int curLen = text.trim().length();
        char keyCode = event.getCharCode();
        if((curLen ==0 && keyCode > ' ') || (curLen == 1 && keyCode != '.' && keyCode != '\b') || (curLen > 1)){
          okButton.setEnabled(true);
        }else{
          okButton.setEnabled(false);
        }
      }});
    // On losing focus, the button state is rechecked from the trimmed text, so a field left
    // holding only spaces disables OK.
    nameField.addBlurHandler(new BlurHandler(){
      @Override
      public void onBlur(BlurEvent event) {
        if(nameField.getText().trim().length() > 0){
          okButton.setEnabled(true);
        }else{
          okButton.setEnabled(false);
        }

      }});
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
    HorizontalPanel outerButtonPanel = new HorizontalPanel();
    outerButtonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    outerButtonPanel.addStyleName("top-bordered");

    HorizontalPanel buttonPanel = new HorizontalPanel();
    buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    buttonPanel.setSpacing(6);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    outerButtonPanel.add(buttonPanel);
    outerButtonPanel.setWidth("100%");

    LabeledHDivider divider = new LabeledHDivider(resource.AddPerspectivePanel_24());
    mainPanel.addNorth(renamePanel, 3);
    mainPanel.addNorth(divider,2);
    mainPanel.addSouth(outerButtonPanel,3);
    // buildRulesPanel must run before the getAllTags request below, because it creates
    // tagsDisplay, and the success handler fills tagsDisplay.
    Panel rulesPanel = buildRulesPanel();
    mainPanel.add(rulesPanel);

    service.getAllTags(new AsyncCallback<Map<String,List<String>>>(){

      // On failure nothing is shown, and the tag display keeps no data.
      @Override
      public void onFailure(Throwable caught) {
      }

      @Override
      public void onSuccess(Map<String,List<String>> result) {
        tagsDisplay.setTagData(result);

      }

    });
    okButton.setEnabled(false);

  }  
  Panel buildRulesPanel(){

    DockLayoutPanel basePanel = new DockLayoutPanel(Style.Unit.EM);

    tagsDisplay = new DisplayTagsPanel();

    addTagButton = new Button(resource.AddPerspectivePanel_6());
    // Button widths come from a message resource as a number, with the "EM" unit added to it.
    addTagButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");
    addTagButton.addClickHandler(new ClickHandler(){

      @Override
      public void onClick(ClickEvent event) {
        // Any earlier validation message is cleared before a new add is tried. If either the tag
        // or the value is not selected, nothing is added.
        msgField.setText("");
        String tt = tagsDisplay.getSelectedTag();
        String tv = tagsDisplay.getSelectedValue();
        if(tt == null || tv == null)
          return;

        validateAndAddEntry("metadata", tt,tv);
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

    // Changing either the tag or its value clears the red message line.
    tagsDisplay.addTagChangeHandler(new ChangeHandler(){

      @Override
      public void onChange(ChangeEvent event) {
        msgField.setText("");
      }});

    tagsDisplay.addTagValueChangeHandler(new ChangeHandler(){

      @Override
      public void onChange(ChangeEvent event) {
        msgField.setText("");
      }});

    selectionTable = new DataGridTableWidget<Rule>(columns);
    selectionTable.setTableData(selections);
    selectionTable.setWidth("20em");
    selectionTable.setHeight("12em");
    selectionTable.setSingleSelectionModel();

    deleteButton = new Button(resource.AddPerspectivePanel_18());
    deleteButton.addClickHandler(new ClickHandler(){
      @Override
      public void onClick(ClickEvent event) {
        List<Rule> selected = selectionTable.getSelected();

        if(selected == null || selected.size() < 1)
          return;

        // Only the first selected rule is removed. Clearing the selection then makes
        // enableDisableButtons disable all three buttons.
        selections.remove(selected.get(0));
        selectionTable.setTableData(selections);
        selectionTable.clearSelection();
        enableDisableButtons();
      }
    });

    upButton = new Button(resource.AddPerspectivePanel_19());
    upButton.addClickHandler(new ClickHandler(){
      @Override
      public void onClick(ClickEvent event) {
        List<Rule> selected = selectionTable.getSelected();
        if(selected == null || selected.size() < 1)
          return;
        Rule selRule = selected.get(0);
        // Moves the selected rule one place earlier. For example, with [A, B, C] and B selected,
        // idx is 1 and iidx is 0, and the list becomes [B, A, C]. The first entry is left where it
        // is.
        int idx = selections.indexOf(selRule);
        int iidx = idx -1;
        if(iidx < 0)
          return;

        selections.remove(idx);
        selections.add(iidx,selRule);
        // The selection is kept after the move, so enableDisableButtons rechecks whether the rule
        // is now first or last.
        selectionTable.setTableData(selections);
        enableDisableButtons();
      }
    });
    downButton = new Button(resource.AddPerspectivePanel_20());
    downButton.addClickHandler(new ClickHandler(){
      @Override
      public void onClick(ClickEvent event) {
        List<Rule> selected = selectionTable.getSelected();
        if(selected == null || selected.size() < 1)
          return;
        Rule selRule = selected.get(0);
        // Moves the selected rule one place later. For example, with [A, B, C] and B selected, idx
        // is 1 and iidx is 2, and the list becomes [A, C, B]. When iidx equals the size, the rule
        // is already last and nothing changes.
        int idx = selections.indexOf(selRule);
        int iidx = idx+1;
        if(iidx >= selections.size())
          return;

        selections.remove(idx);
        selections.add(iidx,selRule);
        selectionTable.setTableData(selections);
        enableDisableButtons();
      }
    });

    deleteButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");
    upButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");
    downButton.setWidth(resource.AddPerspectivePanel_ButtonWidth() + "EM");

    deleteButton.setEnabled(false);
    upButton.setEnabled(false);
    downButton.setEnabled(false);


    selectionTable.getSelectionModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler(){
      @Override
      public void onSelectionChange(SelectionChangeEvent event) {
        selectionTable.getSelected();
      }});
    selectionTable.getSelectionModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler(){
      @Override
      public void onSelectionChange(SelectionChangeEvent event) {
        enableDisableButtons();   
      }});

    VerticalPanel buttonsPanel = new VerticalPanel();
    buttonsPanel.setSpacing(8);
    Label spacer  = new Label();
    spacer.setHeight("3em");
    buttonsPanel.add(spacer);
    buttonsPanel.add(upButton);
    buttonsPanel.add(downButton);
    spacer  = new Label();
    spacer.setHeight("3em");
    buttonsPanel.add(spacer);
    buttonsPanel.add(deleteButton);
    VerticalPanel outerButtonPanel  = new  VerticalPanel();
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

    // Inside this panel the tag picker sits at the top with 4em, the red message line sits at the
    // bottom with 1.5em, and the table with its buttons fills the center.
    basePanel.addNorth(outerTagPanel, 4);
    basePanel.addSouth(msgField, 1.5);

    basePanel.add(outerTablePanel);


    return basePanel;

  }  
  /**
   * Scans every existing rule with the same type and key. The new entry is rejected if that rule
   * has the same value, if that rule's value is the "*" wildcard, or if the new value is "*". For
   * example, an existing "site"/"*" blocks adding "site"/"east". Only the first conflict found is
   * reported in msgField.
   */
  protected void validateAndAddEntry(String type, String key, String value) {
    boolean ok = true;
    for(Rule r: selections){
      if(r.getRuleType().equals(type) && r.getKey().equals(key)){
        //same name type and value: exists;
        if(r.getValue().equals(value)){
          msgField.setText(resource.AddPerspectivePanel_27(value, key));
          ok = false;
          break;
        }else if(r.getValue().equals("*")){
          msgField.setText(resource.AddPerspectivePanel_29(key));
          ok = false;
          break;
        }else if(value.equals("*")){
          msgField.setText(resource.AddPerspectivePanel_31(key));
          ok = false;
          break;
        }
      }
    }
    if(ok){
      // The rule is stored with type "metadata", which is also the only type the add button passes
      // in.
      Rule entry = new Rule("metadata",key,value);
      selections.add(entry);
      selectionTable.setTableData(selections);
    }
  }
  /**
   * The checks compare by reference with the first and last list entries. For example, a selected
   * first entry disables Up but leaves Down enabled, unless it is also the last entry. Delete is
   * enabled whenever there is a selection.
   */
  protected void enableDisableButtons() {
    List<Rule> selected = selectionTable.getSelected();
    if(selected.size() >0 && selected.get(0) != null){
      if(selected.get(0) != selections.get(0))
        upButton.setEnabled(true);
      else
        upButton.setEnabled(false);

      if(selected.get(0) != selections.get(selections.size()-1)){
        downButton.setEnabled(true);
      }else
        downButton.setEnabled(false);
      deleteButton.setEnabled(true);
    }else{
      upButton.setEnabled(false);
      downButton.setEnabled(false);
      deleteButton.setEnabled(false);
    }

  }
  public void setCallback(DialogCallback callback) {
    this.callback = callback;
  }
  private void onOk() {
    String name = nameField.getText();
    // The name is checked untrimmed here. The key and blur handlers are what keep OK disabled for
    // a blank name.
    if(name == null || name.length() <= 0)
      return;
    callback.onOk();

  }
  private void onCancel() {
    callback.onCancel();
  }
  public String getName(){
    return nameField.getText();
  }
  /**
   * Returns the table's current data rather than the selections field directly.
   */
  public List<Rule> getRules(){
    return selectionTable.getTableData();
  }
  public void setMessageText(String text){
    msgField.setText(text);
  }
}
