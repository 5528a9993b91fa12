/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers.
 */
package devmgr.versioned.symbol;

/**
 * Converts labels (UTF-16 code units) to and from strings.
 */
public class UnicodeTranslator
{
	/**
	 * @param label UTF-16 code units; null gives ""
	 */
	public static String getString(short[] label)
	{
		if (label == null)
		{
			return "";
		}
		char[] chars = new char[label.length];
		for (int i = 0; i < label.length; i++)
		{
			chars[i] = (char) label[i];
		}
		return new String(chars);
	}

	public static short[] getLabel(String s)
	{
		short[] label = new short[s.length()];
		for (int i = 0; i < label.length; i++)
		{
			label[i] = (short) s.charAt(i);
		}
		return label;
	}
}
