package tm.alashow.ctkm.util;

/**
 * Case-insensitive substring search. A null on either side gives false.
 */
public class StringUtils {
	/**
	 * An empty text is found in any non-null self. A text longer than self gives false without
	 * comparing.
	 */
	public static boolean contains(CharSequence self, CharSequence text)
	{
		boolean found = false;
		if (self != null && text != null)
		{
			int length = text.length();
			int last = self.length() - length;
			int offset = 0;
			do
			{
				if (offset > last)
					break;
				if (regionMatches2(self, true, offset, text, 0, length))
				{
					found = true;
					break;
				}
				offset++;
			} while (true);
		}
		return found;
	}
	/**
	 * For two Strings, this delegates to String.regionMatches. Otherwise, out-of-range offsets or
	 * lengths give false.
	 */
	static boolean regionMatches2(CharSequence source, boolean ignoreCase, int sourceOffset, CharSequence other, int otherOffset, int length)
	{
		boolean matches;
		if ((source instanceof String) && (other instanceof String))
			matches = ((String)source).regionMatches(ignoreCase, sourceOffset, (String)other, otherOffset, length);
		else
		if (sourceOffset < 0 || otherOffset < 0 || length < 0 || source.length() - sourceOffset < length || other.length() - otherOffset < length)
		{
			matches = false;
		} else
		{
			matches = true;
			while (length > 0)
			{
				char c = source.charAt(sourceOffset);
				char c1 = other.charAt(otherOffset);
				if (c == c1)
				{
					sourceOffset++;
					otherOffset++;
					length--;
				} else
				if (ignoreCase && (Character.toUpperCase(c) == Character.toUpperCase(c1) || Character.toLowerCase(c) == Character.toLowerCase(c1)))
				{
					sourceOffset++;
					otherOffset++;
					length--;
				} else
				{
					matches = false;
					break;
				}
			}
		}
		return matches;
	}
}
