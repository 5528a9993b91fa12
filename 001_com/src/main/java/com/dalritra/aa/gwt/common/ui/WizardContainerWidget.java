/*
 * Builds a GWT wizard. A table of contents on the left lists each panel's TOC text. The top of the
 * right side shows the current panel's instruction HTML above a gradient line, the panel widgets
 * are stacked in a deck below it, and a Back/Next/Cancel row runs along the bottom. The
 * constructor hands each panel this container, and the panel can later call buttonStatusChange,
 * the label setters or finished. Next and Back move through the deck while passing over panels
 * whose skip() is true. displayPanel keeps the TOC highlight, the instruction area and the
 * Next/Finish label in step with the deck. Cancel and finished both report through the done
 * handler and then unregister the focus helper.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.util.TabFocusHelper;

import java.util.List;

public class WizardContainerWidget extends Composite implements WizardContrainer, HasTabOrder {
	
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
   * Parallel to tocItems and to the deck widgets: index i is the same step in all three, and the
   * deck's visible index is the current step.
   */
  WizardPanel[] panels;
  Label[]  tocItems;
  WizardDoneHandler onDoneHandler;
  String backLabel;
  String nextLabel;
  String cancelLabel;
  String finishLabel;
  Widget topMostWidget;
  FocusWidget firstWidget;
  FocusWidget lastWidget;
  TabFocusHelper focusHelper;
  static final String defaultContentWidth = "40em";
  static final String defaultContentHeight = "28em";
  private HandlerRegistration attachHandler;
  
  /**
   * Pixel floors used by handleResize so the deck never shrinks below 100 by 100.
   */
  private static final int MinWidthSize = 100;
  private static final int MinHeightSize = 100;

/**
 * Uses the default English button labels.
 */
public WizardContainerWidget( final UIMediator uim, WizardPanel panels[], String title, WizardDoneHandler onDoneHandler ){
    this(uim, panels, title, onDoneHandler, "< Back", "Next >", "Finish", "Cancel" );
}

