/*
 * Builds a form widget for entering or editing a storage array's connection data: an address
 * field, a second address field or a WWN box, a password entry, a tag editor, a message line and
 * save/close buttons. The boolean flags given to the constructor decide which widgets are created
 * and which are enabled, and later getters and setters branch on the same flags. Save and close
 * clicks are forwarded to a DialogCallback set through setCallback; with no callback set they do
 * nothing. setData fills the fields from ArrayMetaData, and successfulAdd and failedAdd report an
 * outcome in the message label.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.CellTableWidget;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;
import com.dalritra.devicemgt.model.ArrayMetaData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Panel for device array to be added. 
 * 
 */
public class ArrayInfoEditPanel extends Composite  {

	VerticalPanel main = new VerticalPanel();
	/**
	 * Set in the constructor (editPw also by setPaswordEditable) and read by later methods to
	 * choose which widget to use.
	 */
	boolean inBand, editIp, editPw, verifyPw, editTags;
	
	RestrictedTextBox.DnsHostNameOrIPTextBox ipAddr1 = new  RestrictedTextBox.DnsHostNameOrIPTextBox();
	/**
	 * Always created, but only placed in the table when inBand is false; in-band mode shows wwn in
	 * that cell, while getIp2, setIp2 and validateAddresses still read this box.
	 */
	RestrictedTextBox.DnsHostNameOrIPTextBox ipAddr2 = new  RestrictedTextBox.DnsHostNameOrIPTextBox();
	TextBox wwn = new TextBox();
	/**
	 * Only one of passwordField and vPwdWidget is created, chosen by verifyPw; every method that
	 * touches them checks verifyPw first, since the other one stays null.
	 */
	PasswordTextBox passwordField;
	VerifyPasswordWidget vPwdWidget;
	
	Button closeButton;
	Button saveButton;
	DialogCallback callback;
	
	TagManagementWidget tagDisplay = new TagManagementWidget();
	Label messageLabel = new Label();
	
	String arrayId = null;
	
	private static final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	/**
	 * Passes editIp false and editPw, verifyPw and editTags true, with the default save and close
	 * labels; the editMode argument is not passed on.
	 */
	public ArrayInfoEditPanel(boolean inBand, boolean editMode) {
		this(inBand, false, true, true, true, resource
				.ArrayInfoEditPanel_0(), resource
				.ArrayInfoEditPanel_1());
	}
	
	public ArrayInfoEditPanel(final boolean inBand, boolean editIp, boolean editPw, boolean verifyPw, boolean editTags,
			String saveButtonLabel, String closeButtonLabel) {

		this.inBand = inBand;
		this.editIp = editIp;
		this.editPw = editPw;
		this.editTags = editTags;
		this.verifyPw = verifyPw;
		
		initWidget(main);

		FlexTable fieldsPanel=new FlexTable();
		// x is the current table row: row 0 holds two headings, row 1 the inputs with a narrow
		// spacer in column 1, row 2 the password heading and row 3 the password entry.
		int x=0;
		String text = inBand ? resource.ArrayInfoEditPanel_2() :
			resource.ArrayInfoEditPanel_3();
		Label l = new Label(text);
		fieldsPanel.setWidget(x, 0, l);
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_LEFT);
		
