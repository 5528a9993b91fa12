package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.TextBox;

/**
 * A text box that installs a keypress handler to filter out
 * characters that the derived class rejects.
 * 
 * <p>Browser differences with key events: in Firefox, control keys
 * (delete, backspace, arrows, etc.) also raise keypress events, so they
 * are let through explicitly there.
 * 
 */
public abstract class RestrictedTextBox 
	extends TextBox
	implements InputValidation
	{
	/**
	 * Constructor that wraps an existing element.
	 *
	 * @param element base element
	 */
	public RestrictedTextBox(Element element) 
		{
		super(element);
		// Both constructors install the keypress filter. The no-argument one relies on the
		// implicit super().
		init();
		}
	
	/**
	 * Constructor that creates a textbox and installs the
	 * default restrictions.
	 * 
	 */
	public RestrictedTextBox() 	
		{
		init();
		}
	
	private void init()
		{
		// install a keypress handler on the TextBox
		addKeyPressHandler(new KeyPressHandler()
				{
				// filter out characters rejected by validateChar
				@Override
				public void onKeyPress(KeyPressEvent event) 
					{	
					// The agent is read on every keypress and is already lowercased, so the
					// "firefox" test is case-insensitive.
					String agent = getUserAgent();
					NativeEvent nativeEvent = event.getNativeEvent();
					if (agent.indexOf("firefox") != -1)
						{
						// process the event based on the type of browser
						int keyCode = nativeEvent.getKeyCode();
						// Firefox sends control keys as keypress too. They are identified by key
						// code and kept, while other keys go to validateChar.
						char keyCodeChar = event.getCharCode();
		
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

					// process the key by class type
					boolean validateChar = validateChar(keyCodeChar);

					// keep the letter if alpha or if cntrl character
					if (!validateChar && !cntrlKey)
						{
						TextBox src = (TextBox) event.getSource();
						src.cancelKey();
						}
					}
				else
					{
					// process the key by class type
					char keyCode = event.getCharCode();
					// Outside Firefox, control keys are expected not to reach keypress, so only
					// validateChar decides.
					boolean validateChar = validateChar(keyCode);
					if (!validateChar)
						{
						TextBox src = (TextBox) event.getSource();
						src.cancelKey();
						}
					}
				} // onkeypress
			});
		}
	
	/**
	 * Debugging support - the type of browser being rendered.
	 * 
	 * @return user agent in Window.navigator
	 */
	public static native String getUserAgent() /*-{
	    return $wnd.navigator.userAgent.toLowerCase();
	}-*/;
	
	/** 
	* For the given input keyCode, determine if the character is valid. 
	* Implemented by the derived class.
	* 
	* @param keyChar character from the onkeypress event integer specified in the DOM
	* @return true if the character is accepted
	*/
	protected abstract boolean validateChar(char keyChar);
	
	/**
	 * Per the InputValidation interface, this call will only check the syntax
	 * of the passed value against whatever derived rules are present. The purpose
	 * is to validate the format, not whether it is unique, would be duplicate, etc.
	 */
	public abstract boolean validateContent();
		
	//===============================================================================
	// Predefined sub classes 
	//===============================================================================
	
	/**
	 * Extends this TextBox to be safe for XML, rejecting the
	 * predefined entity characters.
	 */
	public static class XmlSafeTextBox
		extends RestrictedTextBox
		{	
		/**
		 * The no-argument constructor calls super() implicitly, so the filter is installed there
		 * as well.
		 */
		public XmlSafeTextBox(Element element) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			}
		
		/**
		 * Default constructor.
		 */
		public XmlSafeTextBox()
			{	
			}
		
		/**
		 * Allow anything except CDATA xml predefined characters
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			// wipe out everything except CDATA safe
			boolean ret = ((c != '<') && (c != '>') 
					&& (c != '&'));
			return ret;
			}
		
		@Override
		public boolean validateContent()
			{
			// Any content is accepted; the keypress filter is the only check this class makes.
			return true;
			}
		} // XmlSafeTextBox
	
	/**
	 * Extends this TextBox to contain only alpha, numeric, and some
	 * special characters. Used when creating user and group names, as well
	 * as any other field requiring this level of safety.
	 * 
	 */
	public static class UserLabelTextBox
		extends RestrictedTextBox
		{	
		public UserLabelTextBox()
			{
			super();
			// The default limit is 30 characters. The other constructors take an explicit limit or
			// keep 30.
			setMaxLength(30);
			}
		
		public UserLabelTextBox(int maxLength)
			{
			super();
			setMaxLength(maxLength);
			}
		
		public UserLabelTextBox(Element element) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			setMaxLength(30);
			}
		
		public UserLabelTextBox(Element element, int maxLength) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			setMaxLength(maxLength);
			}
		
		/**
		 * Allow only letters, digits, '_', '-' and '#'
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			int x = c;
			boolean ret = (Character.isLetterOrDigit(c) || (c == '_')
					|| (c == '-') || (c == '#'));
			return ret;
			}

		@Override
		public boolean validateContent()
			{
			// ret starts false and the loop stops at the first rejected character. For example,
			// "ab-1" gives true and "ab 1" stops at the space with false. Empty text never enters
			// the loop and returns false.
			boolean ret = false;
			String s = getText();
			for (int i = 0;i < s.length();++i)
				{
				ret = validateChar(s.charAt(i));
				if (!ret)
					break;
				}
			return ret;
			}
		} // UserLabelTextBox
	
	/**
	 * Extends this TextBox to contain only hex digits and colons
	 * 
	 */
	public static class IP6TextBox
		extends RestrictedTextBox
		{	
		public IP6TextBox()
			{
			super();
			// The default limit is 45 characters.
			setMaxLength(45);
			}
		
		public IP6TextBox(int length)
			{
			super();
			setMaxLength(length);
			}
		
		public IP6TextBox(String id)
			{
			super();
			getElement().setId(id);
			setMaxLength(45);
			}
		
		public IP6TextBox(Element element) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			setMaxLength(45);
			}
		
		/**
		 * Allow only hex digits and colons
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			// Only characters are checked, not address structure, so ":::" passes as well as
			// "fe80::1".
			boolean ret = (Character.isDigit(c) || (c >= 'a' && c <= 'f') ||
					(c >= 'A' && c <= 'F') || (c == ':'));
			return ret;
			}

		@Override
		public boolean validateContent()
			{
			// Same rule as the other character loops: true only if every character passes, and
			// false for empty text.
			boolean ret = false;
			String s = getText();
			for (int i = 0;i < s.length();++i)
				{
				ret = validateChar(s.charAt(i));
				if (!ret)
					break;
				}
			return ret;
			}
		} // IP6TextBox
	
	/**
	 * Restricted textbox that accepts only digits and periods.
	 * 
	 */
	public static class IP4TextBox
		extends RestrictedTextBox
		{	
		public IP4TextBox()
			{
			super();
			// The limit is 15 characters.
			setMaxLength(15);
			}
		
		public IP4TextBox(String id)
			{
			super();
			getElement().setId(id);
			setMaxLength(15);
			}
		
		public IP4TextBox(Element element) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			setMaxLength(15);
			}
		
		/**
		 * Allow only digits and periods
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			// Only digits and '.' are accepted. Octet count and range are not checked, so "999.1"
			// passes.
			return (Character.isDigit(c) || (c == '.'));
			}

		@Override
		public boolean validateContent()
			{
			boolean ret = false;
			String s = getText();
			for (int i = 0;i < s.length();++i)
				{
				ret = validateChar(s.charAt(i));
				if (!ret)
					break;
				}
			return ret;
			}
		} // IP4TextBox
	
	/**
	 * Restricted textbox that accepts only letters, digits, periods,
	 * dashes and colons.
	 * 
	 */
	public static class DnsHostNameOrIPTextBox
		extends RestrictedTextBox
		{	
		public DnsHostNameOrIPTextBox()
			{
			super();
			// The limit is 256 characters.
			setMaxLength(256);
			}
		
		public DnsHostNameOrIPTextBox(String id)
			{
			super();
			getElement().setId(id);
			setMaxLength(256);
			}
		
		public DnsHostNameOrIPTextBox(Element element) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			setMaxLength(256);
			}
		
		/**
		 * Allow only letters, digits, '.', '-' and ':'
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			// The colon lets IPv6 forms through as well as host names.
			boolean ret = (Character.isLetterOrDigit(c) || (c == '.') ||
					(c == '-') || (c == ':'));
			return ret;
			}

		@Override
		public boolean validateContent()
			{
			boolean ret = false;
			String s = getText();
			for (int i = 0;i < s.length();++i)
				{
				ret = validateChar(s.charAt(i));
				if (!ret)
					break;
				}
			return ret;
			}
		} // DnsHostNameOrIPTextBox
	
	/**
	 * Accepts only hexadecimal strings.
	 * 
	 */
	public static class HexTextBox
		extends RestrictedTextBox
		{	
		public HexTextBox()
			{
			super();
			// The default limit is 16 hex characters.
			setMaxLength(16);
			}
		
		public HexTextBox(int length)
			{
			super();
			setMaxLength(length);
			}
		
		public HexTextBox(Element element) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			setMaxLength(16);
			}
		
		public HexTextBox(Element element, int length) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			setMaxLength(length);
			}
		
		
		/**
		 * Allow only hex digits
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			boolean ret = (Character.isDigit(c) ||
					(c >= 'a' && c <= 'f') ||
					(c >= 'A' && c <= 'F'));
			return ret;
			}

		@Override
		public boolean validateContent()
			{
			boolean ret = false;
			String s = getText();
			for (int i = 0;i < s.length();++i)
				{
				ret = validateChar(s.charAt(i));
				if (!ret)
					break;
				}
			return ret;
			}
		} // Hex
	
	/**
	 * Extends this TextBox to contain only digits and decimals
	 * 
	 */
	public static class RealTextBox
		extends RestrictedTextBox
		{	
		public RealTextBox()
			{
			super();
			}
		
		/**
		 * Constructor that simply passes the element to 
		 * the super class.
		 * @param element
		 */
		public RealTextBox(Element element) 
			{
			// super-class initializes the onkeypress handler
			super(element);
			}

		/**
		 * Allow digits and decimal point characters
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			// Several periods can be typed. validateContent decides by parsing, so "1.2.3" fails
			// there.
			return Character.isDigit(c) || (c == '.');
			}

		@Override
		public boolean validateContent()
			{
			String s = getText();
			boolean ret;
			try
				{
				// Parsing is the only test. Empty text or an unparsable string throws and gives
				// false, while "1." and ".5" give true.
				double d = Double.parseDouble(s);
				ret = true;
				}
			catch(Throwable t)
				{
				ret = false;
				}
			return ret;
			}
		} // RealTextBox
	
	/**
	 * Extends the restricted text box for numeric entry only.
	 * Additional logic for content validation is specified here.
	 * 
	 */
	public static class IntegerTextBox
		extends RestrictedTextBox
		{
		/**
		 * By default the bounds span the whole int range, so only a parse failure makes content
		 * invalid.
		 */
		private int low = Integer.MIN_VALUE;
		private int high = Integer.MAX_VALUE;
		
		/**
		 * Default constructor with no bounds.
		 */
		public IntegerTextBox()
			{
			super();	
			}
		
		/** 
		 * Enforce bounds on the entered integer.
		 * 
		 * @param low
		 * @param high
		 */
		public IntegerTextBox(int low, int high)
			{	
			// The implicit super() installs the filter. Bounds are inclusive, and low greater than
			// high rejects every value.
			this.low = low;
			this.high = high;
			}
		
		/**
		 * Constructor base class constructor.
		 * @param element
		 */
		public IntegerTextBox(Element element) 
			{
			super(element);
			}

		/**
		 * Allow only digits.
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected boolean validateChar(char c) 
			{
			return (Character.isDigit(c));
			}

		@Override
		public boolean validateContent()
			{
			String s = getText();
			boolean ret ;
			try 
				{
				// A value beyond the int range throws and gives false; for example "2147483648"
				// fails even with default bounds.
				int n = Integer.parseInt(s);
				// For example, with low 1 and high 10, "10" passes and "11" fails.
				ret = (n >= low && n <= high);
			    } 
			catch (Throwable t) 
				{
				ret = false;
			    }
			return ret;
			}

		public int getHigh()
			{
			return high;
			}

		public void setHigh(int high)
			{
			this.high = high;
			}

		public int getLow()
			{
			return low;
			}

		public void setLow(int low)
			{
			this.low = low;
			}
		} // IntegerTextBox
	}
