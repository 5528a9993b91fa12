/*
 * Converts between byte arrays and text: uppercase hex with optional colons, hex or
 * colon-separated WWN text back to bytes, and dotted decimal. Each hex encoder splits a byte into
 * two nibbles and looks each one up in hexCharTable. wwnUseColons is shared mutable state that
 * changes getWwnString(byte[]) output for every caller.
 */
package com.dalritra.devicemgt;

import java.util.regex.Pattern;

public class ByteUtils {
	public static boolean wwnUseColons = false;
	public static final byte rmask = 0x0F;
	public static final byte lmask = (byte) 0xF0;	
	
	public static final char hexCharTable[] = new char[]{	'0',
															'1',
															'2',
															'3',
															'4',
															'5',
															'6',
															'7',
															'8',
															'9',
															'A',
															'B',
															'C',
															'D',
															'E',
															'F',};
	
	public static String getHexString(byte data[]) {
		return getHexString(data, 0, data.length);
	}
	
	public static String getHexString(byte data[], int start, int end) {
		StringBuilder buf = new StringBuilder();
		for (int i = start; i < end; i++) {
			byte b = data[i];
			// b & lmask stays a signed byte, so the shift sign-extends and the later & 0x0F is
			// needed; for 0xA5 the value is -96, shifts to -6, and masking gives 10, which indexes
			// 'A'.
			byte l = (byte)(b & lmask);
			l >>= 4;
			l &= 0x0F;
			byte r = (byte)(b & rmask);
			char lc = hexCharTable[l];
			char rc = hexCharTable[r];
			buf.append(lc);
			buf.append(rc);
		}
		return buf.toString().toUpperCase();
	}
	
	public static String getDeviceAddressString(byte data[], int start, int end) {
		StringBuilder buf = new StringBuilder();
		for (int i = start; i < end; i++) {
			byte b = data[i];
			byte l = (byte)(b & lmask);
			l >>= 4;
			l &= 0x0F;
			byte r = (byte)(b & rmask);
			char lc = hexCharTable[l];
			char rc = hexCharTable[r];
			buf.append(lc);
			buf.append(rc);
			// A colon follows every byte but the last, so {0x0A, 0x1B} gives "0A:1B".
			if (i != end -1)
				buf.append(':');
		}
		return buf.toString().toUpperCase();
	}
	
	public static String getIpv6AddressString(byte data[]) {
		return getIpv6AddressString(data, 0, data.length);
	}
	
	public static String getIpv6AddressString(byte data[], int start, int end) {
		StringBuilder buf = new StringBuilder();
		for (int i = start; i < end; i++) {
			byte b = data[i];
			byte l = (byte)(b & lmask);
			l >>= 4;
			l &= 0x0F;
			byte r = (byte)(b & rmask);
			char lc = hexCharTable[l];
			char rc = hexCharTable[r];
			buf.append(lc);
			buf.append(rc);
			// A colon follows each odd absolute index, so bytes pair as 0-1, 2-3 and so on; {0x20,
			// 0x01, 0x0D, 0xB8} gives "2001:0DB8".
			if (i % 2 != 0 && i != end -1)
				buf.append(':');
		}
		return buf.toString().toUpperCase();
	}
	
	public static String getDeviceAddressString(byte data[]) {
		return getDeviceAddressString(data, 0, data.length);
	}
	
