/*
 * Shows image-text buttons in a spaced grid inside a titled panel, using a localized default title
 * when none is given; style names go to the titled panel.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class CommandPanel extends Composite
{
	private static final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
	
	public static final String DefaultTitle = resource.CommandPanel_0();

	TitledPanel titlePane;
	FlexTable main = new FlexTable();

	public CommandPanel(String title)
	{
		titlePane = new TitledPanel(title);
		main.setCellSpacing(6);
		titlePane.addNoSizeSet(main);
		initWidget(titlePane);
	}
	
	public CommandPanel()
	{
		this(resource.CommandPanel_0());
	}
	
	public void add(ImageTextButton button)
	{
		// The current row count is the new row index, so with 2 rows the button lands in row 2,
		// column 0.
		int x = main.getRowCount();
		main.setWidget(x, 0, button);
	}
	
	public void setWidget(int row, int col, ImageTextButton button)
	{
		main.setWidget(row,col,button);
	}
	
	@Override
	public void addStyleName(String styleName)
	{
		titlePane.addStyleName(styleName);
	}

}
