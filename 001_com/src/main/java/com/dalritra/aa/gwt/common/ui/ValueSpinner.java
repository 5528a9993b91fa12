package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.TakesValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.ValueBoxBase;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.dalritra.aa.gwt.common.ui.resources.SpinnerResources;
import com.dalritra.aa.gwt.common.ui.resources.ValueSpinnerResources;

/**
 * A specialized Spinner that adds a TextBox to show the current value and
 * allow users to set the value using the keyboard.
 */
public class ValueSpinner extends HorizontalPanel implements TakesValue<Long>, HasClickHandlers {
  
    private static final String STYLENAME_DEFAULT = "gwt-ValueSpinner";

	public static boolean isISOControlCharacter(int codePoint) {
        return (codePoint >= 0x0000 && codePoint <= 0x001F) ||
                (codePoint >= 0x007F && codePoint <= 0x009F);
    }
	
	private TextBox valueBox;
	private String editStartValue;
	
	private KeyPressHandler keyPressHandler = new KeyPressHandler() {
		public void onKeyPress( KeyPressEvent event ) {
			int keyCode = event.getNativeEvent().getKeyCode();
			boolean isArrowKey = keyCode == KeyCodes.KEY_DOWN ||
								 keyCode == KeyCodes.KEY_UP;
			
			// Backspace or delete is blocked when it would empty the box, either because all text
			// is selected or only one character is left. An empty box would make parseValue throw.
			if ( keyCode == KeyCodes.KEY_BACKSPACE ||
					keyCode == KeyCodes.KEY_DELETE ) {
				boolean isAllSelected = getValueBox().getSelectedText().compareTo( getValueBox().getText() ) == 0;
				if ( isAllSelected || getValueBox().getText().length() == 1 ) {
					// don't let the value box be cleared
					getValueBox().cancelKey();
					return;
				}
			}
			
			boolean handleThisKey = Character.isDigit( event.getCharCode() ) ||
									isArrowKey;
	        if ( !handleThisKey ) {
	        	// Printable non-digits are dropped. Control characters, codes 0x00–0x1F and
	        	// 0x7F–0x9F, are not cancelled, so editing keys keep their default behaviour.
	        	if ( !isISOControlCharacter( event.getCharCode() ) ) {
	        		getValueBox().cancelKey();
	        	}
	        	return;
	        }
	        
	        // Digits and arrow keys are always cancelled, so the box text changes only when a
	        // valid value reaches spinner.setValue and the listener rewrites the text. A rejected
	        // keystroke leaves the text unchanged.
	        getValueBox().cancelKey();

	        // now we know that either a digit has been typed, or an arrow key pressed
			String newText = null;
			if ( Character.isDigit( event.getCharCode() ) ) {
        		newText = getInsertTextValue( event.getCharCode() );
			} else if ( isArrowKey ) {
				newText = getArrowPressValue( keyCode );
			}
			if ( newText != null ) {
				try {
					long newValue = parseValue( newText );
			        // If the spinner is constrained, out-of-range results are ignored. For
			        // example, with max 99 and text "12", typing "3" at the end gives "123", which
			        // is dropped.
			        if ( isValidValue( newValue ) ) {
        	    		spinner.setValue( newValue, true );
		            }
		        } catch ( Exception e ) {
		        	// the new value is not set
		        }
			}
		}
	};

	private Spinner spinner;
	/**
	 * this is the SpinnerListener that updates the textbox as spinner value
	 * changes
	 */
	private SpinnerListener spinnerListener = new SpinnerListener() {
		public void onSpinning( long value ) {
			// The spinner field is assigned only after the Spinner constructor returns, so a call
			// made during construction finds null here.
			if ( getSpinner() != null ) {
				getSpinner().setValue( value, false );
			}

			getValueBox().setText( formatValue( value ) );
		}
	};

	// ///////////////////////////////////////////////////////////////////////////
	// Constructor methods
	// ///////////////////////////////////////////////////////////////////////////

	public ValueSpinner( long value ) {
		// With min and max both 0 and constrained false, isValidValue accepts any long. The step
		// ranges from 1 to 99.
		this( value, 0, 0, 1, 99, false );
	}

