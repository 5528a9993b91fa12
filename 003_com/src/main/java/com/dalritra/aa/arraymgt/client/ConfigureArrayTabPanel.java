/*
 * Shows one array's details as a row of tabs, one for each tab registered through add. display
 * clears every tab, rebuilds the tab panel with all registered tabs for the new array, and
 * reselects the first tab. Selecting a tab hides whatever tab is showing and shows the chosen one
 * for the current array. hide collapses the panel to zero size instead of removing it.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.gwt.common.ui.OverlappingTabPanel;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.PasswordChangeEvent;

import java.util.ArrayList;
import java.util.List;

public class ConfigureArrayTabPanel extends ResizeComposite implements ContextPanel {

	/**
	 * allTabs holds every registered tab; displayedTabs holds those currently in the tab panel, in
	 * tab order, so selection indexes into it.
	 */
	private List<ArrayContextTab> allTabs = new ArrayList<ArrayContextTab>();
	private List<ArrayContextTab> displayedTabs = new ArrayList<ArrayContextTab>();
	private OverlappingTabPanel tabp = new OverlappingTabPanel(1.2, Style.Unit.EM);
	private DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);
	/**
	 * Stays -1 until the first display.
	 */
	private int selectedTab = -1;
	
	ArrayInfo                 currentInfo;

	/**
	 * Constructor for configure array tab panel.
	 */
	public ConfigureArrayTabPanel() {
		
		initWidget(mainPanel);
		mainPanel.getElement().setId("ConfigureArrayTabPanel-MainPanel");
		mainPanel.add(tabp);

		tabp.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(
					SelectionEvent<Integer> event) {
				handleTabSelection(event.getSelectedItem());
			}
		});
		
		/**
		 * TODO Figure out what to do on the browser resize... to resize the table.
		 */
		UIMediator.getInstance();
		Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				doResize();
			}
		});
	}
	
	private void doResize() {
		System.out.println("ConfigureArrayTabPanel.doResize");
	}

	private void handleTabSelection(int tab) {

		/*
		 * Remove the currently displayed tab.
		 */
		for(ArrayContextTab t:allTabs) {
			// Hides every tab that is showing, not just the previous selection, so at most one
			// stays shown.
			if(t.isDisplayed()) {
				t.hide();
			}
		}
		// An out-of-range index or no current array leaves every tab hidden.
		if(	tab < displayedTabs.size() && 
				null != currentInfo) {
			
			displayedTabs.get(tab).displayTab(currentInfo);
			selectedTab = tab;
		}
		

	}

	@Override
	public void display(ArrayInfo info) {
		for(ArrayContextTab tab:allTabs) {
			tab.clearArrayData();
		}
		currentInfo = info;
		selectedTab = 0;
		// getPanelsForArray refills and returns the same tabp, so this assignment leaves the field
		// pointing at the same panel.
		tabp = getPanelsForArray(info);
		mainPanel.setSize("100%", "100%");

	}

	private OverlappingTabPanel getPanelsForArray(ArrayInfo info) {
		// Empties both the tab panel and displayedTabs, so repeated displays do not stack tabs.
		clearTabPanel();
		
		for(ArrayContextTab acTab:allTabs) {
			acTab.setSize("100%", "100%");
			tabp.add(acTab, acTab.getTitle());
			// With no array, each tab is cleared and only marked as displayed.
			if(info != null) {
				acTab.displayTab(info);
			}
			else {
				acTab.clearArrayData();
				acTab.displayed();
			}
			displayedTabs.add(acTab);
		}

		// When the panel is already on the wanted index, the selection handler is called directly
		// so the chosen tab is still shown.
		if(tabp.getSelectedIndex() != selectedTab) {
			tabp.selectTab(selectedTab);
		}
		else {
			handleTabSelection(selectedTab);
		}
		tabp.setSize("100%", "100%");
		
		return tabp;
	}

	@Override
	public void hide() {
		// Changes only the size; tabs and currentInfo are kept for the next display.
		mainPanel.setSize("0px", "0px");
	}

	public void add(ArrayContextTab tab) {
		allTabs .add(tab);
	}
	
	public void remove(ArrayContextTab tab) {
		allTabs .remove(tab);
	}


	private void handleArrayEvents(String arrayId,List<ModelEvent> evtList) {
		
		if(null == currentInfo) {
			return;
		}
		// Events for any other array are ignored.
		if(!currentInfo.getMetaData().getId().equals(arrayId)) {
			return;
		}
		
		for(ModelEvent e : evtList) {
			if(e instanceof PasswordChangeEvent) {
				PasswordChangeEvent pwdEvent = (PasswordChangeEvent)e;
				// Only a password change marked invalid redisplays the panel; valid ones are
				// skipped.
				if (pwdEvent.getPwdValidStatus() == true) {
				   continue;   
				}
				resetMainPanel();
			}
		}
	}
	
	private synchronized void resetMainPanel() {
		display(currentInfo);
	}

	private synchronized void clearMainPanel() {
		mainPanel.clear();
	}
	
	private synchronized void clearTabPanel() {
		tabp.clear();
		displayedTabs.clear();
	}

}