public WizardContainerWidget( 
                final UIMediator uim, 
                WizardPanel panels[], 
                String title, 
                WizardDoneHandler onDoneHandler, 
                String backLabel,
                String nextLabel,
                String finishLabel,
                String cancelLabel ){	
	
	this.onDoneHandler = onDoneHandler;
	this.panels = panels;
	this.backLabel = backLabel;
	this.nextLabel = nextLabel;
	this.cancelLabel = cancelLabel;
	this.finishLabel = finishLabel;
	
	tocItems = new Label[panels.length];
	
	initWidget( mainPanel ) ;
	setStylePrimaryName("wizard" );
	
	// Starts at 4 so that very short TOC texts still give the column a minimum width of 4 × 0.65 =
	// 2.6em.
	int longestToc = 4;
    for ( int i = 0; i < panels.length; i++ ) {
      panels[i].setWizardContainer( this );
      tocItems[i] = new Label( "-"+ panels[i].getTOCText() );
      longestToc = panels[i].getTOCText().length() > longestToc ? panels[i].getTOCText().length() : longestToc;
      tocItems[i].setStyleName("tocitem");
      tocPanel.setWidget( i, 0, tocItems[i] );
      tocPanel.getFlexCellFormatter().setHorizontalAlignment( i, 0, HasHorizontalAlignment.ALIGN_LEFT  );
      tocPanel.getFlexCellFormatter().setWordWrap(i,0,true);
     
      Widget wizardWidget = panels[i].getWizardWidget();
      deckPanel.add(wizardWidget);
      wizardWidget.setSize("100%", "100%");
    }
    
    // An empty anchor with tab index 1 goes in the row after the last TOC item. Together with
    // lastWidget at index 100, it is handed to TabFocusHelper as the ends of the tab range.
    firstWidget = new Anchor("");
    tocPanel.setWidget(panels.length, 0, firstWidget);
    firstWidget.setTabIndex(1);
    
    // Showing panel 0 now means getVisibleWidgetIndex returns 0 when buttonStatusChange runs
    // below. The panels array must therefore hold at least one panel.
    deckPanel.showWidget(0);
    
    instructiontextWidget.setHTML(panels[0].getInstructionText());
	tocPanel.setStylePrimaryName("tocpanel");
	tocItems[0].setStyleName("selectedtocitem");
	
	
	// makeButtons must come before buttonStatusChange, which reads the three buttons.
	makeButtons();
	buttonStatusChange();
	
    
	instructiontextWidget.setStyleName("title");
	
	VerticalPanel tocContainer = new VerticalPanel();
	tocContainer.add(tocPanel);
	tocContainer.setStylePrimaryName("tocpanel");
	
	double finalTocWidth = 0;
	
    // Width in em scales down for long texts. For example, a 40-character text gives 16.8em, 20
    // characters give 10.4em and 10 characters give 6.5em.
    if( longestToc > 30){
    	finalTocWidth = (double)longestToc * .42;
    }else if(longestToc > 15){
    	finalTocWidth = (double)longestToc * .52;
    }else {
    	finalTocWidth = (double)longestToc * .65;
    }
    
    mainPanel.addWest(tocContainer, finalTocWidth);

    DockLayoutPanel rightPanel = new DockLayoutPanel(Style.Unit.EM);
    
    VerticalPanel instructionsArea = new VerticalPanel();
    instructionsArea.add(instructiontextWidget);
    instructiontextWidget.setHeight(panels[0].getInstructionsAreaHeight());
    String imgURL = uim.getImagePathFor("LtoRhorzgradient-300x2.png");
    fadeLine = new Image( imgURL );
    fadeLine.setWidth("100%");
    instructionsArea.add(fadeLine);
    
	rightPanel.addNorth(instructionsArea, 3.0);

	rightPanel.add( deckPanel );
	mainPanel.addSouth( buttonPanel, 4.0 );
	mainPanel.add( rightPanel );
	buttonPanel.setWidth("100%");
	tocPanel.setWidth("100%");
	deckPanel.setSize("100%", "100%");
	// This later call decides the deck's starting size of 40em by 28em.
	deckPanel.setSize(defaultContentWidth, defaultContentHeight);
	
	topMostWidget = this;
	
	addAttachHandler(new AttachEvent.Handler(){

		@Override
		public void onAttachOrDetach(AttachEvent event) {
		}});
	
	// On first attach, register the panels' tab-ordered elements and show the first panel
	attachHandler = addAttachHandler(new AttachEvent.Handler(){

		@Override
		public void onAttachOrDetach(AttachEvent event) {
			// The widget cannot be attached before the constructor returns, so attachHandler and
			// focusHelper are already set here. Passing -1 as the previous index skips resetting a
			// TOC style, and removing the handler makes this run only on the first attach.
			if( event.isAttached() ){
				for(WizardPanel panel : panels){
					List<Element> elements = panel.getTabOrderedElements();
					focusHelper.addContainerElements(elements);
				}
				displayPanel(-1, 0);
				attachHandler.removeHandler();
			}
		}});
	
	Window.addResizeHandler(new ResizeHandler(){

		@Override
		public void onResize(ResizeEvent event) {
		}
		
	});

	// Created last because lastWidget only exists once makeButtons has run.
	focusHelper = new TabFocusHelper(this, firstWidget, lastWidget);

  }
  
  /**
   * Fits the deck into whatever space the top widget leaves. For a 800×600 top widget, a 150px
   * TOC, 60px buttons, 40px instructions and a 2px line, the result is 640×498px. Any value under
   * 100 is raised to 100, and every panel widget gets the same size.
   */
  private void handleResize(){
	  System.out.println("WizardContainer - Before resize deckPanel H:" + deckPanel.getOffsetHeight() + "  W:" + deckPanel.getOffsetWidth());
	  int topWidth = topMostWidget.getOffsetWidth();
	    int topHeight = topMostWidget.getOffsetHeight();
	  int tocWidth = tocPanel.getOffsetWidth();
	  int instructHeight = instructiontextWidget.getOffsetHeight();
	  int buttonHeight = buttonPanel.getOffsetHeight();
	  int fadeHeight = fadeLine.getOffsetHeight();
	  int deckPanelHeight = topHeight - buttonHeight - instructHeight - fadeHeight;
	  int deckPanelWidth = topWidth - tocWidth - 10;
	  
	  int finalWidth = deckPanelWidth > MinWidthSize ? deckPanelWidth : MinWidthSize;
	  int finalHeight = deckPanelHeight > MinHeightSize ? deckPanelHeight : MinHeightSize;
	  
	  for(int i=0; i < deckPanel.getWidgetCount(); i++){
		  Widget w = deckPanel.getWidget(i);
		  w.setSize(finalWidth + "px", finalHeight + "px");
	  }
	  
	  deckPanel.setSize(finalWidth + "px", finalHeight + "px");
	  
	  System.out.println("WizardContainer - Resize deckPanel H:" + deckPanel.getOffsetHeight() + "  W:" + deckPanel.getOffsetWidth());
	  
  }
  
  private void makeButtons(){
    backButton = new Button( backLabel );
    nextButton = new Button( nextLabel );
    cancelButton = new Button( cancelLabel );
    // Row 0 holds a rule spanning four columns. In row 1 an empty 100%-wide first cell pushes the
    // buttons to the right edge.
    buttonPanel.setHTML( 0, 0, "<hr>"  );
    buttonPanel.getFlexCellFormatter().setWidth(0, 0, "100%");
    buttonPanel.getFlexCellFormatter().setColSpan(0, 0, 4);
    
    buttonPanel.setText( 1, 0, "" );
    buttonPanel.getFlexCellFormatter().setWidth(1, 0, "100%");
    buttonPanel.setWidget( 1, 1, backButton  );
    buttonPanel.getFlexCellFormatter().setHorizontalAlignment( 1, 1, HasHorizontalAlignment.ALIGN_RIGHT  );
    buttonPanel.getFlexCellFormatter().setWordWrap(1,1,false);
    buttonPanel.setWidget( 1, 2, nextButton  );
    buttonPanel.getFlexCellFormatter().setHorizontalAlignment( 1, 2, HasHorizontalAlignment.ALIGN_RIGHT  );
    buttonPanel.getFlexCellFormatter().setWordWrap(1,2,false);
    buttonPanel.setWidget( 1, 3, cancelButton  );
    buttonPanel.getFlexCellFormatter().setHorizontalAlignment( 1, 3, HasHorizontalAlignment.ALIGN_RIGHT  );
    buttonPanel.getFlexCellFormatter().setWordWrap(1,3,false);
    // Tab index 100 places this anchor after the buttons, which setTabOrder numbers from 2.
    lastWidget = new Anchor("");
    lastWidget.setTabIndex(100);
    buttonPanel.setWidget(1,4,lastWidget);
    
    nextButton.addClickHandler(
      new ClickHandler() {
        public void onClick( ClickEvent event ) { onNext(); }
      } );
    backButton.addClickHandler(
      new ClickHandler() {
        public void onClick( ClickEvent event ) { onBack(); }
      } );
    cancelButton.addClickHandler(
      new ClickHandler() {
        public void onClick( ClickEvent event ) { onCancel(); }
      } );
  }

  
  /**
   * The current panel can veto moving on by returning false from handleNext. On the last panel
   * handleNext is still called, but the deck does not change.
   */
  private void onNext(){
    int n = deckPanel.getVisibleWidgetIndex();
    boolean isLast = false;
    
    if( n == panels.length - 1 ){
	  isLast = true;
	}
    
    boolean nextOK = panels[n].handleNext();
    
    if( nextOK && ! isLast ){
    	int nextPanelIndex = n + 1; 
    	// For example, at step 1 of 4 with panel 2 skipping, this lands on 3. If every later panel
    	// skips, the index passes the end and nothing is shown.
    	while( ( nextPanelIndex < panels.length ) && panels[nextPanelIndex].skip() ){
    		nextPanelIndex++;
    	}
    	
    	if( nextPanelIndex < panels.length && ! panels[nextPanelIndex].skip() ){
    		displayPanel(n, nextPanelIndex);
    	}
    }
  }

  /**
   * The finish label is only stored here; it appears on the Next button the next time displayPanel
   * or buttonStatusChange picks it.
   */
  public void setButtonLabels( String backLabel, String nextLabel, String cancelLabel, String finishLabel ){
	  this.backLabel = backLabel;
	  this.nextLabel = nextLabel;
	  this.cancelLabel = cancelLabel;
	  this.finishLabel = finishLabel;
	  backButton.setText( backLabel );
	  nextButton.setText( nextLabel );
	  cancelButton.setText( cancelLabel );
  }
  
  @Override
  public void setNextLabel( String label ){
	  nextLabel = label;
	  nextButton.setText( nextLabel );
  }
  
  @Override
  public void setBackLabel( String label ){
	  backLabel = label;
	  backButton.setText( backLabel );
  }
  
  @Override
  public void setCancelLabel( String label ){
	  cancelLabel = label;
	  cancelButton.setText( cancelLabel );
  }
  
  /**
   * prev is the step being left, or -1 when there is none, so its TOC item can be restyled.
   * buttonStatusChange at the end re-applies the Next text and the panel's visibility and enabled
   * flags.
   */
  private void displayPanel(int prev, int index){
	  // we also need to check to see if we need to change the label 
	    // of the "next" button before display
	    String buttonText = panels[index].isLast() ? finishLabel : nextLabel;
	    nextButton.setText( buttonText );
	    
	    if( prev >= 0 ){
	    	tocItems[prev].setStyleName("tocitem");
	    }
	    
	    tocItems[index].setStyleName("selectedtocitem");
	    deckPanel.showWidget(index);
	    WizardPanel panelToDisplay = panels[index];
	    instructiontextWidget.setHTML(panelToDisplay.getInstructionText());
	    instructiontextWidget.setHeight(panelToDisplay.getInstructionsAreaHeight());
	    panelToDisplay.display();
	    buttonStatusChange();
  }
  
  private void onBack(){
    int n = deckPanel.getVisibleWidgetIndex();
    if( n == 0 ){ return; }

    // Work our way backwards through the panels until skip() comes back
    // false
    int nextPanelIndex = n - 1; 
    // The walk stops at 0 even if panel 0 skips, and the check below then leaves the view
    // unchanged. For example, at step 3 with 2 and 1 skipping, it goes to 0.
    while( panels[nextPanelIndex].skip() && ( nextPanelIndex > 0 ) ){
    	nextPanelIndex--;
    }
	if( ! panels[nextPanelIndex].skip() ){
		displayPanel(n, nextPanelIndex);
	}

  }

  /**
   * The done handler's flag is false for a normal finish and true for a cancel.
   */
  @Override
   public void finished(){
	   onDoneHandler.onDone( false );
	   focusHelper.unregister();
  }
  
  private void onCancel(){
	   onDoneHandler.onDone( true );
	   focusHelper.unregister();
  }

  @Override
  public void buttonStatusChange(){
    // This guard returns while the deck shows nothing, when the index is -1.
    int n = deckPanel.getVisibleWidgetIndex();
    if ( n < 0 || n >= panels.length) return;
    backButton.setVisible( panels[n].isBackVisible() );
    backButton.setEnabled( panels[n].isBackEnabled() );
    nextButton.setVisible( panels[n].isNextVisible() );
    nextButton.setEnabled( panels[n].isNextEnabled() );
    String text = panels[n].isLast() ? finishLabel : nextLabel;
    // A null label hides the Next button whatever the panel's visibility flag says.
    if( text != null ) {
      nextButton.setVisible( panels[n].isNextVisible() );
      nextButton.setText( text );
    } else {
      nextButton.setVisible( false );
    }
  }
  
  /**
   * Sizes the deck and every panel widget alike, in pixels.
   */
  public void setPanelSize( int width, int height ){
	  deckPanel.setSize( width + "px", height + "px" );
	  for(int i= 0; i<deckPanel.getWidgetCount(); i++){
		  Widget w = deckPanel.getWidget(i);
		  w.setSize(width + "px", height + "px");
		  
	  }
  }
  
  public void setPanelSize( String width, String height ){
	  deckPanel.setSize( width, height );
	  for(int i= 0; i<deckPanel.getWidgetCount(); i++){
		  Widget w = deckPanel.getWidget(i);
		  w.setSize(width, height);
		  
	  }
  }
  
  public Widget getCurrentShownWidget(){
	  return deckPanel.getVisibleWidget();
  }

	@Override
	public int setTabOrder(){
		return setTabOrder(2);
	}
	
	@Override
	public int setTabOrder(int startTabIndex){
		// Numbers Back, Next and Cancel in that order. From the default start of 2 they get 2, 3
		// and 4, and the method returns 3, the count of indices used.
		int index = startTabIndex;
		
		backButton.setTabIndex(index++);
		nextButton.setTabIndex(index++);
		cancelButton.setTabIndex(index++);
		
		System.out.println("startIndex: " + startTabIndex + "  endIndex:" + index + 
				"  FirstWidgetIndex:" + firstWidget.getTabIndex() + 
				"  EndWidgetIndex" + lastWidget.getTabIndex());
		
		return index - startTabIndex;
	}

	public void setFocusNext(){
		nextButton.setFocus(true);
	}
	
	public void setFocusBack(){
		backButton.setFocus(true);
	}
	
	public void setFocusCancel(){
		cancelButton.setFocus(true);
	}
	
}
