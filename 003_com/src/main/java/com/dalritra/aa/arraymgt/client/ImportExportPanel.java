/*
 * A panel that lets the user upload a configuration file to the server or download the current
 * one, with a close button that runs an optional callback. Import posts the wrapped form as
 * multipart to an importConfiguration URL, sending the chosen file under uploadedfile and the
 * merge or overwrite choice under mergeoption. Export opens a small browser window at an
 * exportConfiguration URL. Both URLs are derived from the module base URL with the module
 * directory stripped off.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.LabeledHDivider;
import com.dalritra.aa.gwt.common.ui.OKDialog;
import com.sencha.gxt.widget.core.client.form.FileUploadField;
import com.sencha.gxt.widget.core.client.form.FormPanel;

public class ImportExportPanel extends Composite {
	private final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
			.create(ArrayMgmtMessages.class);
	private VerticalPanel mainPanel = new VerticalPanel();
	/**
	 * Stays null when the no-argument constructor is used alone, in which case Close does nothing.
	 */
	private Runnable closeCallback = null;

	public ImportExportPanel(Runnable onClose) {
		// Field initializers for form and imprtBtn run before this delegated body even though they
		// are declared further down, so both exist when the layout is built.
		this();
		closeCallback = onClose;
	}

	final FormPanel form = new FormPanel();
	Button imprtBtn = new Button("Import");

	public ImportExportPanel() {
		initWidget(mainPanel);
		mainPanel.setSpacing(5);

		mainPanel.add(new LabeledHDivider("Import New Configuration File"));

		final VerticalPanel panel = new VerticalPanel();
		panel.setWidth("100%");

		form.setWidth("100%");
		form.setWidget(panel);

		final FileUploadField file = new FileUploadField();
		imprtBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Makes the file field required just for this validation, so an empty choice fails
				// isValid; the extra isEmpty check also stops the submit.
				file.setAllowBlank(false);
				if (form.isValid() && !file.getValue().isEmpty()) {
					doImport();
				}
			}
		});
		file.setAllowTextSelection(true);
		file.setName("uploadedfile");
		file.setWidth("20em");

		HorizontalPanel filePanel = new HorizontalPanel();
		filePanel.setSpacing(3);
		filePanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

		final Label fileLabel = new Label("File: ");
		filePanel.add(fileLabel);
		filePanel.add(file);

		panel.add(filePanel);

		// Both radio buttons share the group name mergeoption, so only one can be on, and the form
		// submits the checked one's form value under that name; merge is preselected.
		RadioButton rbMerge = new RadioButton("mergeoption", "Merge with Existing File");
		rbMerge.setTitle("Merge");
		rbMerge.setFormValue("merge");

		// Radio 2
		RadioButton rbOverwrt = new RadioButton("mergeoption", "Overwrite Existing File");
		rbOverwrt.setTitle("Overwrite");
		rbOverwrt.setFormValue("overwrite");

		rbMerge.setValue(true);

		panel.add(new Label("Import Options:"));
		panel.add(rbMerge);
		panel.add(rbOverwrt);

		panel.add(new Label(" "));
		panel.add(imprtBtn);

		mainPanel.add(form);

		final Button ebtn = new Button("Export");
		ebtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Clears the required rule set by the import handler so the field is no longer
				// treated as required.
				file.setAllowBlank(true);
				doExport();
			}
		});

		mainPanel.add(new LabeledHDivider("Export Configuration File"));
		mainPanel.add(ebtn);

		Button btn = new Button(resource.CommandControl_6());
		btn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onClose();
			}
		});

		mainPanel.add(new HTML("<hr>"));
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		buttonPanel.setSpacing(6);

		buttonPanel.add(btn);

		buttonPanel.setWidth("100%");

		mainPanel.add(buttonPanel);

	}

	private void onClose() {
		if (closeCallback != null) {
			closeCallback.run();
		}
	}

	private void doExport() {
		// Requests a 2 by 1 pixel window without toolbars or menus.
		String features = "menubar=no,location=no,resizable=yes,scrollbars=yes,status=no,toolbar=false,width=2,height=1";
		String origBase = GWT.getModuleBaseURL();
		String modName = GWT.getModuleName();
		// Strips the module directory and its trailing slash: a base ending in app/mod/ with
		// module name mod loses 4 characters and ends in app/.
		String base = origBase.substring(0, origBase.length() - modName.length() - 1);

		String saveUrl = base + "exportConfiguration";
		try {
			// Failures that surface as exceptions here are shown in a confirmation dialog rather
			// than propagated.
			Window.open(saveUrl, "", features);
		} catch (Exception ex) {
			OKDialog.confirm("Failure saving configuration file: ", ex.getMessage(), 24.0);
		}

	}

	private void doImport() {
		String origBase = GWT.getModuleBaseURL();
		String modName = GWT.getModuleName();
		String base = origBase.substring(0, origBase.length() - modName.length() - 1);

		String saveUrl = base + "importConfiguration";

		// Multipart encoding and POST are required for a file input to carry its contents; they
		// are set on every import before the submit.
		form.setEncoding(FormPanel.Encoding.MULTIPART);
		form.setMethod(FormPanel.Method.POST);
		form.setAction(saveUrl);

		form.submit();
	}
}
