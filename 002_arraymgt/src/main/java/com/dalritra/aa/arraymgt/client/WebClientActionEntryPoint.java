/*
 * Builds the page for one storage-system action, chosen by the page URL. onModuleLoad reads the
 * action id and target parameters and sets up the UI mediator with a new event bus. It picks an
 * action handler by substring match on the action id, then shows that handler's widget in a
 * header-less content panel inside a viewport on the root layout panel. For the delete action it
 * also fetches the array's details through the async service and swaps in the handler's widget
 * once they arrive. The class also supplies the main panel and logo to the styled application
 * wrapper.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.actions.ActionHandler;
import com.dalritra.aa.arraymgt.client.actions.ActionHandler_AddStorageSystem;
import com.dalritra.aa.arraymgt.client.actions.ActionHandler_DeleteStorageSystem;
import com.dalritra.aa.arraymgt.client.actions.ActionHandler_DiscoverStorageSystems;
import com.dalritra.aa.arraymgt.client.actions.ActionHandler_EditStorageSystem;
import com.dalritra.aa.arraymgt.client.actions.ActionHandler_Unknown;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.arraymgt.common.ObjectIdUtil;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.devicemgt.exceptions.DuplicateArrayException;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnableToConnectException;
import com.soltevo.eseries.aa.gwt.style.client.ApplicationContent;
import com.soltevo.eseries.aa.gwt.style.client.StyledApplication;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.container.Viewport;

import java.util.ArrayList;

public class WebClientActionEntryPoint implements EntryPoint, ApplicationContent {

    ContentPanel basePanel = new ContentPanel();

    Viewport viewport;

    private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

    ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);
    ArrayMgtUIMediator uim;
    ActionHandler handler;

    @Override
    public void onModuleLoad() {
        // The action id selects the handler below; when both are present, the "targets" parameter
        // wins over "objectId".
        String actionUid = Window.Location.getParameter("actionUid");
        String objectId = Window.Location.getParameter("targets");
        if (objectId == null) objectId = Window.Location.getParameter("objectId");
        String href = Window.Location.getHref();
        System.out.println("URL: '" + href + "'\n");

        Resources.INSTANCE.vendorcss().ensureInjected();

        final EventBus eventBus = new SimpleEventBus();

        // init must run before getInstance; every later mediator call (turnOnWait, turnOffWait,
        // handleError) depends on this order.
        ArrayMgtUIMediator.init(new ArrayMgtUIMediatorWorker(eventBus));
        uim = ArrayMgtUIMediator.getInstance();
        this.basePanel.setHeaderVisible(false);

        StyledApplication.initializeApplication(this, new ArrayList<>());
        final RootLayoutPanel root = RootLayoutPanel.get();

        String arrayId = null;
        // arrayId stays null when no target is given, and extractArrayId also returns null for ids
        // not starting with "urn:", so handlers can receive null.
        if (objectId != null){
            arrayId = extractArrayId(objectId);
        }

        if (actionUid != null){
            // Tests use contains and run in order, so the first matching substring wins; for
            // example, an id holding both "createStorageSystem" and "deleteStorageSystem" gets the
            // add handler.
            if (actionUid.contains("createStorageSystem")){
                this.handler = new ActionHandler_AddStorageSystem();
            } else if (actionUid.contains("deleteStorageSystem")){
                this.handler = new ActionHandler_DeleteStorageSystem(uim, basePanel);
                // Both outcomes turn off the wait indicator started below; on success, the handler
                // is given the loaded ArrayInfo.
                final AsyncCallback<ArrayInfo> callback = new AsyncCallback<ArrayInfo>() {

                    @Override
                    public void onFailure(final Throwable caught) {
                        uim.turnOffWait();
                        uim.handleError("Error while loading Storage System", caught);
                    }

                    @Override
                    public void onSuccess(final ArrayInfo info) {
                        uim.turnOffWait();
                        // The old widget is removed before setArrayInfo, and the panel then shows
                        // whatever widget the handler returns after the info is applied.
                        basePanel.remove(handler.getWidget());
                        handler.setArrayInfo(info);
                        basePanel.setWidget(handler.getWidget());
                    }
                };
                String action = resource.treeprototypeEntryPoint_14(); //$NON-NLS-1$
                this.uim.turnOnWait(action);
                // The call is asynchronous, so the code after this if-chain runs first and the
                // panel briefly shows the handler's widget without array info.
                this.service.getArrayInfo(arrayId, callback);
            } else if (actionUid.contains("editStorageSystem")){
                this.handler = new ActionHandler_EditStorageSystem(arrayId);
            } else if (actionUid.contains("discoverStorageSystems")){
                this.handler = new ActionHandler_DiscoverStorageSystems();
            } else {
                this.handler = new ActionHandler_Unknown(arrayId);
            }
        } else {
            this.handler = new ActionHandler_Unknown(arrayId);
        }
        // Every branch above assigns handler, so it is non-null here.
        this.basePanel.setWidget(this.handler.getWidget());
        this.viewport = new Viewport();
        this.viewport.setWidget(this.basePanel);
        root.add(this.viewport);
    }

    /**
     * Maps an add failure to an error dialog. A connection failure gets a localized message built
     * from information; duplicate-array and SAN-model errors show the exception's own localized
     * text; anything else gets a generic add-error message.
     */
    protected void handleAddError(final String information, final Throwable t) {
        if (t instanceof UnableToConnectException){
            handleError(this.resource.addDeviceAction(), this.resource.errorUnableToConnect(information));
        } else if (t instanceof DuplicateArrayException || t instanceof SanModelException){
            handleError(resource.addDeviceAction(), t);
        } else {
            handleError(resource.addDeviceAction(), resource.errorDuringAdd(information));
        }
    }

    private void handleError(final String action, final Throwable t) {
        ErrorDialog.showError(action, t.getLocalizedMessage(), null);
    }

    private void handleError(final String action, final String message) {
        ErrorDialog.showError(action, message, null);
    }

    /**
     * A "urn:" target is decoded as a request parameter, then as a path variable, and the text
     * after the first slash is returned; for example, a decoded "x/abc/def" yields "abc/def".
     * Without a slash, a "Malformed" marker string with the decoded id is returned instead, using
     * a separate prefix when a percent sign remains. Null or non-"urn:" input gives null.
     */
    public String extractArrayId(final String targetId) {
        String arrayId = null;
        if (targetId != null && targetId.startsWith("urn:")) {
            String objectId = ObjectIdUtil.decodeParameter(targetId);

            objectId = ObjectIdUtil.decodePathVariable(objectId);
            if (objectId.contains("/")) {
                arrayId = objectId.substring(objectId.indexOf('/') + 1);
            } else {
                if (objectId.contains("%")) {
                    arrayId = "Malformed % ID:" + objectId;
                } else {
                    arrayId = "Malformed ID:" + objectId;
                }
            }
        }
        return arrayId;
    }

    /**
     * Builds a new proxy through GWT.create instead of returning this instance's service field.
     */
    public static ArrayDataServiceAsync getService() {
        return (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);
    }

    @Override
    public String getApplicationTitle() {

        return "";
    }

    @Override
    public Widget getMainContent() {
        return this.basePanel;
    }

    @Override
    public ImageResource getLogo() {
        return Resources.INSTANCE.vendorLogo();
    }
}