	public ValueSpinner( long value, int min, int max ) {
		// Giving a min and max makes the spinner constrained.
		this( value, min, max, 1, 99, true );
	}

	public ValueSpinner( long value, int min, int max, int minStep, int maxStep ) {
		this( value, min, max, minStep, maxStep, true );
	}

	public ValueSpinner( long value, int min, int max, int minStep, int maxStep, 
			boolean constrained ) {
		this( value, min, max, minStep, maxStep, constrained, null );
	}

	public ValueSpinner( long value, int min, int max, int minStep, int maxStep, 
			boolean constrained, ValueSpinnerResources resources ) {
		this( value, min, max, minStep, maxStep, constrained, resources, null );
	}

	public ValueSpinner( long value, int min, int max, int minStep, int maxStep, 
						 boolean constrained, ValueSpinnerResources resources, 
						 SpinnerResources images ) {
	  if ( resources != null ) {
	    resources.valueSpinnerCss().ensureInjected();
	  } else {
	    ValueSpinnerResources.INSTANCE.valueSpinnerCss().ensureInjected();
	  }
	  setStylePrimaryName( STYLENAME_DEFAULT );
	  
		if ( images == null ) {
			spinner = new Spinner( spinnerListener, value, min, max, minStep, maxStep, constrained );
		} else {
			spinner = new Spinner( spinnerListener, value, min, max, minStep, maxStep, constrained, images );
		}

		getValueBox().setStyleName( "textBox" );
		getValueBox().addKeyPressHandler( keyPressHandler );
		getValueBox().setAlignment( ValueBoxBase.TextAlignment.RIGHT );

		setVerticalAlignment( ALIGN_MIDDLE );
		add( getValueBox() );

		VerticalPanel arrowsPanel = new VerticalPanel();
		arrowsPanel.setStylePrimaryName( "arrows" );
		arrowsPanel.setHorizontalAlignment( VerticalPanel.ALIGN_CENTER );
		arrowsPanel.add( spinner.getIncrementArrow() );
		arrowsPanel.add( spinner.getDecrementArrow() );

		add( arrowsPanel );
	}

