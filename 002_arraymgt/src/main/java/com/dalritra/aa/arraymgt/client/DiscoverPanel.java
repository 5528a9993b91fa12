/*
 * Builds the array discovery panel. The discovery widget sits on top, with a collapsible settings
 * section for the admin password and tags below it. A bottom row holds a status message or a
 * progress bar, plus Add and Close buttons. The discovery widget drives the panel through
 * callbacks registered in the constructor: a start shows a looping progress bar, success or
 * failure puts a message back, and checking arrays enables Add. Add and Close forward to the
 * DialogCallback given to setCallback, and the result can be reported back through successfulAdd
 * or failedAdd.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.NetAppContentPanel;
import com.dalritra.aa.gwt.common.ui.util.TabFocusHelper;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.sencha.gxt.core.client.util.Margins;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.ProgressBar;
import com.sencha.gxt.widget.core.client.container.MarginData;
import com.sencha.gxt.widget.core.client.container.NorthSouthContainer;
import com.sencha.gxt.widget.core.client.container.VerticalLayoutContainer;
import com.sencha.gxt.widget.core.client.event.CollapseEvent;
import com.sencha.gxt.widget.core.client.event.ExpandEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DiscoverPanel extends Composite implements HasTabOrder {
  private final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT.create(ArrayMgmtMessages.class);
  
  /**
   * Add is forwarded as onOk and Close as onCancel. The field is null until setCallback runs, so
   * setCallback must come before any button click.
   */
  DialogCallback callback;
  
  NorthSouthContainer mainPanel = new NorthSouthContainer();
  
  /**
   * A new helper is created on every attach and unregistered by onClose. It is null before the
   * first attach.
   */
  TabFocusHelper tabFocusHelper;
  
  NetAppContentPanel settingsPanelContainer = new NetAppContentPanel();
  NorthSouthContainer discoveryNSPanel = new NorthSouthContainer();
  ContentPanel discoveryPanelContents = new ContentPanel();
  FlexTable buttonFlexPanel = new FlexTable();
  ContentPanel bottomMsgButtonPanel = new ContentPanel();
  private final Button closeBtn = new Button(resource.DiscoverPanel_0());
  private final Button addBtn = new Button(resource.DiscoverPanel_1());
  private Label messageLabel = new Label();
  private DiscoverArraysWidget discoverWidget = new DiscoverArraysWidget();
  private TagManagementWidget tagWidget = new TagManagementWidget();
  private PasswordTextBox passwd = new PasswordTextBox();
  
  private ProgressBar discoveryProgressBar = new ProgressBar();
  private Timer statusPoller;
  /**
   * Fraction shown by the progress bar. It is never reset, so a new discovery continues animating
   * from where the previous one stopped.
   */
  private double progress = 0.0;
  /**
   * The polling timer reads this on each tick and reschedules itself only while it is true.
   * Success, failure and an array click all clear it.
   */
  private boolean discoverInProgress = false;
  
  public DiscoverPanel() {

    initWidget(mainPanel);

    // Set up callbacks between this panel and the widget which actually handles the discovery.
    initCallbacks();
    
    addBtn.setWidth("100px");
    // Add stays disabled until handleDiscoverArrayClick finds at least one checked array.
    addBtn.setEnabled(false);
    addBtn.addStyleName("gwt-sencha-mix-font");

    closeBtn.setWidth("100px");
    closeBtn.setTitle(resource.CustomTitle(resource.DiscoverPanel_0()));
    closeBtn.addStyleName("gwt-sencha-mix-font");
    
    addBtn.setTitle(resource.CustomTitle(resource.DiscoverPanel_1()));
    addBtn.addClickHandler(new ClickHandler() {

      public void onClick(ClickEvent event) {
        onAdd();
      }
    });

    closeBtn.addClickHandler(new ClickHandler() {

      public void onClick(ClickEvent event) {
        onClose();
      }
    });

    // Cell (0,0) is shared. startProgressBar replaces the label with the progress bar, and the
    // success and failure callbacks put the label back.
    buttonFlexPanel.setWidget(0, 0, messageLabel);
    buttonFlexPanel.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
    
    messageLabel.setWordWrap(false);
    messageLabel.addStyleName("gwt-sencha-mix-font");

    
    discoveryProgressBar.setWidth("160px");
    
    
    HorizontalPanel buttonPanel = new HorizontalPanel();
    buttonPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
    buttonPanel.setWidth("225px");
    buttonPanel.add(addBtn);
    buttonPanel.add(closeBtn);
    
    buttonFlexPanel.setWidget(0,2,buttonPanel);
    buttonFlexPanel.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
    
    bottomMsgButtonPanel.add(buttonFlexPanel, new MarginData(0));
    bottomMsgButtonPanel.setHeaderVisible(false);
    
    
  //setup admin password and tag panel
    
    VerticalPanel passwdPanel = new VerticalPanel();
    passwdPanel.setSpacing(6);
    Label passwdLabel = new Label(" " + resource.DiscoverPanel_8());
    passwdPanel.add(passwdLabel);
    passwdLabel.addStyleName("gwt-sencha-mix-font");
    passwdPanel.add(passwd);
    passwd.setTitle(resource.CustomTitle("Password"));
    passwd.addStyleName("gwt-sencha-mix-font");

    VerticalLayoutContainer settingsPanel = new VerticalLayoutContainer();
    VerticalLayoutContainer.VerticalLayoutData vlcData = new VerticalLayoutContainer.VerticalLayoutData(-1, -1, new Margins(0,2,0,2));
    settingsPanel.add(passwdPanel, vlcData);
    settingsPanel.add(tagWidget, vlcData);
    tagWidget.addStyleName("gwt-sencha-mix-font");
    
    discoveryPanelContents.setWidget(discoverWidget);
    discoveryPanelContents.setHeaderVisible(false);
    discoveryPanelContents.setCollapsible(false);
    discoveryPanelContents.setDeferHeight(true);
    
    discoveryNSPanel.setNorthWidget(discoveryPanelContents);
    
    settingsPanelContainer.setCollapsible(true);
    settingsPanelContainer.setAnimCollapse(false);
    settingsPanelContainer.addExpandHandler(new ExpandEvent.ExpandHandler() {
      public void onExpand(ExpandEvent event) {
        // The discovery contents get whatever the south panel leaves free, less a 2px margin, e.g. 400 - 150 -
        // 2 = 248. A non-positive result is ignored so the contents never get a zero or negative
        // height.
        int expandHeight = discoveryNSPanel.getOffsetHeight() - settingsPanelContainer.getOffsetHeight() - 2;
        if(expandHeight > 0) {
          discoveryPanelContents.setHeight(expandHeight);
        }
      }
    });
    settingsPanelContainer.addCollapseHandler(new CollapseEvent.CollapseHandler() {
      public void onCollapse(CollapseEvent event) {
        // This uses the same height rule as the expand handler, measured with the settings
        // container's height at the time the collapse event fires.
        int collapseHeight = discoveryNSPanel.getOffsetHeight() - settingsPanelContainer.getOffsetHeight() - 2;
        if(collapseHeight > 0) {
          discoveryPanelContents.setHeight(collapseHeight);
        }
      }
    });
    // The container is collapsed while still unattached. If the collapse handler fires now, every
    // offset height is 0, so 0 - 0 - 2 = -2 and the guard skips it.
    settingsPanelContainer.collapse();
    settingsPanelContainer.setWidget(settingsPanel);
    settingsPanelContainer.setHeadingText(resource.DiscoverPanel_3());
    discoveryNSPanel.setSouthWidget(settingsPanelContainer);
    
    mainPanel.setSize("100%", "100%");
    mainPanel.setNorthWidget(discoveryNSPanel);
    mainPanel.setSouthWidget(bottomMsgButtonPanel);

    Window.addResizeHandler(new ResizeHandler() {
      public void onResize(ResizeEvent event) {
        resizeComponents();
      }
    });
    
    addAttachHandler(new AttachEvent.Handler() {
      public void onAttachOrDetach(AttachEvent event) {
        // This runs on every attach, not only the first. Tab indices restart at 1, sizes are
        // recomputed, and a fresh TabFocusHelper moves focus to the first focusable widget.
        if(event.isAttached()) {
          setTabOrder(1);
          resizeComponents();
          
          tabFocusHelper = new TabFocusHelper(mainPanel);
          tabFocusHelper.setFirstFocus();
        }
      }
    });
    
  }
  
  /**
   * Derives every container size from the discovery widget's rendered size. Heights are worked out
   * bottom-up: the contents, then the north/south pair, then the whole panel. The width is pushed
   * from the button row up through each ancestor to this panel and its parent. The method ends by
   * letting the discovery widget resize its own children.
   */
  public void resizeComponents() {
    
    int marginAdjust = 2;
    int discWidgetHeight = discoverWidget.getOffsetHeight()+marginAdjust;
    
    int adjust = 0;
    // When the settings section is expanded, it takes its height out of the space given to the
    // discovery contents.
    if(settingsPanelContainer.isExpanded()) {
      discWidgetHeight = discWidgetHeight - settingsPanelContainer.getOffsetHeight();
    }
    discoveryPanelContents.setHeight(discWidgetHeight);
    // If the rendered height exceeds the request, the excess is removed. For example, a request of
    // 300 that renders as 304 gives adjust 4 and a new request of 296.
    if(discoveryPanelContents.getOffsetHeight() > discWidgetHeight) {
      adjust = discoveryPanelContents.getOffsetHeight() - discWidgetHeight;
      discoveryPanelContents.setHeight(discWidgetHeight - adjust);
    }
    // The 2 added here matches the 2px margin used in the expand and collapse handlers. A
    // non-positive total leaves the container's height unchanged.
    int discNSHeight = settingsPanelContainer.getOffsetHeight()+discoveryPanelContents.getOffsetHeight()-adjust+2;
    if(discNSHeight > 0)
      discoveryNSPanel.setHeight(discNSHeight);
    int newHeight = discoveryNSPanel.getOffsetHeight() + bottomMsgButtonPanel.getOffsetHeight();
    mainPanel.setHeight(newHeight);
    
    //Some nested resizes for proper alterations.
    int childWidth = discoverWidget.getOffsetWidth() + 2;
    buttonFlexPanel.setWidth(childWidth+"px");
    Widget parent = buttonFlexPanel.getParent();
    // The loop stops at this panel or at a detached chain. This panel gets the same width just
    // below, and its parent gets 8px more.
    while(parent != null && parent != this) {
      parent.setWidth(childWidth+"px");
      parent = parent.getParent();
    }
    setWidth(childWidth+"px");
    setHeight(newHeight+"px");
    Widget thisParent = getParent();
    if(thisParent != null) {
      thisParent.setWidth(childWidth+8+"px");
      thisParent.setHeight(newHeight+bottomMsgButtonPanel.getOffsetHeight()+8+"px");
    }
    
    discoverWidget.resizeComponents();
  }
  
  /**
   * Returns a new list of only the checked arrays. Before adding each one, it writes the current
   * password text and the tag map into it, so the same tag map is shared by every returned entry.
   * Calling it again writes into the same objects again.
   */
  public List<ArrayMetaData> getArraysToAdd() {
    List<ArrayMetaData> ret = new ArrayList<ArrayMetaData>();
    
    Map<String, String> tagData = tagWidget.getTags();
    
    String password = passwd.getText();
    
    //Only put checked selections in the list of items to return.
    Collection<ArrayMetaData> checkedElements = discoverWidget.getCheckedArrays();
    for(ArrayMetaData data : checkedElements) {
      data.setPasswd(password);
      data.setTags(tagData);
      ret.add(data);
    }
    
    return ret;
  }
  
 
  
  /**
   * Connects the discovery widget's four events to this panel. A start clears any old message
   * before the progress bar takes the message cell.
   */
  private void initCallbacks() {
    
    discoverWidget.addDiscoverArrayClickHandler(new DiscoverArrayClickHandler() {
      public void onClick(DiscoverArrayClickEvent event) {
        handleDiscoverArrayClick();
      }
    });
    
    discoverWidget.addSuccessfulDiscoveryCallback(new Runnable() {
      public void run() {
        successfulDiscovery();
      }
    });
    
    discoverWidget.addFailedDiscoveryCallback(new Runnable() {
      public void run() {
        failedDiscovery();
      }
    });
    
    discoverWidget.addStartDiscoveryCallback(new Runnable() {
      public void run() {
        clearMessage();
        startProgressBar();
      }
    });
  }
 
  public void setCallback(DialogCallback callback){
    this.callback = callback;
  }
  
  private void onAdd() {
    // The message is cleared before the owner is notified. That way a later successfulAdd or
    // failedAdd starts from an empty message.
    clearMessage();
    callback.onOk();
  }

  private void onClose() {
    // The focus helper is unregistered before the owner is told to cancel. This requires a prior
    // attach, because the helper is only created there.
    tabFocusHelper.unregister();
    callback.onCancel();
  }
  
  /**
   * Swaps the progress bar into the message cell and starts a self-rescheduling timer. The timer
   * ticks every 150 ms for as long as discoverInProgress stays true.
   */
  private void startProgressBar() {
    buttonFlexPanel.setWidget(0, 0, discoveryProgressBar);

    discoveryProgressBar.show();
    discoverInProgress = true;
   
    statusPoller = new Timer() {

      public void run() {
        
        // Update progress bar ui.
        discoveryProgressBar.updateProgress(progress, resource.DiscoverPanel_17());
        // Each tick adds 0.05. Once the running sum passes 1.0 it restarts at 0.05 rather than 0,
        // so the bar keeps cycling without ever showing a finished state.
        progress += 0.05;
        if (progress > 1.0)
          progress = 0.05;
	   		  
        // When the flag is false the tick has already drawn one last update, and the loop simply
        // ends without scheduling another run.
        if(discoverInProgress) {
          statusPoller.schedule(150);				
        }
      }
    };
    
    statusPoller.schedule(150);
  }
 
  private void clearMessage() {
    messageLabel.removeStyleName("red-font");
    messageLabel.setText(" ");    
  }
  
  private void handleDiscoverArrayClick() {
    // Checking or unchecking an array also stops the progress loop. Add is then enabled only while
    // at least one array is checked.
    discoverInProgress = false;     
    addBtn.setEnabled(discoverWidget.hasCheckedArrays());
  }

  public void failedAdd() {
    // The red style added here stays on the label until clearMessage or successfulAdd removes it.
    messageLabel.setText(resource.DiscoverPanel_11());
    messageLabel.addStyleName("red-font");
    discoverWidget.failedAdd();
  }

  private void successfulDiscovery() {
    int discovered = discoverWidget.getAllArrays().size();
    discoveryProgressBar.hide();
    discoverInProgress = false;            
    // Exactly one array picks the singular message DiscoverPanel_4. Every other count, including
    // zero, uses DiscoverPanel_2.
    messageLabel.setText(((discovered == 1)?resource.DiscoverPanel_4(discovered):resource.DiscoverPanel_2(discovered)));
    buttonFlexPanel.setWidget(0, 0, messageLabel);
  }
  

  private void failedDiscovery() {
    discoveryProgressBar.hide();
    discoverInProgress = false;     
    messageLabel.addStyleName("red-font");
    messageLabel.setText(resource.DiscoverPanel_16());
    buttonFlexPanel.setWidget(0, 0, messageLabel);
  }
 

  public void successfulAdd() {
    // The count comes from getArraysToAdd, which writes the password and tags into the checked
    // arrays again. It is taken before discoverWidget.successfulAdd runs.
    int numArraysAdded = getArraysToAdd().size();
    messageLabel.removeStyleName("red-font");
    // For example, 3 added arrays produce DiscoverPanel_13 + "3 " + DiscoverPanel_15 + ".", while
    // 1 uses DiscoverPanel_14.
    String addText = resource.DiscoverPanel_13()+numArraysAdded+" "+((numArraysAdded == 1)?resource.DiscoverPanel_14():resource.DiscoverPanel_15())+".";
    messageLabel.setText(addText);
    discoverWidget.successfulAdd();
  }

  public int setTabOrder() {
    return setTabOrder(1);
  }

  /**
   * Tab order is: settings header tools, password, Add, Close.
   * Returns how many indices were used, so callers can continue numbering after it.
   */
  public int setTabOrder(int startTabIndex) {
    // Example: with two header tools and a start of 1, the tools get 1 and 2, the password 3, Add
    // 4 and Close 5, and 5 is returned.
    int index = startTabIndex;
    List<Widget> tools = settingsPanelContainer.getHeader().getTools();
    for(Widget tool : tools) {
      System.out.println("Tool Index "+index+" -- "+tool.getElement());
      tool.getElement().setTabIndex(index++);
    }
    passwd.setTabIndex(index++);
    addBtn.setTabIndex(index++);
    closeBtn.setTabIndex(index++);
    return index - startTabIndex;
  }
}