	public static byte[] hexStringToByteArray(String s) {
		if (s.contains(":"))
			s = s.replaceAll(Pattern.quote(":"), "");
		int len = s.length();
		// Colons are stripped first; an odd remaining length makes the last charAt(i+1) throw, and
		// a non-hex character gives digit -1, which corrupts that byte instead of failing.
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int digit1 = Character.digit(s.charAt(i), 16);
			int digit2 = Character.digit(s.charAt(i+1), 16);
			data[i / 2] = (byte) ((digit1 << 4) + digit2);
		}
		return data;
	}
	
	public static String getWwnString(byte data[]) {
		int start = 0;
		int end = data.length;
		StringBuilder buf = new StringBuilder();
		for (int i = start; i < end; i++) {
			byte b = data[i];
			byte l = (byte)(b & lmask);
			l >>= 4;
			l &= 0x0F;
			byte r = (byte)(b & rmask);
			char lc = hexCharTable[l];
			char rc = hexCharTable[r];
			buf.append(lc);
			buf.append(rc);
			// Colons depend on the static wwnUseColons flag at call time.
			if (wwnUseColons && i < end -1)
				buf.append(":");
		}
		return buf.toString().toUpperCase();
	}
	
	public static String getWwnString(String data) {
		int start = 0;
		int end = data.length();
		// Text that already holds a colon is returned as is, without uppercasing.
		if (data.contains(":"))
			return data;
		StringBuilder buf = new StringBuilder();
		for (int i = start; i < end; i++) {
			buf.append(data.charAt(i));
			// A colon goes after every second character, turning "0a1b" into "0A:1B".
			if (i % 2 != 0 && i > 0 && i != end -1)
				buf.append(":");
		}
		return buf.toString().toUpperCase();
	}
	
	public static byte[] wwnStringToByteArray(String s) {
		int len = s.length();
		int skipCount = 2;
		if (s.contains(":"))
			skipCount = 3;
		// each byte takes two hex digits, plus a separator when colons are used
		byte[] data = new byte[(len + skipCount - 2) / skipCount];
		// The sizing above fits both forms: "0A:1B" has length 5, so (5+1)/3 = 2 bytes; "0A1B" has
		// length 4, so 4/2 = 2 bytes.
		for (int i = 0; i < len; i += skipCount) {
			int digit1 = Character.digit(s.charAt(i), 16);
			int digit2 = Character.digit(s.charAt(i+1), 16);
			data[i / skipCount] = (byte) ((digit1 << 4) + digit2);
		}
		return data;
	}
	
	public static String getIpAddressString(byte[] data) {
		StringBuffer ipAddrStr = new StringBuffer();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xff reads the byte as unsigned, so (byte)0xC0 prints as 192
				// instead of -64.
				ipAddrStr.append(Integer.toString(data[i] & 0xff));
				if (i < data.length - 1) {
					ipAddrStr.append(".");
				}
			}
		}
		return ipAddrStr.toString();
	}
	
	public static byte[] getVersionByteArray(String version) {
		// A null or empty version becomes "0", giving the one-byte array {0}.
		if (version == null || version.isEmpty())
			version = "0";
		
		String[] fwVersion = version.split("\\.");
		byte[] byteversion = new byte[fwVersion.length];
		for (int i = 0; i < fwVersion.length; i++) {
			try {
				// Segments outside -128..127 or not numeric, such as "300" or the empty segment in
				// "1..2", become 0.
				byteversion[i] = Byte.parseByte(fwVersion[i]);
			} catch (NumberFormatException ex) {
				byteversion[i] = 0;
			}
		}
		
		return byteversion;
	}
	
	/**
	 * Converts a byte array into a string of numbers where each number is
	 * separated by a dot.
	 * @param data byte array to be converted.
	 * @return A string of dot separated numbers.
	 */
	public static String bytesToIntString(byte[] data) {
		StringBuffer sbuf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sbuf.append('.');
			}
			// The signed byte is widened before padding, so 5 prints as "05" but (byte)0xFF prints
			// as "-1".
			sbuf.append(toInt(data[i], 2));
		}
		
		return sbuf.toString();
	}
	
	/**
	 * Converts a single byte to string with the given minimum
	 * number of characters.  If the representation is smaller than the
	 * width, the string is padded to the left with zeroes.
	 * @param value The byte value to be converted.  
	 * @param width the minimum number of characters in the
	 * string representation. 
	 * @return A string containing the byte value.
	 */
	private static String toInt(int value, int width) {
		StringBuffer retBuf = new StringBuffer();
		String rep = Integer.toString(value);
		// Zeros are added only up to width; a longer representation is kept whole.
		for (int i = rep.length(); i < width; i++) {
			retBuf.append("0");
		}
		retBuf.append(rep);
		return retBuf.toString();
	}
}