		text = inBand ? resource.ArrayInfoEditPanel_5() :
			resource.ArrayInfoEditPanel_6();
		l = new Label(text);
		fieldsPanel.setWidget(x, 2, l);
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_LEFT);

		x++;
		fieldsPanel.setWidget(x, 0, ipAddr1);
		ipAddr1.setWidth("95%"); //$NON-NLS-1$

		Label spacing = new Label(" "); //$NON-NLS-1$
		fieldsPanel.setWidget(x, 1, spacing);
		spacing.setWidth("0.7em"); //$NON-NLS-1$

		// In-band mode puts the wwn box in column 2 instead of the second address.
		if (inBand) {
			fieldsPanel.setWidget(x, 2, wwn);
			wwn.setWidth("95%");
		}
		else {
			fieldsPanel.setWidget(x, 2, ipAddr2);
			ipAddr2.setWidth("95%"); //$NON-NLS-1$
		}
		if (editIp) {
			ipAddr1.setEnabled(true);
			ipAddr2.setEnabled(true);
			// On every key release in either address box the save button is re-evaluated and any
			// old status message is cleared.
			ipAddr1.addKeyUpHandler(new KeyUpHandler() {
				@Override
				public void onKeyUp(KeyUpEvent event) {
					validateAddresses();
					messageLabel.setText(""); //$NON-NLS-1$
				}
			});
			ipAddr2.addKeyUpHandler(new KeyUpHandler() {
				@Override
				public void onKeyUp(KeyUpEvent event) {
					messageLabel.setText(""); //$NON-NLS-1$
					validateAddresses();
				}
			});
		} else {
			ipAddr1.setEnabled(false);
			ipAddr2.setEnabled(false);
		}
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_LEFT);
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		x++;
		l = new Label(resource.ArrayInfoEditPanel_13());
		fieldsPanel.setWidget(x, 0, l);
		fieldsPanel.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_LEFT);
		
		x++;
		if (verifyPw) {
			vPwdWidget = new VerifyPasswordWidget(null, null);
			vPwdWidget.addVerifyEventHandler(new VerifyPasswordEventHandler() {
				@Override
				public void onClick(VerifyPasswordEvent event) {
					handleVerifyPassword();
				}
				
			});
			vPwdWidget.setEnabled(editPw);
			fieldsPanel.setWidget(x, 0, vPwdWidget);
			fieldsPanel.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_LEFT);
			// The verify widget spans all three columns, covering the spacer and the second
			// column.
			fieldsPanel.getFlexCellFormatter().setColSpan(x, 0, 3);
		}
		else {
			passwordField = new PasswordTextBox();
			fieldsPanel.setWidget(x, 0, passwordField);
			passwordField.setWidth("85%");
			// When the password is not editable the box is both disabled and read-only.
			if (!editPw) {
				passwordField.setEnabled(false);
				passwordField.setReadOnly(true);
			}
			fieldsPanel.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_LEFT);
		}
		
		x++;
		fieldsPanel.setWidth("100%");

		FlexTable buttonBox = new FlexTable();
		closeButton = new Button(closeButtonLabel);
		saveButton = new Button(saveButtonLabel);
		// With editable addresses, save starts disabled and is only enabled later by
		// validateAddresses or setIp1.
		if (editIp) {
			saveButton.setEnabled(false);
		}
		buttonBox.setWidget(0,0, saveButton);
		saveButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onOk();
			}
		});
		closeButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});
		saveButton.setWidth("6em");
		closeButton.setWidth("6em");
		buttonBox.setWidget(0,1, closeButton);
		
		main.add(fieldsPanel);

	    Label lat = new Label(resource.ArrayInfoEditPanel_19());
	    lat.addStyleName("margin-top-8");
	    main.add(lat);

	    VerticalPanel tagContainerPanel = new VerticalPanel();
	    tagContainerPanel.add(tagDisplay);
	    tagContainerPanel.addStyleName("top-bordered");
	    tagContainerPanel.addStyleName("bottom-bordered");
	    tagContainerPanel.setWidth("100%");
	    main.add(tagContainerPanel);
	    tagDisplay.setEnabled(editTags);
	    
	    messageLabel.setWidth("30em");
	    HorizontalPanel bottomPanel = new HorizontalPanel();
	    bottomPanel.setWidth("100%");
	    bottomPanel.setSpacing(4);
	    bottomPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
	    bottomPanel.add(messageLabel);
	    bottomPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
	    bottomPanel.add(buttonBox);
	    main.add(bottomPanel);
}

	/**
	 * Row type for the column definitions below, holding three public strings.
	 */
	public class SelectionEntry {
		public SelectionEntry(String entryType, String name, String value) {
			this.entryType = entryType;
			this.name = name;
			this.value = value;
		}
		public String entryType;
		public String name;
		public String value;
	}

	/**
	 * Defines three sortable columns showing entryType, name and value; each comparator calls
	 * compareTo on the field, so entries need non-null fields to be sorted.
	 */
	CellTableWidget.ColInfo[] columns = new CellTableWidget.ColInfo[] {
			new CellTableWidget.ColInfo(resource.ArrayInfoEditPanel_27(),10, new TextColumn<SelectionEntry>() {
				@Override
				public String getValue(SelectionEntry object) {
					return object.entryType;
				}
			},
			new Comparator<SelectionEntry>() {
				@Override
				public int compare(SelectionEntry o1, SelectionEntry o2) {
					return o1.entryType.compareTo(o2.entryType);
				}
			}),
			new CellTableWidget.ColInfo(resource.ArrayInfoEditPanel_28(),8, new TextColumn<SelectionEntry>() {
				@Override
				public String getValue(SelectionEntry object) {
					return object.name;
				}
			}, new Comparator<SelectionEntry>() {
				@Override
				public int compare(SelectionEntry o1, SelectionEntry o2) {
					return o1.name.compareTo(o2.name);
				}
			}),
			new CellTableWidget.ColInfo(resource.ArrayInfoEditPanel_29(),12, new TextColumn<SelectionEntry>() {
				@Override
				public String getValue(SelectionEntry object) {
					return object.value;
				}
			}, new Comparator<SelectionEntry>() {
				@Override
				public int compare(SelectionEntry o1, SelectionEntry o2) {
					return o1.value.compareTo(o2.value);
				}
			})
	};

	public List<SelectionEntry> selections = new ArrayList<SelectionEntry>();
	
	public void validate() {
		
	}
	/**
	 * Forwards the id to the verify widget only when it exists.
	 */
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
		if (verifyPw) {
			vPwdWidget.setArrayId(arrayId);
		}
	}
	public String getIp1() {
		return ipAddr1.getText();
	}
	public String getIp2() {
		return ipAddr2.getText();
	}
	/**
	 * With editIp, save is enabled only when the trimmed text is longer than one character: "a"
	 * disables it, "10" enables it. This is a different test from validateAddresses, which needs
	 * at least one character and valid content.
	 */
	public void setIp1(String ip) {
		ipAddr1.setText(ip);
		if (editIp) {
			if (ip != null && ip.trim().length() > 1) {
				saveButton.setEnabled(true);
			}
			else {
				saveButton.setEnabled(false);
			}
		}
	}
	public void setIp2(String ip) {
		ipAddr2.setText(ip);
	}
	/**
	 * Reads from whichever password widget verifyPw caused to be built.
	 */
	public String getPassword() {
		String pw;
		if (verifyPw) {
			pw = vPwdWidget.getText();
		}
		else {
			pw = passwordField.getText();
		}
		return pw;
	}
	public void setPassword(String pw) {
		if (verifyPw) {
			vPwdWidget.setText(pw);
		}
		else {
			passwordField.setText(pw);
		}
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	public void setTagData(Map<String, String> tagSettings) {
		tagDisplay.setTags(tagSettings);
	}

	public Map<String, String> getTagData() {
	    return tagDisplay.getTags();
	}
	
	/**
	 * The first URL fills the first address and the second URL the second; further URLs are
	 * ignored, and an empty list leaves both fields as they were. setIp1 also updates the save
	 * button.
	 */
	public void setData(ArrayMetaData data) {
		setTagData(data.getAllTags());
		if (data.getUrls().size() > 0) {
			setIp1(data.getUrls().get(0));
		}
		if (data.getUrls().size() > 1) {
			setIp2(data.getUrls().get(1));
		}
		setPassword(data.getPasswd());
		setArrayId(data.getId());
	}
	/**
	 * Updates the flag and the enabled state of whichever password widget exists; the plain box is
	 * also made read-only when not editable.
	 */
	public void setPaswordEditable(boolean editable) {
		this.editPw = editable;
		if (verifyPw) {
			vPwdWidget.setEnabled(editable);
		}
		else {
			passwordField.setEnabled(editable);
			passwordField.setReadOnly(!editable);
		}
	}

	private void validateAddresses() {
		String text1 = ipAddr1.getText();
		String text2 = ipAddr2.getText();

		int curLen1 = text1.trim().length();
		int curLen2 = text2.trim().length();
		// first address is required, second one only has to be valid when given
		boolean enable = ((curLen1 >= 1) && 
				ipAddr1.validateContent() && (curLen2 == 0 || ipAddr2.validateContent()));
		saveButton.setEnabled(enable);
	}
	/**
	 * Save only notifies the callback; reading the fields is left to the callback's code through
	 * the getters.
	 */
	private void onOk() {
		if (callback != null) {
			callback.onOk();
		}
	}
	private void onCancel() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	/**
	 * Message is the localized prefix plus the first address, "/" and the second address when it
	 * is non-empty, then "."; e.g. "a" and "b" give prefix + "a/b.". Removing red-font undoes an
	 * earlier failure style.
	 */
	public void successfulAdd() {
		String ip2String = ""; //$NON-NLS-1$
		if (!ipAddr2.getText().equals("")) { //$NON-NLS-1$
			ip2String = "/" + ipAddr2.getText(); //$NON-NLS-1$
		}
		messageLabel.setText(resource.ArrayInfoEditPanel_33() + ipAddr1.getText() + ip2String + "."); //$NON-NLS-1$
		messageLabel.removeStyleName("red-font"); //$NON-NLS-1$
	}
	/**
	 * Builds the text the same way as successfulAdd but with a different prefix, and adds the
	 * red-font style.
	 */
	public void failedAdd() {
		String ip2String = ""; //$NON-NLS-1$
		if (!ipAddr2.getText().equals("")) { //$NON-NLS-1$
			ip2String = "/" + ipAddr2.getText(); //$NON-NLS-1$
		}

		messageLabel.setText(resource.ArrayInfoEditPanel_39() + ipAddr1.getText() + ip2String + "."); //$NON-NLS-1$
		messageLabel.addStyleName("red-font"); //$NON-NLS-1$
	}
	private void handleVerifyPassword() {
		
	}

}
