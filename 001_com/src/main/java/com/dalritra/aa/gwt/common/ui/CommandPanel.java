/*
 * Stacks image buttons in a FlexTable, one per row unless placed by cell, and wraps the table in
 * either a titled panel or a plain flow panel given the same style name. It also manages keyboard
 * tab order and focus across the buttons. Every tab and focus method scans the table row by row
 * and left to right, so the order of placement sets the tab sequence. getTabIndex, setTabIndex and
 * setFocus each act only on the first cell in that scan that meets their test.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

/**
 * A panel, optionally titled, that contains image buttons arranged in a table.
 * Buttons added with {@link #add(ImageTextButton)} are placed in a new row.
 */
public class CommandPanel extends Composite implements HasTabOrder, Focusable {
	
	private static final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
  public static final String DefaultTitle = resource.CommandPanel_0();

   FlexTable main = new FlexTable();
   Widget basePanel;

   public CommandPanel(String title) {
      super();
	   main.setCellSpacing(7);
	   // Only the locale names ja_JP and zh_CN get the extra cell padding; every other locale
	   // keeps the table's default padding.
	   String locale = LocaleInfo.getCurrentLocale().getLocaleName();
	   if (locale.equals("ja_JP") || locale.equals("zh_CN")) {
		   main.setCellPadding(7);
	   }
      // A null title gives an untitled FlowPanel carrying the titled panel's style name. Because
      // the no-argument constructor supplies the default title, passing null is the only way to
      // get no title.
      if (title != null) {
         basePanel = new TitledPanel(title);
         ((TitledPanel)basePanel).addNoSizeSet(main);
      } else {
         basePanel = new FlowPanel();
         basePanel.addStyleName("LOEM-TitledPanel");
         ((FlowPanel)basePanel).add(main);
      }
      initWidget(basePanel);
   }

   public CommandPanel()
   {
      this(resource.CommandPanel_0());
   }

   public void add(ImageTextButton button) {
      // The row count is the index one past the last row, so with two rows the button goes into
      // row 2, column 0.
      int x = main.getRowCount();
      setWidget(x, 0, button);
   }
   
   public void setWidget(int row, int col, ImageTextButton button) {
      main.setWidget(row, col, button);
   }

   @Override
   public void addStyleName(String styleName) {
      basePanel.addStyleName(styleName);
   }

  /**
   * Gives consecutive indexes to each Focusable cell and skips empty cells and other widgets, then
   * returns how many it assigned. For example, a start of 5 with three buttons gives 5, 6 and 7
   * and returns 3.
   */
  @Override
  public int setTabOrder(int startTabIndex) {
    int index = startTabIndex;
    for (int row = 0; row < main.getRowCount(); row++) {
      for (int col = 0; col < main.getCellCount(row); col++) {
        Widget w= main.getWidget(row, col);
        if (w != null && (w instanceof Focusable)) {
          ((Focusable) w).setTabIndex(index++);
        }
      }
    }
    return (index - startTabIndex);
  }

  @Override
  public int setTabOrder() {
    return setTabOrder(1);
  }

  /**
   * The scan stops at the first Focusable whose index is positive. If there is none, the result is
   * the last index read, or 0 when no cell holds a Focusable.
   */
  @Override
  public int getTabIndex() {
    int index = 0;
     for (int row = 0; row < main.getRowCount() && index <= 0; row++) {
        for (int col = 0; col < main.getCellCount(row) && index <= 0; col++) {
           Widget w= main.getWidget(row, col);
           if (w != null && (w instanceof Focusable)) {
              index = ((Focusable) w).getTabIndex();
           }
        }
     }
    
    return index;
  }

  /**
   * Access keys are ignored.
   */
  @Override
  public void setAccessKey(char key) {
  }

  /**
   * Only a widget that is both Focusable and HasEnabled, with a positive tab index, visible and
   * enabled, can receive the call. The method returns after the first such widget, so later
   * buttons are never touched.
   */
  @Override
  public void setFocus(boolean focused) {
     int index = 0;
     for (int row = 0; row < main.getRowCount(); row++) {
        for (int col = 0; col < main.getCellCount(row); col++) {
           Widget w= main.getWidget(row, col);
           if (w != null && (w instanceof Focusable) && (w instanceof HasEnabled)) {
              Focusable fw = (Focusable) w;
              index = fw.getTabIndex();
              if (index > 0 && w.isVisible() && ((HasEnabled) w).isEnabled()) {
                 fw.setFocus(focused);
                 return;
              }
           }
        }
     }
  }

  @Override
  public void setTabIndex(int index) {
     // Replaces the index of the first Focusable that has a positive index; if there is none,
     // nothing changes.
     int i = 0;
     for (int row = 0; row < main.getRowCount() && i <= 0; row++) {
        for (int col = 0; col < main.getCellCount(row) && i <= 0; col++) {
           Widget w= main.getWidget(row, col);
           if (w != null && (w instanceof Focusable)) {
              i = ((Focusable) w).getTabIndex();
              if (i > 0) {
            	  ((Focusable) w).setTabIndex(index);
              }
           }
        }
     }
    
  }

}
