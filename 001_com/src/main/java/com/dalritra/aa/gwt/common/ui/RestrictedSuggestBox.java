package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBoxBase;

/**
 * A SuggestBox that installs a keyPressHandler on its text box to 
 * filter out characters that this class does not recognize. Abstract 
 * base class that delegates the validation to derived classes. This
 * allows for other classes to be factories and create various type
 * of text boxes for a form, for example.
 * 
 * <p>Browser differences with key events: in Firefox, control keys
 * (delete, backspace, arrows, etc.) also raise keypress events, so they
 * are let through explicitly there.</p>
 *
 */
public abstract class RestrictedSuggestBox 
	extends SuggestBox
	{
	private boolean firefox = false;
	
	/**
	 * Delegating constructor to base class. 
	 * @see com.google.gwt.user.client.ui.SuggestBox
	 */
	public RestrictedSuggestBox()	
		{
		super();
		// This runs after super so that getTextBox() returns the box the base constructor
		// installed, whether passed in or the default.
		setupForRestrictions();
		}

	/**
	 * Delegating constructor to base class. 
	 * @see com.google.gwt.user.client.ui.SuggestBox
	 */
	public RestrictedSuggestBox(SuggestOracle oracle)	
		{
		super(oracle);
		setupForRestrictions();
		}	

	/**	
	 * Delegating constructor to base class. 
	 * @see com.google.gwt.user.client.ui.SuggestBox
	 */	
	public RestrictedSuggestBox(SuggestOracle oracle, TextBoxBase box)	
		{
		super(oracle, box);
		setupForRestrictions();
		}	
	
	/**
	 * Delegating constructor to base class. 
	 * @see com.google.gwt.user.client.ui.SuggestBox
	 */
	public RestrictedSuggestBox(SuggestOracle oracle, TextBoxBase box, SuggestBox.SuggestionDisplay suggestDisplay)	
		{
		super(oracle, box, suggestDisplay);
		setupForRestrictions();
		}
	
	/**
	 * Install a keyhandler that accepts only characters allowed by the
	 * validateKeypress abstract method. In Firefox, control keys such as 
	 * backspace, delete, home, end, tab and the arrows are always accepted.
	 */
	protected void setupForRestrictions()	
		{
		// get the browser type
		String userAgent = Window.Navigator.getUserAgent();
		// The user agent is lowercased, so the match is case-insensitive. It is checked once per
		// instance.
		if (userAgent.toLowerCase().indexOf("firefox") != -1)
			firefox = true;
		
		// install a keypress handler on the TextBox
		TextBoxBase box = getTextBox();
		// Only typed keypresses pass this filter. Text set through code is not checked here.
		box.addKeyPressHandler(new KeyPressHandler()
				{
				// filter out characters rejected by validateKeypress
				@Override
				public void onKeyPress(KeyPressEvent event) 
					{
					NativeEvent nativeEvent = event.getNativeEvent();

					// process the event based on the type of browser
					int keyCode = nativeEvent.getKeyCode();

					// The char code is cast to char. The key code is passed along too, so
					// subclasses can judge keys that carry no character.
					char keyCodeChar = event.getCharCode();
					// In Firefox, control keys also raise keypress, so they are kept whatever
					// validateKeypress says. Elsewhere only validateKeypress decides.
					if (firefox)
						{
						// filter supported control characters; our textbox fields (IP addresses, names)
						// need delete, backspace, home, end, up, down, L & R arrow, tab
						boolean cntrlKey = (keyCode == KeyCodes.KEY_DELETE  ||
								keyCode == KeyCodes.KEY_HOME  ||
								keyCode == KeyCodes.KEY_END  ||
								keyCode == KeyCodes.KEY_LEFT ||
								keyCode == KeyCodes.KEY_UP ||
								keyCode == KeyCodes.KEY_RIGHT  ||
								keyCode == KeyCodes.KEY_DOWN ||
								keyCode == KeyCodes.KEY_BACKSPACE ||
								keyCode == KeyCodes.KEY_TAB);
						// valid alpha
						boolean validateChar = validateKeypress(keyCodeChar, keyCode);	
	
						// keep the letter if alpha or if cntrl character
						if (!validateChar && !cntrlKey)
							{
							TextBoxBase src = (TextBoxBase) event.getSource();
							// cancelKey stops the rejected character from being inserted.
							src.cancelKey();
							}
						}
					else	
						{
						boolean validateChar = validateKeypress(keyCodeChar, keyCode);	
						if (!validateChar)
							{
							TextBoxBase tb = (TextBoxBase) event.getSource();
							tb.cancelKey();
							}
						}
					}
				});
		
		}
	
	public boolean isFirefox()
		{
		return firefox;
		}
	
	/**
	 * Pass-through method to underlying TextBoxBase. If disabled,
	 * will set the gwt-TextBox-readonly style. 
	 * 
	 * @param enabled if false, will disable what can be typed
	 */
	public void setEnabled(boolean enabled)
		{
		// Disabled and read-only are always set together, and the style is toggled to match.
		getTextBox().setEnabled(enabled);
		getTextBox().setReadOnly(!enabled);
		
		if (!enabled)
			getTextBox().addStyleName("gwt-TextBox-readonly");
		else
			getTextBox().removeStyleName("gwt-TextBox-readonly");
		}
	
	/** 
	* For the given input keyCode, determine if the character is valid. 
	* Implemented by the derived class.
	* 
	* @param keyChar character from the onkeypress event integer specified in the DOM
	* @param keyCode integer keycode of the native event
	* @return true if the key is accepted
	*/
	protected abstract boolean validateKeypress(char keyChar, int keyCode);
		
	//===============================================================================
	// Predefined sub classes 
	//===============================================================================
	
	/**
	* Extends this SuggestionBox to be safe for XML, rejecting the
	* predefined entity characters.
	*/
	public static class XmlSafeSuggestBox
		extends RestrictedSuggestBox
		{
		public XmlSafeSuggestBox()
			{
			super();
			}
		
		public XmlSafeSuggestBox(SuggestOracle oracle)	
			{
			super(oracle);
			}
	
		public XmlSafeSuggestBox(SuggestOracle oracle, TextBoxBase box)	
			{
			super(oracle, box);
			}
		
		public XmlSafeSuggestBox(SuggestOracle oracle, TextBoxBase box, SuggestBox.SuggestionDisplay suggestDisplay)	
			{
			super(oracle, box, suggestDisplay);
			}
	
		/**
		 * Allow anything except CDATA xml predefined characters
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateKeypress(char c, int keyCode) 
			{
			// Only '<', '>' and '&' are rejected. Quotes and every other character pass.
			boolean ret = ((c != '<') && (c != '>') 
					&& (c != '&'));
			return ret;
			}
		
	
		} // XmlSafeSuggestBox
	
	/**
	* Extends this SuggestionBox to contain only alpha, numeric, and some
	* special characters. Used when creating user and group names, as well
	* as any other field requiring this level of safety.
	*/
	public static class UserLabelSuggestBox
		extends RestrictedSuggestBox
		{
		public UserLabelSuggestBox()
			{
			super();
			}
		
		public UserLabelSuggestBox(SuggestOracle oracle)	
			{
			super(oracle);
			}
	
		public UserLabelSuggestBox(SuggestOracle oracle, TextBoxBase box)	
			{
			super(oracle, box);
			}
		
		public UserLabelSuggestBox(SuggestOracle oracle, TextBoxBase box, SuggestBox.SuggestionDisplay suggestDisplay)	
			{
			super(oracle, box, suggestDisplay);
			}
	
		/**
		 * Allow only letters, digits, '_', '-' and '#'
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateKeypress(char c, int keyCode) 
			{
			// isLetterOrDigit accepts Unicode letters and digits, not only ASCII, so 'é' passes.
			boolean ret = (Character.isLetterOrDigit(c) || (c == '_')
					|| (c == '-') || (c == '#'));
			return ret;
			}	
		} // UserLabelSuggestBox
	}
