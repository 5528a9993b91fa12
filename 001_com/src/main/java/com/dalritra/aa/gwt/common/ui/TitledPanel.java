package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

/**
 * LOEM standard panel that can contain graphical panels or
 * other widgets along with a Title label. 
 * <p/>
 * <h3>CSS Style Rules</h3>
 * <ul class='css'>
 *    <li>.LOEM-TitledPanel { the panel itself }</li>
 *    <li>.LOEM-TitledPanel-Label { "outer" the label at top };</li>
 * </ul>
 */
public class TitledPanel extends Composite
implements HasWidgets {

    /**
     * Row 0 holds the title and widgetRow holds the content. add and addNoSizeSet both write that
     * same row, so a later call replaces the earlier widget.
     */
    ImageLabel    titleLabel;
    FlexTable 	   main = new FlexTable();
    int            widgetRow = 1;
    
    public TitledPanel(String title) {
        this(new ImageLabel(title));
    }
    
    /** Initialize a new {@link TitledPanel} with a String title and
     *  an image. */
    public TitledPanel(String title, Image image) {
        this(new ImageLabel(image, title));
    }
    
    /** Initialize a new {@link TitledPanel} with a String title and
     *  a widget. */
    public TitledPanel(String title, Widget w) {
        this(new ImageLabel(title));
        add(w);
    }
    
    /** Initialize a new {@link TitledPanel} with a String title and
     *  an image and a widget. */
    public TitledPanel(String title, Image image, Widget w) {
        this(new ImageLabel(image, title));
        add(w);
    }
    
    /**
     * All titled constructors end here. Since addStyleName is overridden, the "LOEM-TitledPanel"
     * style lands on the FlexTable.
     */
    private TitledPanel(ImageLabel label) {
        initWidget(main);
        
        titleLabel = label;
        titleLabel.addStyleNameOuter("LOEM-TitledPanel-Label");
        main.setWidget(0, 0, titleLabel);
        main.getFlexCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
        // The title cell does not wrap.
        main.getFlexCellFormatter().setWordWrap(0, 0, false);

        
        main.setSize("100%", "100%");
        setSize("100%", "100%");
        addStyleName("LOEM-TitledPanel");
    }

    public TitledPanel() {
        initWidget(main);
        
        // This label is not placed in the table; it only backs getTitle and setTitle.
        titleLabel = new ImageLabel("");
        main.setSize("100%", "100%");
        setSize("100%", "100%");
        // setStylePrimaryName is not redirected, so it applies to the composite itself rather than
        // the table.
        setStylePrimaryName("LOEM-TitledPanel");
    }
    
    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.HasWidgets#add(com.google.gwt.user.client.ui.Widget)
     */
    public void add(Widget w) {
        // The content fills its cell, and the 100% cell height lets the content row take the
        // height left below the title.
        w.setSize("100%", "100%");
        main.setWidget(widgetRow, 0, w);
        main.getFlexCellFormatter().setVerticalAlignment(widgetRow, 0, HasVerticalAlignment.ALIGN_TOP);
        main.getFlexCellFormatter().setHeight(widgetRow, 0, "100%");
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.HasWidgets#clear()
     */
    public void clear() {
            // This also removes the title label, since it sits in the same table.
            main.clear();
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.HasWidgets#iterator()
     */
    public Iterator<Widget> iterator() {
        // The iteration includes the title label as well as the content.
        return main.iterator();
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.HasWidgets#remove(com.google.gwt.user.client.ui.Widget)
     */
    public boolean remove(Widget w) {
        return main.remove(w);
    }
    
    /** Add a child widget to this panel without changing its size. */
    public void addNoSizeSet(Widget w) {
        // Uses the same row as add but sets neither the widget size nor the cell height.
        main.setWidget(widgetRow, 0, w);
        main.getFlexCellFormatter().setVerticalAlignment(widgetRow, 0, HasVerticalAlignment.ALIGN_TOP);
    }
    
    /** Sets the title of this {@link TitledPanel}. */
    public void setTitle(String newTitle) {
        titleLabel.setText(newTitle);
    }

    /** Returns the title of this {@link TitledPanel}. */
    public String getTitle() {
        return titleLabel.getText();
    }
    
    /** Returns the height of the title element of this {@link TitledPanel}. */
    public int getTitleHeight() {
        // Is 0 until the label is attached and rendered.
        return titleLabel.getOffsetHeight();
    }

    /** Add a new style name to the label on this {@link TitledPanel}. */
    public void addTitleStyleName(String styleName) {
        titleLabel.addStyleName(styleName);
    }
    
    /** Add a style name to the title value on this {@link TitledPanel}. */
    public void addTitleTextStyleName(String styleName) {
        titleLabel.addTextStyleName(styleName);
    }

    /** Add a style name to the title image on this {@link TitledPanel}. */
    public void addTitleImageStyleName(String styleName) {
        titleLabel.addImageStyleName(styleName);
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.Widget#addStyleName(java.lang.String)
     */
    @Override
    public void addStyleName(String styleName) {
        // redirect to our delegate.
        main.addStyleName(styleName);
    }

    
    
}
