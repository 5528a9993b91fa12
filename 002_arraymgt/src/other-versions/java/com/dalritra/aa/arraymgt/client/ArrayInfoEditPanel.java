package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p><b>Title: </b>ArrayInfoEdit Panel based on EditFolderDeviceDialog</p>
 * 
 * <p><b>Description: </b>This is a widget used for editing the ipaddresses
 *   and password for a device.  The widget provides tag management capability. 
 * 
 */
public class ArrayInfoEditPanel extends Composite implements HasTabOrder {
	/**
	 * Root panel given to initWidget; sections are appended in order: fields, tag label, tags,
	 * then message and buttons.
	 */
	VerticalPanel main = new VerticalPanel();
	
	/**
	 * These flags are fixed by the constructor, except editPw, which setPaswordEditable changes
	 * later.
	 */
	boolean inBand;
	boolean editIp;
	boolean editPw;
	/**
	 * verifyPw picks which password widget exists: only vPwdWidget or only passwordField is
	 * created, so every password access branches on this flag.
	 */
	boolean verifyPw;
	boolean editTags;
	
	RestrictedTextBox.DnsHostNameOrIPTextBox ipAddr1 = 
		new RestrictedTextBox.DnsHostNameOrIPTextBox();
	/**
	 * Always created, even in band, where wwn takes its cell; getIp2, setIp2 and the tab order
	 * still use it then.
	 */
	RestrictedTextBox.DnsHostNameOrIPTextBox ipAddr2 =
		new RestrictedTextBox.DnsHostNameOrIPTextBox();
	
	TextBox wwn = new TextBox();
	PasswordTextBox passwordField;
	VerifyPasswordWidget vPwdWidget;

	Button closeButton;
	Button saveButton;
	DialogCallback callback;
	TagManagementWidget tagDisplay = new TagManagementWidget();
	HTML messageLabel = new HTML();
	String arrayId = null;
	private HandlerRegistration attachHandler;
	
	/**
	 * Builds with address editing off, password editing, verify and tag editing on, the default
	 * button labels, and no folder tags prefilled.
	 */
	public ArrayInfoEditPanel( boolean inBand, boolean editMode ) {
		this( inBand, false, true, true, true, resource.ArrayInfoEditPanel_0(), 
				resource.ArrayInfoEditPanel_1(), null, null);
	}
	
	/**
	 * 
	 * @param inBand
	 * @param editIp
	 * @param editPw
	 * @param verifyPw
	 * @param saveButtonLabel
	 * @param closeButtonLabel
	 */
	public ArrayInfoEditPanel( boolean inBand, boolean editIp, boolean editPw, boolean verifyPw,
			boolean editTags, String saveButtonLabel, String closeButtonLabel ) {
		// No folder name or rules, so no tags are prefilled.
		this(inBand, editIp, editPw, verifyPw, editTags, saveButtonLabel, 
				closeButtonLabel, null, null);
	}
	
