package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

public class LabeledHDivider extends Composite {
    HTML label = null;

    /**
     * The LabeledHDivider is a horizontal line (divider) with a label on the left of the line. The label could be set later if needed.
     * 
     * @param labelString
     */
    public LabeledHDivider(String labelString) {
        FlexTable container = new FlexTable();
        // The label string is rendered as HTML; the trailing non-breaking space keeps a gap before
        // the rule.
        label = new HTML(labelString + "&nbsp;"); //$NON-NLS-1$
        HTML hr = new HTML("<HR>"); //$NON-NLS-1$
        hr.setWidth("100%"); //$NON-NLS-1$
        container.setWidget(0, 0, label);
        container.setWidget(0, 1, hr);

        // The label cell does not wrap and the rule cell takes 100% width, so the label keeps its
        // natural width and the line fills the rest.
        container.getFlexCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
        container.getFlexCellFormatter().setWordWrap(0, 0, false);
        container.getFlexCellFormatter().setWidth(0, 1, "100%"); //$NON-NLS-1$
        initWidget(container);
        container.setCellPadding(0);
        container.setCellSpacing(0);
    }
    
    /**
     * The LabeledHDivider is a horizontal line (divider) with a widget on the left of the line.
     * 
     * @param widget
     */
    public LabeledHDivider(Widget widget) {
        FlexTable container = new FlexTable();
        HTML hr = new HTML("<HR>"); //$NON-NLS-1$
        hr.setWidth("100%"); //$NON-NLS-1$
        container.setWidget(0, 0, widget);
        container.setWidget(0, 1, hr);
        container.getFlexCellFormatter().setWordWrap(0, 0, false);
        container.getFlexCellFormatter().setWidth(0, 1, "100%"); //$NON-NLS-1$
        initWidget(container);
    }

    /**
     * Sets plain text, which replaces the HTML and the trailing gap given at construction.
     */
    public void setLabelText(String text) {
        if (label != null) {
            label.setText(text);
        }
    }
}
