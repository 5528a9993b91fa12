/*
 * Builds the whole page at module load: a tree on the left, a collapsible command drawer beneath
 * it, and an array status table in the center, all inside a viewport added to the root layout
 * panel. The tree forwards selection, data-center and perspective events to the table.
 * Double-clicking a table row requests that array's details from the array data service, with a
 * wait indicator around the request. The mediator singleton is initialised with an
 * event-bus-backed worker before the layout is built. One lazily created base panel serves both as
 * the viewport content and as the application's main content.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.gwt.common.ui.NavigationTarget;
import com.dalritra.aa.gwt.common.ui.NetAppBorderLayoutPanel;
import com.dalritra.aa.gwt.common.ui.NetAppContentPanel;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.soltevo.eseries.aa.gwt.style.client.ApplicationContent;
import com.soltevo.eseries.aa.gwt.style.client.StyledApplication;
import com.sencha.gxt.core.client.util.Margins;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.container.BorderLayoutContainer;
import com.sencha.gxt.widget.core.client.container.MarginData;
import com.sencha.gxt.widget.core.client.container.Viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class treeprototypeEntryPoint implements EntryPoint, ApplicationContent {
	TreePanel treePanel;
	NetAppBorderLayoutPanel leftPanel;
	private NetAppContentPanel commandContent;
	ContentPanel basePanel;
	BorderLayoutContainer mainPanel;
	Viewport viewport;
	ArrayStatusTableSencha arrayTableDisplay;
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
	    // Load the css file from the module
	    Resources.INSTANCE.vendorcss().ensureInjected();

	    // Create the top level command processor
	    EventBus eventBus = new SimpleEventBus();
	    // ArrayMgtUIMediator.init runs before any handler can call getInstance, and it is given a
	    // worker built on the event bus created just above.
	    ArrayMgtUIMediator.init(new ArrayMgtUIMediatorWorker(eventBus));
	    
	    // initialize the ui mediator
	    UIMediator.getInstance();
	    
		Resources res = Resources.INSTANCE;
		ImageResource imgRes = res.vendorLogo();

		Image netappLogo = new Image(imgRes);

		RootLayoutPanel root = RootLayoutPanel.get();
		
		StyledApplication.initializeApplication(this, new ArrayList<Widget>());
		viewport = new Viewport();
		
		// The TreePanel is the left 'border' of the UI
		treePanel = new TreePanel();

		// Single clicks do nothing; only a double click loads array details.
		arrayTableDisplay = new ArrayStatusTableSencha(new ArrayStatusTableCallback(){
			public void onTableSingleClick(String arrayId) 
			{}
			
		    public void onTableDoubleClick(String arrayId) 
		    {
		    	loadArrayInfoForDisplay(arrayId);
		    }
		});
		// The table is registered as the handler for four kinds of tree events, so it follows the
		// tree's selection and perspective changes.
		treePanel.addTreeSelectionHandler(arrayTableDisplay);
		treePanel.addTreeDCSelectionHandler(arrayTableDisplay);
		treePanel.addPerspectiveSelectionHandler(arrayTableDisplay);
		treePanel.addPerspectiveClickHandler(arrayTableDisplay);
		
		treePanel.setSize("100%", "100%");

		// CommandControl panel is the bottom left of the UI, in the command drawer
	    CommandControl commandControl = new CommandControl(treePanel);

	    // The drawer height is a message resource parsed as an integer, so a non-numeric value
	    // there throws NumberFormatException during load.
	    NetAppBorderLayoutPanel.BorderLayoutData southData = new NetAppBorderLayoutPanel.BorderLayoutData(Integer.parseInt(resource.commandPanelHeight()));
		southData.setMargins(new Margins(4));
		southData.setCollapsible(true);
		southData.setCollapseMini(true);
		southData.setSplit(false);

	    
	    // Collapse and expand resize the south region by hand. Collapsing sets its size to 30 and
	    // expanding restores the configured height. Each then re-sets the south widget and forces
	    // a layout so the new size takes effect.
	    commandContent = new NetAppContentPanel() {
			@Override
            protected void onCollapse() {
                super.onCollapse();
                leftPanel.collapseSouth(this);
                // the collapsed size is always 30, however it was collapsed
                southData.setSize(30);
                leftPanel.setSouthWidget(commandContent, southData);
                leftPanel.forceLayout();
            }

            @Override
            protected void onExpand() {
                super.onExpand();
                leftPanel.expandSouth(this);
                southData.setSize(Integer.parseInt(resource.commandPanelHeight()));
                leftPanel.setSouthWidget(commandContent, southData);
                leftPanel.forceLayout();
            }
	    };
	    commandContent.setHeadingText(resource.treeprototypeEntryPoint_7()  );
	    commandControl.setSize("100%", "12em");
	    commandContent.setWidget(commandControl);
		
	    
	    MarginData centerData = new MarginData(5);

		// leftPanel is assigned here, after the drawer overrides that use it were defined. Those
		// overrides only run later, when collapse and expand are called at the end of
		// onModuleLoad.
		leftPanel = new NetAppBorderLayoutPanel();
		leftPanel.setSouthWidget(commandContent, southData);
		leftPanel.setCenterWidget(treePanel, centerData);
		
		ContentPanel leftContent = new ContentPanel();
		leftContent.setWidget(leftPanel);
		leftContent.setHeaderVisible(false);
		
		// Now build up the overall display
	    
	    BorderLayoutContainer.BorderLayoutData mainWestData = new BorderLayoutContainer.BorderLayoutData(Integer.parseInt(resource.westPanelWidth()));
	    // The west width also comes from a message resource parsed as an integer. The region can
	    // be resized by dragging its split and can be collapsed.
	    mainWestData.setSplit(true);
	    mainWestData.setCollapsible(true);
	    mainWestData.setCollapseMini(true);
	    mainWestData.setMargins(new Margins(2));
	    MarginData mainCenterData = new MarginData(5);
		

		
		mainPanel = new BorderLayoutContainer();
		mainPanel.setWestWidget(leftContent, mainWestData);
		mainPanel.setCenterWidget(arrayTableDisplay, mainCenterData);

		// getBasePanel creates the panel on first use, so this call and getMainContent return the
		// same instance.
		getBasePanel().setWidget(mainPanel);
		
		viewport.setWidget(getBasePanel());
		root.add(viewport);
		
		// Collapsing and then expanding runs both overrides once, which leaves the drawer expanded
		// at the configured height with its layout applied.
		commandContent.collapse();
		commandContent.expand();
 }
	 /**
	  * 
	  * @return The BasePanel, the content panel that contains the view of the application
	  */
	  private ContentPanel getBasePanel() {
		  // Creates a headerless panel on the first call and returns that same panel on every
		  // later call.
		  if (basePanel == null)
		  {
			  basePanel = new ContentPanel();
			  basePanel.setHeaderVisible(false);
		  }
		  return basePanel;
	  }
	  
	  
	  // =========================================================================================================
	  //                           Navigation target stuff
	  // =========================================================================================================
	  private List<? extends Widget> parseLabelAndUrls()
		{
			// The values of these query params are comma-separated lists
			String labelParam = Window.Location.getParameter("tasklabels");
			String urlParams = Window.Location.getParameter("taskurls");
			
			List<NavigationTarget> targets = new ArrayList<NavigationTarget>();
			// Targets are built only when both parameters exist and split into the same number of
			// items. For example, labels 'A,B' with urls 'u1,u2' give two anchors, while 'A,B'
			// with 'u1' give none.
			if (labelParam != null && urlParams != null)
			{
				String[] labels = labelParam.split(",");
				String[] urls = urlParams.split(",");
				// No ArrayIndexOutOfBounds if this is false since we're testing here for length equality
				if (labels.length == urls.length) 
				{
					for (int i=0; i<labels.length; i++)
					{
						NavigationTarget x = new NavigationTarget(labels[i], urls[i]);
						targets.add(x);
					}
				}
			}
			int i=0;
			List<Anchor> anchors = new ArrayList<Anchor>();
			for (NavigationTarget x :targets)
			{
				Anchor a = new Anchor(x.getTitle(), x.getUrl());
				anchors.add(a);
			}
			return anchors;
		}
	    /**
	     * Load the data of an array for display when it is double clicked
	     * @param arrayId
	     */
	    private void loadArrayInfoForDisplay(String arrayId)
	    {	    	
	    	final String action = resource.treeprototypeEntryPoint_14();
	    	final UIMediator uim = UIMediator.getInstance();
	    	// On failure the wait is cleared and the error is handed to the mediator under the
	    	// same action text used for the wait message.
	    	AsyncCallback<ArrayInfo> callback = new AsyncCallback<ArrayInfo>() {
				public void onFailure(Throwable caught) 
				{
					uim.turnOffWait();
		    		uim.handleError(action,caught);
				}

				public void onSuccess(ArrayInfo info) 
				{
					uim.turnOffWait();
				}
	    	};
	    	// The wait starts before the request is sent, so it stays up until one of the
	    	// callbacks clears it.
	    	uim.turnOnWait(action);
	    	getService().getArrayInfo(arrayId, callback);
	    }
	/**
	 * Utility method to get an instance of the ArrayDataService interface proxy.
	 * @return The ArrayDataService interface proxy
	 */
	public static ArrayDataServiceAsync getService() {
		// Calls GWT.create each time rather than keeping a proxy in a field.
		return GWT.create(ArrayDataService.class);
	}

	@Override
	public String getApplicationTitle() {
		return "";
	}

	@Override
	public Widget getMainContent() {
		return getBasePanel();
	}

	@Override
	public ImageResource getLogo() {
		ImageResource imgRes = Resources.INSTANCE.vendorLogo();
		return imgRes;
	}
}
