/*
 * Builds a wizard dialog: a west column listing each step's TOC text, and to its right the step's
 * instruction HTML, a gradient line and a deck holding every panel's widget, above a row of Back,
 * Next and Cancel buttons. Next and Back ask the current WizardPanel (handleNext, skip) which step
 * to show, and displayPanel then swaps the deck, TOC highlight, instruction text and button state.
 * Cancel reports onDone(true), while finished(), reached through WizardContrainer, reports
 * onDone(false). One shared timer resizes the deck after attach or window resize.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class WizardContainerWidget extends Composite implements WizardContrainer {

	/**
	 * Units are em, so the west width and the 4.0 south height below are in em.
	 */
	DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);

	HTML instructiontextWidget = new HTML("");

	Image fadeLine;

	FlexTable buttonPanel = new FlexTable();
	Button nextButton;
	Button cancelButton;
	Button backButton;

	DeckLayoutPanel deckPanel = new DeckLayoutPanel();


	FlexTable tocPanel = new FlexTable();

	/**
	 * Parallel to tocItems and to the deck's children: index i is the same step in all three,
	 * which navigation relies on.
	 */
	WizardPanel[] panels;
	Label[] tocItems;

	WizardDoneHandler onDoneHandler;

	UIMediator uim;
	
	String backLabel;
	String nextLabel;
	String cancelLabel;
	String finishLabel;
	
	Widget topMostWidget;
	
	/**
	 * Shared by the attach and window-resize handlers; rescheduling a GWT Timer cancels the
	 * pending run, so a burst of resize events leads to one handleResize.
	 */
	Timer resizeTimer;
	
	final String defaultContentWidth = "40em";
	final String defaultContentHeight = "28em";
	
	private static final int MinWidthSize = 100;
	private static final int MinHeightSize = 100;

	public WizardContainerWidget(UIMediator uim, WizardPanel[] panels, String title, WizardDoneHandler onDoneHandler) {
		this(uim, panels, title, onDoneHandler, "< Back", "Next >", "Finish", "Cancel");
	}
	
	public WizardContainerWidget(UIMediator uim, WizardPanel[] panels, String title, WizardDoneHandler onDoneHandler, String backLabel, String nextLabel, String finishLabel, String cancelLabel) {
		this.uim = uim;
		this.onDoneHandler = onDoneHandler;
		this.panels = panels;
		this.backLabel = backLabel;
		this.nextLabel = nextLabel;
		this.cancelLabel = cancelLabel;
		this.finishLabel = finishLabel;
		// panels must be non-empty: step 0 is shown and read right after the loop, so an empty
		// array throws.
		tocItems = new Label[panels.length];

		initWidget(mainPanel);
		setStylePrimaryName("wizard");
		
		// Longest TOC text length, with a floor of 4 characters; it sets the west column width
		// below.
		int longestToc = 4;
		int i = 0;
		for (i = 0; i<panels.length; i++) {
			// Each panel gets this container first so it can call buttonStatusChange, finished or
			// the label setters.
			panels[i].setWizardContainer(this);
			tocItems[i] = new Label("-"+panels[i].getTOCText());
			longestToc = (panels[i].getTOCText().length() > longestToc)? panels[i].getTOCText().length() : longestToc;
			tocItems[i].setStyleName("tocitem");
			tocPanel.setWidget(i,0, tocItems[i]);
			tocPanel.getFlexCellFormatter().setHorizontalAlignment(i, 0, HasHorizontalAlignment.ALIGN_LEFT);
			tocPanel.getFlexCellFormatter().setWordWrap(i, 0, true);
			
			Widget wizardWidget = panels[i].getWizardWidget();
			deckPanel.add(wizardWidget);
			wizardWidget.setSize("100%", "100%");
		}
		
		// Showing step 0 makes getVisibleWidgetIndex return 0 for buttonStatusChange at
		// construction and for later navigation.
		deckPanel.showWidget(0);
		instructiontextWidget.setHTML(panels[0].getInstructionText());
		
		tocPanel.setStylePrimaryName("tocpanel");
		tocItems[0].setStyleName("selectedtocitem");
		
		// Buttons must exist before buttonStatusChange enables them and sets the next label.
		makeButtons();

		buttonStatusChange();
		
		instructiontextWidget.setStyleName("title");
		
		VerticalPanel tocContainer = new VerticalPanel();
		tocContainer.add(tocPanel);
		tocContainer.setStylePrimaryName("tocpanel");
		
		// scale the toc column width (in em) by the longest toc entry
		double finalTocWidth;
		// Longer entries get a smaller factor: 10 characters give 6.5em, 20 give 11em, 40 give
		// 18em; 30 gives 16.5em but 31 gives 13.95em.
		if (longestToc > 30) {
			finalTocWidth = longestToc * 0.45;
		} else if (longestToc > 15) {
			finalTocWidth = longestToc * 0.55;
		} else {
			finalTocWidth = longestToc * 0.65;
		}
		
		// DockLayoutPanel needs edge widgets added before the center, so west and south precede
		// add(rightPanel).
		mainPanel.addWest(tocContainer, finalTocWidth);
		
		
		VerticalPanel rightPanel = new VerticalPanel();

		rightPanel.add(instructiontextWidget);
		instructiontextWidget.setHeight("3em");

		String imgURL = uim.getImagePathFor("LtoRhorzgradient-300x2.png");
		fadeLine = new Image(imgURL);
		fadeLine.setWidth("100%");
		rightPanel.add(fadeLine);
		
		rightPanel.add(deckPanel);
		rightPanel.setSpacing(6);
		
		mainPanel.addSouth(buttonPanel, 4.0);
		mainPanel.add(rightPanel);
		
		buttonPanel.setWidth("100%");
		tocPanel.setWidth("100%");

		deckPanel.setSize("100%", "100%");
		// Overrides the 100% size just set; the deck starts at 40em by 28em until handleResize
		// runs.
		deckPanel.setSize(defaultContentWidth, defaultContentHeight);
		
		
		// resize logic
		topMostWidget = this;
		resizeTimer = new Timer() {
			public void run() {
				handleResize();
			}
		};
		
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				// Fires on both attach and detach, each time running handleResize two seconds
				// later.
				resizeTimer.schedule(2000);
			}
		});
		Window.addResizeHandler(new ResizeHandler() {
			public void onResize(ResizeEvent event) {
				resizeTimer.schedule(250);
			}
		});
	}
	
	private void handleResize() {
		
			int topWidth = topMostWidget.getOffsetWidth();
			int topHeight = topMostWidget.getOffsetHeight();

			int tocWidth = tocPanel.getOffsetWidth();
			int instructHeight = instructiontextWidget.getOffsetHeight();
			int buttonHeight = buttonPanel.getOffsetHeight();
			int fadeHeight = fadeLine.getOffsetHeight();

			int deckPanelHeight = topHeight-buttonHeight-instructHeight-fadeHeight;
			int deckPanelWidth = topWidth-tocWidth-10;
			
			int finalWidth = (deckPanelWidth > MinWidthSize) ? deckPanelWidth : MinWidthSize;
			int finalHeight = (deckPanelHeight > MinHeightSize) ? deckPanelHeight : MinHeightSize;
			
			// Each step widget is sized as well as the deck, so whichever is shown next already
			// fits.
			for (int i  = 0; i<deckPanel.getWidgetCount(); i++) {
				Widget w = deckPanel.getWidget(i);
				w.setSize(finalWidth+"px", finalHeight+"px");
			}
			deckPanel.setSize(finalWidth+"px", finalHeight+"px");

	}
	
	/**
	 * Row 0 holds a rule spanning the four columns of row 1; the empty full-width cell at (1,0)
	 * pushes the three buttons to the right.
	 */
	private void makeButtons() {
		backButton = new Button(backLabel);
		nextButton = new Button(nextLabel);
		cancelButton = new Button(cancelLabel);
		
		buttonPanel.setHTML(0,0, "<hr>");
		buttonPanel.getFlexCellFormatter().setWidth(0, 0, "100%");
		buttonPanel.getFlexCellFormatter().setColSpan(0,0,4);
		
		buttonPanel.setText(1,0, "");
		buttonPanel.getFlexCellFormatter().setWidth(1, 0, "100%");
		
		buttonPanel.setWidget(1,1, backButton);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.getFlexCellFormatter().setWordWrap(1,1,false);

		buttonPanel.setWidget(1,2, nextButton);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(1, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.getFlexCellFormatter().setWordWrap(1,2,false);
		
		buttonPanel.setWidget(1, 3, cancelButton);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(1, 3, HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.getFlexCellFormatter().setWordWrap(1,3,false);


		nextButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onNext();
			}});
		backButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onBack();
			}});
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onCancel();
			}});
		
		
	}
	
	/**
	 * Called when the next button is clicked.  It should call the current
	 * WizardPanel's handleNext() method and navigate to the next WizardPanel
	 * if the handleNext() returns true.  
	 * 
	 */
	private void onNext() {
		// handleNext is called even on the last panel, but there it never navigates; ending the
		// wizard is left to the panel calling finished().
		int n = deckPanel.getVisibleWidgetIndex();
		boolean isLast = false;
		if (n == panels.length-1) isLast = true;
		boolean nextOK = panels[n].handleNext();
		if (nextOK && !isLast) {
			int nextPanelIndex = n+1;
			// From step 1 with steps 2 and 3 skipping, step 4 is shown; if every later step skips,
			// the index reaches panels.length and nothing changes.
			while (nextPanelIndex < panels.length && panels[nextPanelIndex].skip()) {
				nextPanelIndex++;
			}
			
			if (nextPanelIndex < panels.length && !panels[nextPanelIndex].skip()) {
				displayPanel(n, nextPanelIndex);
			}
		}
	}

	/**
	 * The next button gets nextLabel here even on a last panel, until buttonStatusChange or
	 * displayPanel picks finishLabel.
	 */
	public void setButtonLabels(String backLabel, String nextLabel, String cancelLabel, String finishLabel) {
		this.backLabel = backLabel;
		this.nextLabel = nextLabel;
		this.cancelLabel = cancelLabel;
		this.finishLabel = finishLabel;
		
		backButton.setText(backLabel);
		nextButton.setText(nextLabel);
		cancelButton.setText(cancelLabel);
	}
	
	@Override
	public void setNextLabel(String label) {
		nextLabel = label;
		nextButton.setText(nextLabel);
	}

	@Override
	public void setBackLabel(String label) {
		backLabel = label;
		backButton.setText(backLabel);
	}
	
	@Override
	public void setCancelLabel(String label) {
		cancelLabel = label;
		cancelButton.setText(cancelLabel);
	}
	
	/**
	 * prev is the step being left, so only its TOC item is unhighlighted; showWidget runs before
	 * buttonStatusChange because that reads the visible index.
	 */
	private void displayPanel(int prev, int index) {
		String buttonText = (panels[index].isLast()) ? finishLabel : nextLabel;
		nextButton.setText(buttonText);

		tocItems[prev].setStyleName("tocitem");
		tocItems[index].setStyleName("selectedtocitem");

		deckPanel.showWidget(index);
		WizardPanel panelToDisplay = panels[index];	
		instructiontextWidget.setHTML(panelToDisplay.getInstructionText());
		panelToDisplay.display();
		buttonStatusChange();

	}
	
	/**
	 * Navigates to the previous WizardPanel.
	 * 
	 */
	private void onBack() {
		int n = deckPanel.getVisibleWidgetIndex();
		if (n == 0)
			return;
		
		int nextPanelIndex = n-1;
		// Walks down past skipped panels but stops at 0: from step 3 with 2 and 1 skipping, step 0
		// is shown; if step 0 also skips, the check below stays put.
		while (panels[nextPanelIndex].skip() && nextPanelIndex > 0) {
			nextPanelIndex = nextPanelIndex - 1;
		}
		
		if (!panels[nextPanelIndex].skip()) {
			displayPanel(n, nextPanelIndex);
		}
	}

	@Override
	public void finished() {
		// The container never calls this itself; a panel reaches it through WizardContrainer.
		onDoneHandler.onDone(false);
	}
	/**
	 * Called when the cancel button is clicked.
	 * 
	 */
	private void onCancel() {
		onDoneHandler.onDone(true);
	}
	
	/**
	 * This panel takes responsibility for enabling and disabling the next and back  buttons
	 * according to the isBackEnabled, isNextEnabled, and isLast properties of
	 * each WizardPanel. Should be called by any WizardPanel by which anything in
	 * its state changes that might alter the button status. 
	 * 
	 */
	public void buttonStatusChange() {

		int n = deckPanel.getVisibleWidgetIndex();
		// The index is -1 when no widget is visible, so calls before step 0 is shown do nothing.
		if (n < 0 || n >= panels.length) {
			return;
		}
		backButton.setEnabled(panels[n].isBackEnabled());
		nextButton.setEnabled(panels[n].isNextEnabled());
		String text = (panels[n].isLast()) ? finishLabel : nextLabel;
		
		nextButton.setText(text);
	}
	
	
	/**
	 * Sets the size of the panel displayed in the dialog (this will currently
	 * resize all the display panels, so they should normally be of the same
	 * size.
	 * @param width the new width of the panel
	 * @param height the new height of the panel
	 */
	public void setPanelSize(int width, int height) {
		// Sizes set here hold until the next attach or window resize, when handleResize replaces
		// them with computed pixel sizes.
		deckPanel.setSize(width+"px", height+"px");
		for (int i =0; i<deckPanel.getWidgetCount(); i++) {
			Widget w = deckPanel.getWidget(i);
			w.setSize(width+"px", height+"px");
		}
	}
	
	public void setPanelSize(String width, String height) {
		deckPanel.setSize(width, height);
		for (int i =0; i<deckPanel.getWidgetCount(); i++) {
			Widget w = deckPanel.getWidget(i);
			w.setSize(width, height);
		}
	}
	
	/**
	 * Returns the current panel's getWizardWidget result, since deck children are added in panel
	 * order.
	 */
	public Widget getCurrentShownWidget() {
		return deckPanel.getVisibleWidget();
	}
	
}
