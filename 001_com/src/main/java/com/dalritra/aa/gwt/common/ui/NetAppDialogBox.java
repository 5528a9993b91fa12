package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.util.TabFocusHelper;

/**
 * An extended version of the GWT DialogBox. <br/>
 * <br/>
 * Features include:
 * <ul>
 * <li>A dialog box is modal (with a glass panel) unless set otherwise.</li>
 * <li>Tab handling is delegated to a {@link TabFocusHelper} created when the
 * dialog is shown, so keyboard focus stays within the dialog.</li>
 * <li>If the contained widget implements {@link HasTabOrder}, its
 * {@link HasTabOrder#setTabOrder()} method is invoked when it is set.</li>
 * </ul>
 */
public class NetAppDialogBox extends DialogBox {
	/**
	 * Flag to indicate whether a dialog is being shown.
	 */
	public static boolean dialogOpen = false;
	/*
	 * Automatic rescan setting handed to the focus helper. 0 = manual only,
	 * -1 = automatic, n>0 = rescan count.
	 */
	int autoRescan = 0;

	/**
	 * Created on the first show and kept afterwards, so later shows reuse the same helper.
	 */
	TabFocusHelper focusHelper;

	/**
	 * Holds a focus target requested before the first show. Once the helper exists, requests go
	 * straight to it and this field is no longer read.
	 */
	Focusable firstFocusWidget = null;

	/**
	 * Creates a dialog with a modal/auto hide mode.
	 * 
	 * @param autoHide
	 * @param modal
	 */
	public NetAppDialogBox(boolean autoHide, boolean modal) {
		super(autoHide, modal);
		// The glass panel is added only for modal dialogs.
		if (modal)
			setGlassEnabled(true);
		setAnimationEnabled(true);
	}

	public NetAppDialogBox() {
		this(false, true);
	}

	/**
	 * Also invoke the {@link HasTabOrder#setTabOrder} interface to perform any
	 * enumeration of tab decisions for your widget if it implements this
	 * interface.
	 */
	@Override
	public void setWidget(Widget w) {
		// pass it on as the only contained widget
		super.setWidget(w);
		// If we support tab order elements, enumerate
		// the elements if this is part of our structure.
		if (w instanceof HasTabOrder)
			((HasTabOrder) w).setTabOrder();
	}

	/**
	 * Centers the dialog on the screen but requires a rough estimate of the
	 * size of the widget. If the root panel is too small to show the given
	 * width and height, the dialog is placed near the upper left hand corner
	 * instead.
	 * 
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void center(final int maxWidth, final int maxHeight) {
		// If the RootLayoutPanel is big enough to show the content, we use the
		// built in center method from GWT. Otherwise, it will put the widget
		// underneath the browser toolbar.
		if (!isShowing())
			if (RootLayoutPanel.get().getOffsetHeight() < maxHeight
					|| RootLayoutPanel.get().getOffsetWidth() < maxWidth) {
				// Runs only when the dialog is not already showing; a visible dialog is not moved.
				// If the root panel is smaller than either size, for example 600 px high for a
				// maxHeight of 800, the dialog is pinned at 30,30 so its top-left corner stays on
				// screen.
				setPopupPosition(30, 30);
				show();
			} else
				super.center();
	}

	/**
	 * When opened, we enumerate the elements for tab usage within the container
	 * element. Calling this from a subclass which initializes the dialog after
	 * construction will cause the tab enumeration to take place.
	 * 
	 * @see com.google.gwt.user.client.ui.DialogBox#show()
	 */
	@Override
	public void show() {
		// The helper is created after super.show(), when the dialog is already attached.
		super.show();
		if (focusHelper == null)
			focusHelper = new TabFocusHelper(this);

		// pass the rescan setting on to the focus helper
		focusHelper.setAutoElementRescan(autoRescan);
		// set open flag
		dialogOpen = true;
		// A failure while setting focus is swallowed so show still completes; the open flag is
		// already set by then.
		try {
			if (firstFocusWidget != null)
				focusHelper.setInitialFocus(firstFocusWidget);
			else
				setFocus();
		} catch (Exception x) {
			// ignore
		}
	}

	/**
	 * Make sure we unregister if closed which removes the focus helper for the
	 * dialog from the stack.
	 */
	@Override
	public void hide() {
		super.hide();
		dialogOpen = false;
		// The helper is unregistered but kept, so the next show uses this same instance.
		if (focusHelper != null)
			focusHelper.unregister();
	}

	/**
	 * Set the first Focusable element to receive the actual focus when the
	 * dialog opens.
	 * 
	 * @param focusOnMe
	 *            the Focusable element to receive focus
	 */
	public void setInitialFocus(Focusable focusOnMe) {
		// Before the first show the target is stored and applied by show; after that it is passed
		// on at once.
		if (focusHelper != null)
			focusHelper.setInitialFocus(focusOnMe);
		else
			firstFocusWidget = focusOnMe;
	}

	/**
	 * Point focus at the first Focusable element.
	 */
	public void setFocus() {
		if (focusHelper != null)
			focusHelper.setFirstFocus();
	}

	/**
	 * Rescan our widget tree to find new Focusable elements, calculate their
	 * relative tab index order and distribute.
	 */
	public void rescanTabbingElements() {
		if (focusHelper != null)
			focusHelper.scanContainerElements();
	}

	/**
	 * Switch automatic rescanning of the tab elements on or off.
	 * 
	 * @param rescan
	 *            whether to set the element rescan method to automatic.
	 */
	public void setTabbingRescanAutomatically(boolean rescan) {
		// Maps true to -1 (automatic) and false to 0 (manual only), using the autoRescan encoding.
		// It is stored so a helper created later in show receives the same setting.
		autoRescan = rescan ? -1 : 0;
		if (focusHelper != null)
			focusHelper.setAutoElementRescan(rescan);
	}

	/**
	 * Automatically rescan the set number of times. Reset with 0 if you don't
	 * want this behavior.
	 * 
	 * @param rescanCount
	 *            the number of times to rescan the tab elements before stopping
	 *            if not shut off manually first.
	 */
	public void setTabbingRescanAutomatically(int rescanCount) {
		// Stored unchanged: 0 turns rescanning off, and n greater than 0 rescans n times.
		autoRescan = rescanCount;
		if (focusHelper != null)
			focusHelper.setAutoElementRescan(rescanCount);
	}

	/**
	 * Before the first show there is no helper, so native events get no preview handling here at
	 * all.
	 */
	@Override
	protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
		// the focus helper handles the event; the superclass is not called
		if (focusHelper != null)
			focusHelper.onPreviewNativeEvent(event);
	}

}
