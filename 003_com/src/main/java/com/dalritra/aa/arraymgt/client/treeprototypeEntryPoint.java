package com.dalritra.aa.arraymgt.client;

import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.gwt.common.ui.NavigationTarget;
import com.dalritra.aa.gwt.common.ui.UCTopPanel;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.soltevo.eseries.aa.gwt.style.client.ApplicationContent;
import com.soltevo.eseries.aa.gwt.style.client.Framework;
import com.soltevo.eseries.aa.gwt.style.client.StyledApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class treeprototypeEntryPoint implements EntryPoint, ApplicationContent {
	
	// allow drag and drop

	PickupDragController dragController;
	TreePanel treePanel;
	DockLayoutPanel leftPanel;
	ArrayStatusTable arrayTableDisplay;
	private DockLayoutPanel basePanel;
	
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	/**
	 * Created on first use so every caller, including getMainContent, gets the same panel. EM
	 * units size docked children relative to the font size.
	 */
	private DockLayoutPanel getBasePanel()
	{
		if (basePanel == null){
			basePanel = new DockLayoutPanel(Style.Unit.EM);
			basePanel.setHeight("100%");
		}
		return basePanel;
	}
	
	/**
	 * Parses the window url looking for tasklabels and taskurls parameters and returns them as anchors.
	 * Both parameters are comma separated lists; they are only used when both have the same number of entries.
	 */
	private List<? extends Widget> parseLabelAndUrls()
	{
		String labelParam = "tasklabels";
		String urlParams = "taskurls";
		String labels = Window.Location.getParameter(labelParam);
		String urls = Window.Location.getParameter(urlParams);
		List<NavigationTarget> targets = new ArrayList<NavigationTarget>();
		
		
		if (labels != null && urls != null)
		{
			String[] label = labels.split(",");
			String[] url = urls.split(",");
			
			// Unequal counts drop every entry; no partial pairing is made.
			if (label.length == url.length)
			{
				for (int i = 0; i < label.length; i++)
				{
					NavigationTarget x = new NavigationTarget(label[i],url[i]);
					targets.add(x);
				}
			}
		}
		
		int i=0;
		List<Anchor> anchors = new ArrayList<Anchor>();
		for (NavigationTarget x: targets)
		{
			// These URLs come from the page address, so they pass through sanitizeUri before
			// becoming link targets.
			Anchor a = new Anchor(x.getTitle(),UriUtils.sanitizeUri(x.getUrl()));
			anchors.add(a);
		}
		
		
		
		return anchors;
	}
	/**
	 * The entry point method, called automatically by loading a module that
	 * declares an implementing class as an entry-point
	 */

	public void onModuleLoad() {
		// ensureInjected adds the stylesheet once; later calls do nothing.
		Resources.INSTANCE.vendorcss().ensureInjected();
		
		final EventBus eventBus = new SimpleEventBus();

		// Set up first, because uim below and loadArrayInfoForDisplay read UIMediator.getInstance.
		ArrayMgtUIMediator.init(new ArrayMgtUIMediatorWorker(eventBus));
		
		final UIMediator uim = UIMediator.getInstance();
		

		Resources res = Resources.INSTANCE;
		ImageResource imgRes = res.vendorLogo();
		Image vendorLogo = new Image(imgRes);
		
		RootLayoutPanel root = RootLayoutPanel.get();
		
		List<Widget> textBlocks = new ArrayList<Widget>(); //By adding items to this list you can add new text blocks
		
		final Framework fw = StyledApplication.initializeApplication(this,	textBlocks);
		
		// designate panels to use for left side of split panel
		leftPanel = new DockLayoutPanel(Style.Unit.PX);

		SplitLayoutPanel contentPanel = new SplitLayoutPanel();

	    // The whole page is the drag boundary. false means a drop on the page itself is refused,
	    // so only registered drop targets accept widgets.
	    dragController = new PickupDragController(RootPanel.get(), false);

	    // double click on a table row loads the info of that array
		
		treePanel = new TreePanel();
		
		arrayTableDisplay = new ArrayStatusTable(
				new ArrayStatusTableCallback() {	// optional callbacks
					public void onTableSingleClick(String id) {
						
					}
					// A double-click on a row loads that array's info; single clicks do nothing
					// here.
					public void onTableDoubleClick(String id) {
						loadArrayInfoForDisplay(id);
					}
				}
				);
		// callbacks from tree to table
		treePanel.addTreeSelectionHandler(arrayTableDisplay); //handles selection of array or folder icon (context sensitive)
		// The table also receives double-click, perspective selection and perspective click events
		// from the tree.
		treePanel.addTreeDCSelectionHandler(arrayTableDisplay);
		treePanel.addPerspectiveSelectionHandler(arrayTableDisplay);
		treePanel.addPerspectiveClickHandler(arrayTableDisplay);
		
		treePanel.setSize("100%","100%");
		
		// special handling of command panel to deal with show/hide
		CommandControl commandControl = new CommandControl(treePanel);
		HidingPanel hp = new HidingPanel(resource.treeprototypeEntryPoint_7(), commandControl, leftPanel);
		// leftPanel uses PX, so the command panel is 200 px high. The center tree must be added
		// after every edge, because DockLayoutPanel rejects edges added after the center.
		leftPanel.addSouth( hp, 200);
		leftPanel.add(treePanel);
		leftPanel.setSize("100%", "100%");
		
		// The tree side starts 250 px wide and the user can drag the splitter. The table is added
		// after it as the center.
		contentPanel.addWest(leftPanel, 250);
	
		contentPanel.add(arrayTableDisplay);
		arrayTableDisplay.setSize("100%", "100%");
		
		List<NavigationTarget> navWidgs = new ArrayList<NavigationTarget>();
		UCTopPanel ucTopPanel = new UCTopPanel(resource.treeprototypeEntryPoint_12(), navWidgs);


		// test the real url target service
		getService().getNavigationTargets(new AsyncCallback<List<NavigationTarget>>() {
		
			// Runs after onModuleLoad returns, so these anchors come after the ones parsed from
			// the page address.
			public void onSuccess(List<NavigationTarget> result) {
				List<Anchor> navWidgs = new ArrayList<Anchor>();
				for (NavigationTarget x: result)
				{
					Anchor a = new Anchor(x.getTitle(),x.getUrl());
					navWidgs.add(a);
				}
				fw.addNavigationWidgets(navWidgs);
				
			}
			
			public void onFailure(Throwable caught) {
				/* Show the failure. */
				uim.handleError(resource
						.treeprototypeEntryPoint_13(), caught);
			}
		});

		//Here's a list of nav widges
		List<? extends Widget> navWidgs2 = parseLabelAndUrls();
		
		
		
		// Links from the page address are added now, before the service reply arrives.
		fw.addNavigationWidgets(navWidgs2);
		
		//Finally, lets add our content panel to the mix
		this.getBasePanel().add(contentPanel);
		// The framework widget, not basePanel, is attached to the root. fw was handed this
		// application, whose getMainContent returns basePanel.
		root.add(fw.getStyledWidget());

		
		// apply the framework's root styling to the main content when it provides one
		
		if (fw.getRootWidgetStyling() != null) {
			this.getMainContent().addStyleName(fw.getRootWidgetStyling());
		}

	}

	/**
	 * The wait indicator is on while the request runs, and both callbacks turn it off. A failure
	 * also reports the error under the same action label.
	 */
	private void loadArrayInfoForDisplay(String arrayId)
	{
		final String action = resource
				.treeprototypeEntryPoint_14();
		final UIMediator uim = UIMediator.getInstance();
		
		final AsyncCallback<ArrayInfo> callback = new AsyncCallback<ArrayInfo>() {
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError(action, caught);
			}

			public void onSuccess(ArrayInfo info) {
				uim.turnOffWait();
			}
		};
		// Turned on before the request is sent, so turnOffWait in either callback always follows
		// it.
		uim.turnOnWait(action);
		getService().getArrayInfo(arrayId, callback);
	}
	
	public static ArrayDataServiceAsync getService() {
		// Each call builds a new service proxy through GWT.create.
		return (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);
	}

	@Override
	public String getApplicationTitle() {
		return "";
	}

	@Override
	public Widget getMainContent() {	
		return this.getBasePanel();
	}

	@Override
	public ImageResource getLogo() {
		Resources res = Resources.INSTANCE;
		return res.vendorLogo();
	}
}
