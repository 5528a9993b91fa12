/*
 * Asks the user to confirm, then opens a small browser window on the server's collectSupportBundle
 * address, which is built from the GWT module base URL. The constructor queues loadHttpPort as an
 * entry command and shows the confirm dialog, whose Runnable calls doCollectBundle. httpPortNum
 * and useHttpPortNum are the shared state that decide whether the URL's port is swapped and https
 * is turned into http.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalritra.aa.gwt.common.ui.ConfimDialog;
import com.dalritra.aa.gwt.common.ui.OKDialog;

public class CollectBundlePanel {
	final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT
			.create(ArrayDataService.class);
	/**
	 * -1 means no port is known; useHttpPortNum must be true before doCollectBundle rewrites the
	 * port.
	 */
	private int httpPortNum = -1;
	private boolean useHttpPortNum = false;

	public CollectBundlePanel(final String action) {
		Runnable collect = new Runnable() {
			
			@Override
			public void run() {
				doCollectBundle();
			}
		};
		Scheduler.ScheduledCommand delayLoad = new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				loadHttpPort();
			}
		};
		// The service has no port request, so httpPortNum stays -1 and the page's own base URL is
		// used.
		Scheduler.get().scheduleEntry(delayLoad);

		ConfimDialog
				.confirm(
						action,
						"This operation collects and saves vCenter installation files into a compresed file "
								+ "which may be sent to customer support upon request for diagnostic and troubleshooting purposes.",
						collect);

	}

	private void loadHttpPort() {
		AsyncCallback<Integer> callback = new AsyncCallback<Integer>() {
			@Override
			public void onFailure(Throwable caught) {
				useHttpPortNum = false;
			}

			@Override
			public void onSuccess(Integer port) {
				httpPortNum = port;
				if (httpPortNum == -1) {
					// port-discovery failed
					useHttpPortNum = false;
				}
			}
		};
	}

	private void doCollectBundle() {
		String features = "menubar=no,location=no,resizable=yes,"
				+ "scrollbars=yes,status=no,toolbar=false,width=2,height=1";
		String origBase = GWT.getModuleBaseURL();
		String modName = GWT.getModuleName();
		origBase = origBase.substring(0, origBase.length() - modName.length()
				- 1);
		String base = null;
		if (useHttpPortNum) {
			int portStart = origBase.lastIndexOf(":");
			int slashLoc = origBase.indexOf("/", portStart);
			base = origBase.substring(0, portStart + 1) + httpPortNum
					+ origBase.substring(slashLoc);
			base = base.replace("https", "http");
		} else {
			base = origBase;
		}
		String saveUrl = base + "collectSupportBundle";
		try {
			Window.open(saveUrl, "", features);

		} catch (Exception ex) {
			String msg = "Failure ";
			msg += "URL: '" + saveUrl + "'<br><br>";
			msg += "Exception: " + ex.toString();
			System.out.println(msg);
			ex.printStackTrace();
			OKDialog.confirm("Failure ", msg, 24.0);
		}
	}

}