	public ValueSpinner( long value, ValueSpinnerResources styles, SpinnerResources images ) {
		this( value, 0, 0, 1, 99, false, styles, images );
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Adds a {@link ClickHandler} to the value text box.
	 * 
	 * @param handler
	 *            the {@link ClickHandler} to add
	 */
	public HandlerRegistration addClickHandler( ClickHandler handler ) {
		return getTextBox().addClickHandler( handler );
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public SpinnerListener getSpinnerListener() {
		return spinnerListener;
	}

	public TextBox getTextBox() {
		return getValueBox();
	}

	public Long getValue() {
		// This throws NumberFormatException when the text is not a number.
		return parseValue( getTextBox().getValue() );
	}

	/**
	 * @see {@link Spinner#isEnabled()}
	 */
	public boolean isEnabled() {
		return spinner.isEnabled();
	}

	/**
	 * @see {@link Spinner#setEnabled(boolean)}
	 */
	public void setEnabled( boolean enabled ) {
		spinner.setEnabled( enabled );
		getValueBox().setEnabled( enabled );
	}

	/**
	 * Set the alignment to be used for the text within the value box.
	 * 
	 * @param align
	 *            the {@link ValueBoxBase.TextAlignment} of the text box
	 */
	public void setTextAlignment( ValueBoxBase.TextAlignment align ) {
		getValueBox().setAlignment( align );
	}

	/**
	 * sets the value of the spinner and the textBox
	 * 
	 * @param value
	 */
	public void setValue( long value ) {
		// The text is set with Long.toString, not formatValue, before the spinner is updated.
		getTextBox().setText( Long.toString( value ) );
		getSpinner().setValue( value, true );
	}

	public void setValue( Long value ) {
		// This updates the text and the spinner. A null value throws NullPointerException on
		// unboxing.
		getTextBox().setValue( Long.toString( value ) );
		getSpinner().setValue( value, true );
	}

	/**
	 * Sets the width of the value text box.
	 * 
	 * @param width
	 *            the CSS width of the value box
	 */
	public void setValueBoxWidth( String width ) {
		getTextBox().setWidth( width );
	}

	/**
	 * returns the value box text incremented (up arrow) or decremented
	 *  (other arrow), or null if the current text is not a number
	 */
	private String getArrowPressValue( int keyCode ) {
		// This parses with Integer.parseInt, not parseValue. Text that is formatted or outside int
		// range gives null, so the arrow key is ignored.
		String newText = null;
		
		// process arrow keys
    	String previousText = getValueBox().getText();
    	try {
				int intValue = Integer.parseInt( previousText );
    			intValue += ( keyCode == KeyCodes.KEY_UP ? 1 : -1 );
    			newText = Integer.toString( intValue );
			} catch ( Exception e ) {		
			}
		
    	return newText;
	}
	
	/**
	 * in the key press handler, this returns the new value for the value
	 *  box as a result of inserting the typed character, replacing any
	 *  selected text; does not handle arrow keys
	 * @param newChar
	 */
	private String getInsertTextValue( Character newChar ) {
		// The typed character replaces the selection when there is one. For example, with text
		// "1234", cursor 1 and selection length 2, typing "9" gives "194".
		String newText = null;
		
		String previousText = getValueBox().getText();
		if ( getValueBox().getSelectionLength() > 0 ) {
			newText = previousText.substring( 0, getValueBox().getCursorPos() ) +
					newChar +
					previousText.substring( getValueBox().getCursorPos() + getValueBox().getSelectionLength(), previousText.length() );			
		} else {		
			int index = getValueBox().getCursorPos();
			newText = previousText.substring( 0, index ) +
				newChar +
				previousText.substring( index, previousText.length() );
		}
		
		return newText;
	}

	private TextBox getValueBox() {
		// The box is created lazily and called from the constructor, so it exists before any
		// public method uses it. The focus and blur handlers are attached once, here.
		if ( valueBox == null ) {

			valueBox = new TextBox();

			// remember the value at focus start
			valueBox.addFocusHandler( new FocusHandler() {
				public void onFocus( FocusEvent event ) {
					editStartValue = getValueBox().getValue();
				}
			}  );
			
			// we need to make sure that the new value is a valid 
			//  value when the field loses focus; the focus value
			//  cached in the FocusHandler is used to reset it
			valueBox.addBlurHandler( new BlurHandler() {
				/**
				 * If the new value is not valid, the value is reset to the
				 * value it had when the box gained focus
				 */
				public void onBlur( BlurEvent event ) {
					String newText = getValueBox().getValue();
					try {
						long newValue = parseValue( newText );
						// A parsable but out-of-range value is restored only if a focus-start
						// value was recorded. Unparsable text is always reset to that value.
						if ( !isValidValue( newValue ) &&
								editStartValue != null ) {
							getValueBox().setText( editStartValue );
						}
					} catch ( NumberFormatException nfe ) {
						// we reset to the value at focus start
						getValueBox().setText( editStartValue );
					}
				}
			} );
		}

		return valueBox;
	}

	private boolean isValidValue( long newValue ) {
				
		// When unconstrained, every long value is valid.
		if ( spinner.isConstrained() ) {
			if ( newValue > spinner.getMax() || newValue < spinner.getMin() )
				return false;
		}

		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Protected methods
	// ///////////////////////////////////////////////////////////////////////////
	/*
	 * Notes: In order for a subclass to use different formatting of the 
	 *  value, it should override the methods in this section.
	 */

	/**
	 * converts the <code>long</code> value to a String
	 * 
	 * Note: subclasses should override this if they wish to format the value
	 * 
	 * @param value
	 */
	protected String formatValue( long value ) {
		// The text written here is read back by parseValue, so an override of one must round-trip
		// with the other.
		return String.valueOf( value );
	}

	/**
	 * converts the String value into a <code>long</code> and returns it
	 * 
	 * @param value
	 */
	protected long parseValue( String value ) {
		return Long.valueOf( value );
	}

	public void setTabIndex(int index) {
		// This uses the field directly. It is non-null only because the constructor has already
		// called getValueBox.
		valueBox.setTabIndex(index);
	}

}
