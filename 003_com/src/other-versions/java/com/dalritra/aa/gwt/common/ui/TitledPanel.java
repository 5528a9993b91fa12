/*
 * Stacks a title label, made of text and optionally an image, in row 0 of a full-size table, with
 * one content widget in row 1 below it. Each constructor that takes a title goes through the
 * private one, which styles and places the label. The no-argument constructor creates a label but
 * never puts it in the table, so the title methods then act on a label that is not in the panel.
 * add and addNoSizeSet both write to row 1, so a later call replaces the earlier content.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

/**
 * Panel with a title label above its content.
 */
public class TitledPanel extends Composite{
    ImageLabel titleLabel;
    FlexTable main = new FlexTable();

    /**
     * Content always goes in this row, just under the title; nothing here changes it.
     */
    int widgetRow = 1;

    public TitledPanel(String title){
        this(new ImageLabel(title));
    }

    public TitledPanel(String title, Image image){
        this(new ImageLabel(image, title));
    }
    
    public TitledPanel(String title, Widget w){
        this(new ImageLabel(title));
        add(w);
    }

    public TitledPanel(String title, Image image, Widget w){
        this(new ImageLabel(image, title));
        add(w);
    }

    private TitledPanel(ImageLabel label){
        initWidget(main);
        titleLabel = label;
        titleLabel.addStyleNameOuter("LOEM-TitledPanel-Label");
        main.setWidget(0, 0, titleLabel);
        main.getFlexCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
        // Keeps a long title on one line.
        main.getFlexCellFormatter().setWordWrap(0, 0, false);
        main.setSize("100%", "100%");
        setSize("100%", "100%");
        addStyleName("LOEM-TitledPanel");
    }

    /**
     * initialises an empty title - without a label
     */
    public TitledPanel(){
        initWidget(main);
        titleLabel = new ImageLabel("");
        main.setSize("100%", "100%");
        setSize("100%", "100%");
        setStylePrimaryName("LOEM-TitledPanel");
    }

    public void add(Widget w){
        // add stretches the widget to fill its cell and gives the row 100% height, so the content
        // takes the space left after the title; addNoSizeSet keeps the widget's own size.
        w.setSize("100%", "100%");
        main.setWidget(widgetRow, 0, w);
        main.getFlexCellFormatter().setVerticalAlignment(widgetRow, 0, HasVerticalAlignment.ALIGN_TOP);
        main.getFlexCellFormatter().setHeight(widgetRow, 0, "100%");
    }

    public void addNoSizeSet(Widget w){
        main.setWidget(widgetRow, 0, w);
        main.getFlexCellFormatter().setVerticalAlignment(widgetRow, 0, HasVerticalAlignment.ALIGN_TOP);
    }

    public void setTitle(String newTitle){
        titleLabel.setText(newTitle);
    }

    public String getTitle(){
        return titleLabel.getText();
    }

    public int getTitleHeight(){
        return titleLabel.getOffsetHeight();
    }
    
    public void addTitleStyleName(String styleName){
    	titleLabel.addStyleName(styleName);
    }
    
    public void addTitleTextStyleName(String styleName){
    	titleLabel.addTextStyleName(styleName);
    }

    public void addTitleImageStyleName(String styleName){
    	titleLabel.addImageStyleName(styleName);
    }

    /**
     * Style names go on the inner table rather than on the composite; the private constructor's
     * addStyleName call goes through this override too, while the no-argument constructor sets its
     * style on the composite.
     */
    @Override
    public void addStyleName(String styleName) {
        main.addStyleName(styleName);
    }    
    
}
