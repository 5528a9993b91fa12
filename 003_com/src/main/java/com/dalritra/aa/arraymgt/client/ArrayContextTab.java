/*
 * Abstract base for tabs that each show one array's data. Every instance adds itself to the static
 * allTabs list, and all of them share the static current array and its loaded details. displayTab
 * reloads a tab only when it is dirty or the array has changed. Switching arrays marks every tab
 * dirty, so each one reloads the next time it is shown. loadArrayDetails fetches the details into
 * the shared static field while a wait indicator is shown, then runs an optional follow-up.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.arraymgt.common.ArrayMgmtDetails;
import com.dalritra.aa.gwt.common.ui.UIMediator;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayContextTab extends ResizeComposite {

	protected boolean dirty = true; // if true load data into tab when asked to
	// display

	protected static ArrayInfo currentArrayInfo;
	static List<ArrayContextTab> allTabs = new ArrayList<ArrayContextTab>();

	// Details for the currently selected array.
	public static ArrayMgmtDetails arrayDetails;
	private boolean displayed=false;
	private static final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
	.create(ArrayMgmtMessages.class);



	public ArrayContextTab() {
		allTabs.add(this);
	}

	/**
	 * Every registered tab is set dirty, whatever the argument is.
	 */
	protected static void setAllTabsDirty(boolean b) {
		for (ArrayContextTab t : allTabs) {
			t.dirty = true;
		}
	}

	public void clearArrayData(){
		arrayDetails = null;
		currentArrayInfo = null;
		setAllTabsDirty(true);
	}
	
	/**
	 * Shows the tab, loading it if necessary.
	 *
	 * @param metaData the array to show
	 */
	public void  displayTab(ArrayInfo metaData){
			displayed = true;
			String arrayId = metaData.getMetaData().getId();
			// When no array has been shown yet, the current id is "", so any real array id differs
			// and triggers a load.
			String currentId = currentArrayInfo==null? "": currentArrayInfo.getMetaData().getId();

			// Example: a clean tab shown again for the same array only refreshes its commands.
			// Showing a different array marks all tabs dirty, makes this array current, and loads
			// this tab.
			boolean load = dirty || !arrayId.equals(currentId);
			if (load) {
				if (!arrayId.equals(currentId))
					setAllTabsDirty(true);
				currentArrayInfo = metaData;
				loadTabData(arrayId);
				// The tab is marked clean as soon as the load is requested, even though
				// loadTabData may finish later.
				dirty = false;
			} else {
				updateCommands();
			}
			displayed();
		
	}

	public void reloadTabData() {
		if (currentArrayInfo == null)
			return;
		// The tab is set dirty before reloading. Unlike displayTab, this path does not clear the
		// flag.
		dirty = true;
		String arrayId = currentArrayInfo.getMetaData().getId();
		loadTabData(arrayId);
	}

	protected static void loadArrayDetails(String arrayId, final Runnable onDoneRun) {
		final UIMediator uim = UIMediator.getInstance();
		AsyncCallback<ArrayMgmtDetails> detailsCallback = new AsyncCallback<ArrayMgmtDetails>() {

			@Override
			public void onFailure(Throwable caught) {
				// On failure the shared details are cleared, and onDoneRun is not called, so
				// follow-up work runs only after a successful load.
				arrayDetails = null;
				uim.turnOffWait();
				uim.handleError(resource.ArrayContextTab_LoadArrayDet(), caught);
			}

			@Override
			public void onSuccess(ArrayMgmtDetails result) {
				uim.turnOffWait();
				arrayDetails = result;
				if(onDoneRun != null)
				  onDoneRun.run();
			}
		};
		uim.turnOnWait(resource.ArrayContextTab_LoadArrayDet());
		getService().getArrayDetails(arrayId, detailsCallback);

	}
	
	public abstract Widget getWidget();
	
	public abstract void loadTabData(String arrayId);
	
	public abstract void updateCommands();
	
	public abstract void displayed();
	
	public void hide(){
		displayed = false;
	}
	
	public boolean isDisplayed(){
		return displayed;
	}

  public static ArrayDataServiceAsync getService(){
    // Each call creates a new async service proxy through GWT.create.
    return GWT.create(ArrayDataService.class);
  }
}
