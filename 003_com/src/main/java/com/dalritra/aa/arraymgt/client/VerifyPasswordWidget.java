/*
 * Password field with a verify link and a status icon. Clicking the link sends the array id and
 * the typed password to service.verifyPassword, and the boolean reply sets the state to pass or
 * fail. A keystroke, setText or resetWidget returns the state to unknown. setVerifyPasswordStatus
 * is the single place that updates the icon and tooltip, and it fires VerifyPasswordEvent only
 * when the state actually changes; owners then read the result through hasPasswordChange and
 * isPasswordValid.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.gwt.common.ui.TooltipAddon;
import com.dalritra.aa.gwt.common.ui.UIMediator;

public class VerifyPasswordWidget extends Composite {

	private HorizontalPanel changePwdPanel = new HorizontalPanel();
	private PasswordTextBox passwdBox = new PasswordTextBox();
	/**
	 * Holds the current status icon markup and carries the tooltip attached in displayWidget.
	 */
	private Anchor verifyStatusIcon = new Anchor();
	private TooltipAddon vToolTip;

	private static final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	String verifyToolTip = resource.VerifyPasswordWidget_0();

	UIMediator uim = UIMediator.getInstance();
	SimpleEventBus eventBus = new SimpleEventBus();

	static final String DEFAULT_LABEL = resource.VerifyPasswordWidget_1();
	String arrayId = null;
	final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT
					.create(ArrayDataService.class);
	private HorizontalPanel innerPanel;
	boolean enabled = true;
	Resources resources = Resources.INSTANCE;

	/**
	 * Icon markup strings are built once in the constructor; setVerifyPasswordStatus chooses among
	 * them.
	 */
	String icon_PwNotValid_Html;
	String icon_PwVerifiedGood_Html;
	String icon_PwVerifyNeeded_Html;
	String pwLabelStr;

	/**
	 * Each state holds an icon file name and a tooltip. setVerifyPasswordStatus takes the icon
	 * from the three HTML fields and only the tooltip from here.
	 */
	public enum PasswordState{
		unknown("vcenter_status_warning.png", resource.VerifyPasswordWidget_10()),
		pass("vcenter_status_normal.png", resource.VerifyPasswordWidget_12()),
		fail("vcenter_status_alarm.png", resource.VerifyPasswordWidget_14());
		
		private String statusIcon;
		private String tooltipStr;
		
		PasswordState(String iconStr, String tooltip) {
			statusIcon = iconStr;
			tooltipStr = tooltip;
		}
		
		public String getIconName() {
			return statusIcon;
		}
		public String getToolTip() {
			return tooltipStr;
		}
	}
	/**
	 * Starting at unknown means the initial setVerifyPasswordStatus call in displayWidget fires no
	 * event.
	 */
	private PasswordState status = PasswordState.unknown;

	/**
	 * With no array id, the verify link does nothing until setArrayId is called.
	 */
	public VerifyPasswordWidget() {
		this(null, DEFAULT_LABEL);
	}
	/** Call this constructor when creating a verify password
	 * widget, specifying the array ID to use in the password verification.
	 * 
	 * @param id  The array ID
	 */
	public VerifyPasswordWidget( String id) {
		this( id, DEFAULT_LABEL);
	}
	
	/** Call this constructor when creating a verify password
	 * widget, specifying the array ID to use in the password verification.
	 * 
	 * @param id  The array ID
	 * @param pwLabel The label to display next to the text box
	 */
	public VerifyPasswordWidget( String id, String pwLabel) {
		this.arrayId = id;
		pwLabelStr = pwLabel;
		
		// The icons must exist before displayWidget, whose final status call reads them.
		ImageResource ires = resources.pw_not_valid();
		AbstractImagePrototype iconProto = AbstractImagePrototype.create( ires);
		icon_PwNotValid_Html = iconProto.getHTML();
		ires = resources.pw_verified_good();
		iconProto = AbstractImagePrototype.create( ires);
		icon_PwVerifiedGood_Html = iconProto.getHTML();
		ires = resources.pw_verify_needed();
		iconProto = AbstractImagePrototype.create( ires);
		icon_PwVerifyNeeded_Html = iconProto.getHTML();
		
		displayWidget();
	}
	
	private void displayWidget() {
		initWidget(changePwdPanel);
		changePwdPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		changePwdPanel.setWidth("100%");
		
		innerPanel = new HorizontalPanel();
	
		changePwdPanel.add(innerPanel);
		 
		// A null label leaves out both the label and its spacer, so the box comes first.
		if (pwLabelStr != null) {
			Label lblPassword = new Label(pwLabelStr);
			innerPanel.add(lblPassword);
			
			Label spacing = new Label(" ");
	        spacing.setWidth("1em"); 
	        innerPanel.add(spacing);
		}
		
		innerPanel.add(passwdBox);
		passwdBox.setEnabled(enabled);
		passwdBox.setReadOnly(!enabled);
		passwdBox.addKeyDownHandler( new KeyDownHandler() {
			public void onKeyDown(KeyDownEvent event) {
				// Any edit invalidates an earlier result; an event fires only if the state was
				// pass or fail.
				setVerifyPasswordStatus(PasswordState.unknown);
			}
		});
        Label spacing = new Label(" ");
        spacing.setWidth("2em"); 
		innerPanel.add( spacing);
		
		Anchor ancPassword = new Anchor(resource.VerifyPasswordWidget_4());
		ancPassword.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleVerifyPwd();
			}
		});
		innerPanel.add(ancPassword);
		
		
		// The tooltip must exist before setVerifyPasswordStatus runs, because that method sets its
		// text.
		vToolTip = TooltipAddon.addToolTip(verifyStatusIcon, verifyToolTip, 2200);
		innerPanel.add( verifyStatusIcon);
		verifyStatusIcon.setHeight("14px");
		setVerifyPasswordStatus(PasswordState.unknown);
	}
	
	public void resetWidget() {
		// Clears the text and, like setText, returns the shown state to unknown.
		passwdBox.setText("");
		setVerifyPasswordStatus(PasswordState.unknown);
	}
	
	public void setText( String text) {
		passwdBox.setText(text);
		setVerifyPasswordStatus(PasswordState.unknown);
	}
	
	public String getText() {
		return passwdBox.getText();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		enableTextBox(enabled);
	}
	
	private void handleVerifyPwd() {
		// Without an array id, no request is sent and no wait indicator is shown.
		if (arrayId != null) {
			String pwd = passwdBox.getText();
			// Both callbacks turn the wait indicator off again.
			uim.turnOnWait(resource.VerifyPasswordWidget_7());
			service.verifyPassword(arrayId, pwd,
							new AsyncCallback<Boolean>() {
								public void onFailure(Throwable caught) {
									uim.turnOffWait();
									uim.handleError(resource.VerifyPasswordWidget_8(), caught);
								}

								public void onSuccess(Boolean result) {
									// Starts from fail and becomes pass only when the service
									// answers true.
									PasswordState pwdStatus = PasswordState.fail;
									if (result) {
										pwdStatus = PasswordState.pass;
									}
									setVerifyPasswordStatus(pwdStatus);
									uim.turnOffWait();
								}
							});
		}
	}
	
	private void enableTextBox(boolean enable) {
		passwdBox.setEnabled(enable);
		passwdBox.setReadOnly(!enabled);

	}
	
	private void setVerifyPasswordStatus( PasswordState passwordState) {
		SafeHtmlBuilder builder = new SafeHtmlBuilder();
		String statusIcon;
		switch( passwordState) {
		case unknown:
			statusIcon = icon_PwVerifyNeeded_Html; break;
		case pass:
			statusIcon =  icon_PwVerifiedGood_Html; break;
		case fail:
			statusIcon = icon_PwNotValid_Html; break;
		default:
			statusIcon = icon_PwVerifyNeeded_Html; break;
		}
		builder.appendHtmlConstant( statusIcon);
		verifyStatusIcon.setHTML(builder.toSafeHtml());
		vToolTip.setText( passwordState.getToolTip());
		// The event fires only on a transition. Unknown to pass fires, but a second successful
		// verify while already pass fires nothing.
		boolean fireevent = false;
		if (passwordState != status) {
			fireevent = true;
		}
		status = passwordState;
		if (fireevent) {
		   eventBus.fireEvent(new VerifyPasswordEvent());
		}
	}
	
	/**
	 * True once a verify has answered, whichever way, and false again after any edit.
	 */
	public boolean hasPasswordChange() {
		return status != PasswordState.unknown; 
	}
	
	public boolean isPasswordValid() {
		return status == PasswordState.pass; 
	}
	
	public void setSize(String width, String height) {
		changePwdPanel.setSize(width,height);
	}
	
	/**
	 * Changing the id leaves the current state unchanged.
	 */
	public void setArrayId(String id) {
		this.arrayId = id;
	}
	
    public HandlerRegistration addVerifyEventHandler(VerifyPasswordEventHandler handler) {
  	  return eventBus.addHandler(VerifyPasswordEvent.TYPE, handler); 
    }
}
