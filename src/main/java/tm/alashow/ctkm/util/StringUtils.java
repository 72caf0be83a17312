/*
 * Case-insensitive substring search over any CharSequence, trying each start offset in turn with a
 * region comparison.
 */
package tm.alashow.ctkm.util;

public class StringUtils {
	public static boolean contains(CharSequence self, CharSequence text)
	{
		// Null for either argument gives false; an empty text gives true, since a zero-length
		// region matches at offset 0.
		boolean found = false;
		if (self != null && text != null)
		{
			int length = text.length();
			// last is the final offset at which text still fits; when text is longer than self it
			// is negative and the loop ends without a match. Example: self Hello, text ELL: last
			// is 2, and the match is found at offset 1.
			int last = self.length() - length;
			int offset = 0;
			do
			{
				if (offset > last)
					break;
				if (regionMatches(self, true, offset, text, 0, length))
				{
					found = true;
					break;
				}
				offset++;
			} while (true);
		}
		return found;
	}
	static boolean regionMatches(CharSequence source, boolean ignoreCase, int sourceOffset, CharSequence other, int otherOffset, int length)
	{
		boolean matches;
		// Two Strings use String.regionMatches; other CharSequences are compared character by
		// character below.
		if ((source instanceof String) && (other instanceof String))
			matches = ((String)source).regionMatches(ignoreCase, sourceOffset, (String)other, otherOffset, length);
		else
		if (sourceOffset < 0 || otherOffset < 0 || length < 0 || source.length() - sourceOffset < length || other.length() - otherOffset < length)
		{
			// Negative offsets or lengths, or a region that runs past either end, give false
			// without reading any characters.
			matches = false;
		} else
		{
			matches = true;
			while (length > 0)
			{
				char sourceChar = source.charAt(sourceOffset);
				char otherChar = other.charAt(otherOffset);
				if (sourceChar == otherChar)
				{
					sourceOffset++;
					otherOffset++;
					length--;
				} else
				if (ignoreCase && (Character.toUpperCase(sourceChar) == Character.toUpperCase(otherChar) || Character.toLowerCase(sourceChar) == Character.toLowerCase(otherChar)))
				{
					// When ignoring case, two characters that are equal after either upper-case or
					// lower-case conversion count as a match.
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
