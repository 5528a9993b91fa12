/*
 * Builds a form label from three parts in a row: the visible HTML text, a postfix showing "*" when
 * the field is required, and a hidden label whose id is the label id plus "-instruction". The id
 * constructor sets the element id, uses the id as the first text, then applies the required flag,
 * which rewrites the hidden text.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasWordWrap;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class FormLabel extends Composite implements HasWordWrap, HasHorizontalAlignment
{
	private final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
	
	
	public static final  String INSTRUCTION_ID_SUFFIX = "-instruction";
	
	boolean required;
	HorizontalPanel panel = new HorizontalPanel();
	HTML label = new HTML();
	Label hiddenLabel = new Label();
	HTML postfix = new HTML();
	
	public FormLabel(String id)
	{
		this(id, false);
	}
	
	public FormLabel()
	{
		
	}
	
	public FormLabel(String id, boolean required)
	{
		init();
		getElement().setId(id);
		label.setText(id);
		hiddenLabel.getElement().setId(id+INSTRUCTION_ID_SUFFIX);
		setRequired(required);
	}
	
	public void setId(String id)
	{
		getElement().setId(id);
	}
	
	
	public void setText(String text)
	{
		// Text is set as HTML, while getText returns the label's rendered plain text.
		label.setHTML(text);
	}
	
	public void setInstructionText(String text)
	{
		hiddenLabel.setText(text);
	}
	
	private void init()
	{
		hiddenLabel.setVisible(false);
		// The label is still empty when this runs from the constructor; setRequired then replaces
		// this hidden text.
		hiddenLabel.setText(label.getText());
		label.addStyleName("LOEM-TopFormLabel");
		postfix.addStyleName("LOEM-FormLabelPostfix");
		panel.add(label);
		panel.add(postfix);
		panel.add(hiddenLabel);
		initWidget(panel);
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
		String text = required?"*":"";
		postfix.setText(text);
		// Hidden text is derived from the label at call time, e.g. FormLabel("name", true) gives
		// "name" followed by the FormLabel_5 message; a later setText doesn't refresh it, and
		// setInstructionText overwrites it.
		String hiddentext = required ? label.getText()+resource.FormLabel_5() : label.getText();
		hiddenLabel.setText(hiddentext);
	}
	
	public String getId()
	{
		return getElement().getId();
	}
	
	public String getInstructionId()
	{
		return hiddenLabel.getElement().getId();
	}

	@Override
	public void setWordWrap(boolean wrap)
	{
		label.setWordWrap(wrap);
	}

	@Override
	public void setHorizontalAlignment(HorizontalAlignmentConstant align)
	{
		label.setHorizontalAlignment(align);
		panel.setCellHorizontalAlignment(label, align);
	}

	public String getText()
	{
		return label.getText();
	}

	@Override
	public HorizontalAlignmentConstant getHorizontalAlignment()
	{
		return label.getHorizontalAlignment();
	}

	@Override
	public boolean getWordWrap()
	{
		return label.getWordWrap();
	}

}
