/*
 * Hosts a set of registered ArrayContextTab panels in one tab panel and shows them for the array
 * passed to display. add and remove change the registered list. display clears each tab's data,
 * stores the ArrayInfo, resets the selection to the first tab and rebuilds the tab panel through
 * getPanelsForArray. Tab selection events go to handleTabSelection, which hides every shown tab
 * and shows only the chosen one, and a valid password change for the current array makes
 * handleArrayEvents redisplay it.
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
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.PasswordChangeEvent;

import java.util.ArrayList;
import java.util.List;

public class ConfigureArrayTabPanel extends ResizeComposite implements
		ContextPanel {
	/**
	 * allTabs is every registered tab; displayedTabs is the subset currently in the tab panel, in
	 * tab order, so a selected index maps into it.
	 */
	private List<ArrayContextTab> allTabs = new ArrayList<ArrayContextTab>();

	private List<ArrayContextTab> displayedTabs = new ArrayList<ArrayContextTab>();
	private OverlappingTabPanel tabp = new OverlappingTabPanel(1.2, Style.Unit.EM);
	private DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);
	private int selectedTab = -1;
	ArrayInfo currentInfo;

	public ConfigureArrayTabPanel() {
		initWidget(mainPanel);
		mainPanel.getElement().setId("ConfigureArrayTabPanel-MainPanel");
		mainPanel.add(tabp);
		tabp.addSelectionHandler(new SelectionHandler<Integer>() {

			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				handleTabSelection(event.getSelectedItem());
			}
		});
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

	/**
	 * Ignores an index past the displayed tabs, or a call made before any array is shown.
	 */
	private void handleTabSelection(int tab) {
		for (ArrayContextTab t : allTabs) {
			if (t.isDisplayed()) {
				t.hide();
			}
		}
		if (tab < displayedTabs.size() && currentInfo != null) {
			displayedTabs.get(tab).displayTab(currentInfo);
			selectedTab = tab;
		}
	}

	@Override
	public void display(ArrayInfo info) {
		// clear all the tabs
		for (ArrayContextTab tab : allTabs) {
			tab.clearArrayData();
		}
		currentInfo = info;
		selectedTab = 0;
		// getPanelsForArray fills and returns the same tabp instance already inside mainPanel, so
		// the assignment leaves the field unchanged.
		tabp = getPanelsForArray(info);
		mainPanel.setSize("100%", "100%");
	}

	/**
	 * Each registered tab is added and given the array data, or cleared when info is null.
	 */
	private OverlappingTabPanel getPanelsForArray(ArrayInfo info) {
		clearTabPanel();
		for (ArrayContextTab acTab : allTabs) {
			acTab.setSize("100%", "100%");
			tabp.add(acTab, acTab.getTitle());
			if (info != null) {
				acTab.displayTab(info);
			} else {
				acTab.clearArrayData();
				acTab.displayed();
			}
			displayedTabs.add(acTab);
		}
		// When the panel already has the wanted index selected, handleTabSelection is called
		// directly so the tab is still shown for the new array.
		if (tabp.getSelectedIndex() != selectedTab) {
			tabp.selectTab(selectedTab);
		} else {
			handleTabSelection(selectedTab);
		}
		tabp.setSize("100%", "100%");
		return tabp;
	}

	@Override
	public void hide() {
		// Hiding shrinks the panel to zero size rather than removing it; display restores it to
		// full size.
		mainPanel.setSize("0px", "0px");
	}

	public void add(ArrayContextTab tab) {
		allTabs.add(tab);
	}

	public void remove(ArrayContextTab tab) {
		allTabs.remove(tab);
	}

	private void handleArrayEvents(String arrayId,
			List<ModelEvent> evtList) {
		// Events are ignored unless they concern the array currently shown.
		if (currentInfo == null) {
			return;
		}
		if (!currentInfo.getMetaData().getId().equals(arrayId)) {
			return;
		}
		for (ModelEvent e : evtList) {
			if (e instanceof PasswordChangeEvent) {
				PasswordChangeEvent pwdEvent = (PasswordChangeEvent) e;
				if (pwdEvent.getPwdValidStatus()) {
					resetMainPanel();
				}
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