	/**
	 * 
	 * @param inBand
	 * @param editIp
	 * @param editPw
	 * @param verifyPw
	 * @param saveButtonLabel rename of OK button
	 * @param closeButtonLabel rename of Cancel button
	 * @param folderName name of current folder or null for unfolfered view
	 * @param rules rules used to create perspectives included in dialog, or null
	 * for unfolderedView
	 */
	public ArrayInfoEditPanel( boolean inBand, boolean editIp, boolean editPw, boolean verifyPw,
			boolean editTags, String saveButtonLabel, String closeButtonLabel, 
			String folderName, List<Rule> rules ) {
		this.inBand = inBand;
		this.editIp = editIp;
		this.editPw = editPw;
		this.editTags = editTags;
		this.verifyPw = verifyPw;
		// The composite is bound to main first; everything added to main afterwards still shows,
		// because it is the same panel.
		initWidget( main );
		
		FlexTable fieldsPanel = new FlexTable();
		// Row counter: row 0 holds the headers, row 1 the addresses, row 2 the password label, row
		// 3 the password widget.
		int x = 0;
		String text = inBand ? resource.ArrayInfoEditPanel_2() : resource.ArrayInfoEditPanel_3();
		Label l = new Label( text );
		fieldsPanel.setWidget( x, 0, l );
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment( x, 0, HasHorizontalAlignment.ALIGN_LEFT );
		text = inBand ? resource.ArrayInfoEditPanel_5() : resource.ArrayInfoEditPanel_6();
		l = new Label( text );
		fieldsPanel.setWidget( x, 2, l );
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment( x, 1, HasHorizontalAlignment.ALIGN_LEFT );
		x++;
		
		//
		// Controller Address
		fieldsPanel.setWidget( x, 0, ipAddr1 );
		ipAddr1.setWidth("95%");
		// Column 1 is a narrow spacer between the two address columns.
		Label spacing = new Label( " " );
		fieldsPanel.setWidget( x, 1, spacing );
		spacing.setWidth("0.7em");
		if ( inBand ) {
			fieldsPanel.setWidget( x, 2, wwn );
			wwn.setWidth("95%");
		} else {
			fieldsPanel.setWidget( x, 2, ipAddr2 );
			ipAddr2.setWidth("95%");
		}
		
		if ( editIp ) {
			ipAddr1.setEnabled( true );
			ipAddr2.setEnabled( true );
			ipAddr1.setTitle( resource.ControllerAIPAddress() );
			ipAddr2.setTitle( resource.ControllerBIPAddress() );
			
			// Each keystroke in either address box runs validateAddresses, which turns the save
			// button on, and clears the last add result message.
			ipAddr1.addKeyUpHandler( new KeyUpHandler() {
				public void onKeyUp(KeyUpEvent event) {
					validateAddresses();
					messageLabel.setText( "" );
				}
			});
			ipAddr2.addKeyUpHandler( new KeyUpHandler() {
				public void onKeyUp(KeyUpEvent event) {
					messageLabel.setText( "" );
					validateAddresses();
				}
			});
			
		} else {
			ipAddr1.setEnabled( false );
			ipAddr2.setEnabled( false );
		}
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment( x, 0, HasHorizontalAlignment.ALIGN_LEFT );
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment( x, 1, HasHorizontalAlignment.ALIGN_LEFT );
		x++;
		
		l = new Label( resource.ArrayInfoEditPanel_13() );
		fieldsPanel.setWidget( x, 0, l );
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment( x, 0, HasHorizontalAlignment.ALIGN_LEFT );
		x++;
		
		if ( verifyPw ) {
			vPwdWidget = new VerifyPasswordWidget( null, null );
			vPwdWidget.addVerifyEventHandler( new VerifyPasswordEventHandler() {
				@Override
				public void onClick(VerifyPasswordEvent event) {
					handleVerifyPassword();
				}
			});
			vPwdWidget.setEnabled( editPw );
			fieldsPanel.setWidget(x, 0, vPwdWidget);
			fieldsPanel.getFlexCellFormatter().setHorizontalAlignment( x, 0, HasHorizontalAlignment.ALIGN_LEFT );
			// Spans all three columns, both address columns and the spacer between them.
			fieldsPanel.getFlexCellFormatter().setColSpan( x, 0, 3 );
		} else {
			passwordField = new PasswordTextBox();
			fieldsPanel.setWidget( x, 0, passwordField);
			passwordField.setWidth("85%");
			passwordField.setTitle( resource.PasswordField() );
			// Both disabled and read only, so the text can be neither typed nor focused for
			// editing.
			if ( !editPw ) {
				passwordField.setEnabled(false);
				passwordField.setReadOnly( true );
			}
			fieldsPanel.getFlexCellFormatter().setHorizontalAlignment( x, 0, HasHorizontalAlignment.ALIGN_LEFT );
		}
		x++;
		
		fieldsPanel.setWidth( "100%" );
		
		FlexTable buttonBox = new FlexTable();
		closeButton = new Button( closeButtonLabel );
		closeButton.setTitle( resource.CustomButton( closeButtonLabel ) );
		saveButton = new Button( saveButtonLabel );
		saveButton.setTitle( resource.CustomButton( saveButtonLabel) );
		// With address editing on, save starts disabled until setIp1 gets a usable address or the
		// user types in an address box.
		if ( editIp ) saveButton.setEnabled( false ); 
		buttonBox.setWidget( 0, 0, saveButton );
		saveButton.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onOk();
			}
		});
		closeButton.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});
		saveButton.setWidth("6em");
		closeButton.setWidth("6em");
		buttonBox.setWidget( 0, 1, closeButton);
		
		main.add( fieldsPanel );
		
		/*
		 * Label this and add margin.....
		 */
		Label lat = new Label( resource.ArrayInfoEditPanel_19() );
		lat.addStyleName( "margin-top-8" );
		main.add( lat );
		
		/*
		 * add the tagsPanel
		 */
		VerticalPanel tagContainerPanel = new VerticalPanel();
		tagContainerPanel.add( tagDisplay );
		tagContainerPanel.addStyleName( "top-bordered" );
		tagContainerPanel.addStyleName( "bottom-bordered" );
		tagContainerPanel.setWidth( "100%" );
		
		main.add( tagContainerPanel );
		
		/*
		 * Load tag dialog with folder for treeview and perspectives
		 */
		boolean foundRule = false;
		List<TagContainer> tags = new ArrayList<TagContainer>();

		// Each rule whose value equals the folder name, or is "*", gives a tag with the rule's key
		// and the folder name as value. For example, rules site=east and tier=* in folder "east"
		// give site=east and tier=east.
		if (folderName != null && rules != null) {
			for (Rule r : rules) {
				// Rule values must be non-null here, or equals throws.
				if (r.getValue().equals(folderName) || r.getValue().equals("*")) {
					TagContainer c = new TagContainer(r.getKey(), 
							new String[] {folderName});
					tags.add(c);
					foundRule = true;
					
				}
			}

			// Tags are only pushed when a rule matched, so an empty match leaves tagDisplay as it
			// was.
			if (foundRule) {
				tagDisplay.setTags(tags);
			}
		}
		
		// Applied after any prefill, so prefilled tags are still shown when tag editing is off.
		tagDisplay.setEnabled( editTags );
		
		messageLabel.setWidth("30em");
		HorizontalPanel bottomPanel = new HorizontalPanel();
		bottomPanel.setWidth( "100%" );
		bottomPanel.setSpacing( 4 );
		bottomPanel.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_LEFT );
		bottomPanel.add( messageLabel );
		// Each alignment applies to the widgets added after it: the message sits left, the buttons
		// right.
		bottomPanel.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_RIGHT );
		bottomPanel.add( buttonBox );
		
		main.add( bottomPanel );
		
		/*
		 * Hook attach and set tab order
		 */
		attachHandler =  addAttachHandler(new AttachEvent.Handler() {
      public void onAttachOrDetach(AttachEvent event) {
        if (event.isAttached()) {
          setTabOrder();
          setFocus();
          attachHandler.removeHandler();
        }
      }
    });
	}
	
	public void validate() {
		// TODO validate the IP addresses in this user interface....
	}

	private static final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT.create( ArrayMgmtMessages.class );
	
	/**
	 * provide the string arrayId if you can
	 * @param arrayId
	 */
	public void setArrayId( String arrayId ) {
		this.arrayId = arrayId;
		if ( verifyPw ) {
			// Only the verify widget needs the id; the plain password box has none.
			vPwdWidget.setArrayId(arrayId);
		}
	}
	
	public String getIp1() { return ipAddr1.getText(); }
	public String getIp2() { return ipAddr2.getText(); }
	
	/**
	 * 
	 * @param ip
	 */
	public void setIp1( String ip ) {
		ipAddr1.setText( ip ); 
		if ( editIp ) {
			// Save is enabled only for an address with more than one non-blank character: "ab"
			// enables it, while null, "" or " a " disable it.
			if ( ip != null && ip.trim().length() > 1 ) saveButton.setEnabled( true );
			else saveButton.setEnabled( false );
		}
		
	}
			
	public void setIp2( String ip ) {
		ipAddr2.setText( ip );
	}
	
	/**
	 * Return the password from whatever UI widget we are using.
	 * @return
	 */
	public String getPassword() {
		String pw = null;
		if ( verifyPw ) pw = vPwdWidget.getText();
		else pw = passwordField.getText();
		return pw;
	}
	
	/**
	 * Set the password in whatever UI widget we are using.
	 * @param pw
	 */
	public void setPassword( String pw ) {
		if ( verifyPw ) vPwdWidget.setText( pw );
		else passwordField.setText( pw );
	}
	
	/**
	 * 
	 * @param callback
	 */
	public void setCallback( DialogCallback callback ) {
		this.callback = callback;
	}

	/**
	 * 
	 * @param tagSettings
	 */
	public void setTagData( Map<String, TagContainer> tagSettings ) {
		// tagSettings must be non-null; only its values are shown and the keys are ignored.
		this.tagDisplay.setTags( tagSettings.values() );
	}

	public Collection<TagContainer> getTagData() {
		return tagDisplay.getTags();
	}
	
	/**
	 * Fill the tags, addresses, password and array id from the given metadata.
	 * @param data
	 */
	public void setData( ArrayMetaData data ) {
		setTagData( data.getTagMap() );
		// The first URL fills address 1 and the second fills address 2; any further URLs are
		// ignored, and an empty list leaves both boxes as they are.
		if ( data.getUrls().size() > 0 ) setIp1( data.getUrls().get( 0 ) );
		if ( data.getUrls().size() > 1 ) setIp2( data.getUrls().get( 1 ) );
		// Setting address 1 may enable save, as setIp1 does.
		setPassword( data.getPasswd() );
		setArrayId( data.getId() );
	}
	
	/**
	 * make the password widget can or can't be edited
	 * @param editable
	 */
	public void setPaswordEditable( boolean editable ) {
		// The flag is kept in step with the widget actually in use.
		editPw = editable;
		if ( verifyPw ) vPwdWidget.setEnabled( editable );
		else {
			passwordField.setEnabled( editable );
			passwordField.setReadOnly( !editable );
		}
	}
	
	private void validateAddresses() {
		// if no addresses are specified, the save... 
		// AH, we should not prevent this, since the device
		// might provide the addresses
		
		String text1 = ipAddr1.getText();
		String text2 = ipAddr2.getText();
		
		if ( text1 != null && text1.trim().length() >= 0 ) {
			// we should do a reverse DNS on the first address just to see
			// that it exists here...
		}
		
		if ( text2 != null && text2.trim().length() >= 0 ) {
			// we should do a reverse DNS on the second address just to see
			// that it exists here...
		}
		// enable the save button
		saveButton.setEnabled(true); 
		
	}
	
	private void onOk() {
		if ( callback != null ) callback.onOk();
	}
	
	private void onCancel() {
		if ( callback != null ) callback.onCancel();
	}
	
	
	/**
	 * provide feedback that device was added
	 */
	public void successfulAdd() {
		String ip2String = "";
		// The "/" separator is added only when a second address exists. For example, "hostA" and
		// "hostB" show as "hostA/hostB.".
		if( !ipAddr2.getText().equals("") ) ip2String = "/" + ipAddr2.getText();

		messageLabel.setText( resource.ArrayInfoEditPanel_33() + ipAddr1.getText() + ip2String + "." );
		messageLabel.removeStyleName( "red-font" );
	}
	
	
	/**
	 * provide feedback that device was added
	 */
	public void successfulAdd( StorageDeviceTreeData result ) {
		String ip2String = "";
		String dualPathWarning = "";
		// The address text is escaped because setHTML renders markup; the dual path note shows
		// only when no second address was entered and the result reports dual path.
		if( !ipAddr2.getText().equals("") ) ip2String = "/" + SafeHtmlUtils.htmlEscape( ipAddr2.getText() );
		else if ( result.isDualPath() ) dualPathWarning = resource.ArrayInfoEditPanel_34();

		messageLabel.setHTML( resource.ArrayInfoEditPanel_33() + SafeHtmlUtils.htmlEscape( ipAddr1.getText() ) + ip2String + "." +
				dualPathWarning );
		messageLabel.removeStyleName( "red-font" );
	}
	
	/**
	 * provide feedback that device could not be added
	 */
	public void failedAdd() {
		String ip2String = "";
		if( !ipAddr2.getText().equals("") ) ip2String = "/" + ipAddr2.getText();

		messageLabel.setText( resource.ArrayInfoEditPanel_39() + ipAddr1.getText() + ip2String + "." );
		// Failure shows in red; successfulAdd removes the style again.
		messageLabel.addStyleName( "red-font" );
	}
	
	/**
	 * the verify pw dialog has called back with a verified password, so continue the
	 * operation which it was proposing to support in the first place
	 */
	private void handleVerifyPassword() {
		
	}

	@Override
	public void setFocus() {
		ipAddr1.setFocus(true);
	}

	@Override
	public int setTabOrder() {
		// Numbering for this panel starts at 1.
		return setTabOrder(1);
	}

	@Override
	public int setTabOrder(int i) {
		// Returns how many indices were used, and nested widgets report their own counts. For
		// example, starting at 1 with n tag indices: ip1=1, ip2=2, wwn=3, password=4, tags from 5,
		// save=5+n, close=6+n, and the return value is 6+n.
		int index = i;
		ipAddr1.setTabIndex(index++);
		ipAddr2.setTabIndex(index++);
		if( wwn != null ) wwn.setTabIndex(index++);
		
		if ( verifyPw ) index += vPwdWidget.setTabOrder(index);
		else passwordField.setTabIndex(index++);
		
		index += tagDisplay.setTabOrder(index);
		
		saveButton.setTabIndex(index++);
		closeButton.setTabIndex(index++);
		return (index - i);
	}

}
