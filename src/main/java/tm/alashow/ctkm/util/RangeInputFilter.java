/*
 * Input filter that accepts an edit only when the resulting text, read as a whole number, lies
 * between the two bounds inclusive.
 */
package tm.alashow.ctkm.util;

import android.text.InputFilter;
import android.text.Spanned;

import app.util.AppUtils;

public class RangeInputFilter implements InputFilter {
	private long min, max;

	public RangeInputFilter (long min, long max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Builds the text as it would be after the edit: the part of dest from dstart to dend is
		// cut out, and source from start to end is inserted there.
		try {
			// Remove the string out of destination that is to be replaced
			String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
			// Add the new string in
			newVal = newVal.substring(0, dstart) + source.subSequence(start, end) + newVal.substring(dstart, newVal.length());
			// The text goes through AppUtils.trimLeading with "0" before parsing, and an empty
			// result counts as 0; e.g. text 12 with 3 typed at the end builds 123, which is
			// accepted for the range 1 to 500.
			String withoutZeros = AppUtils.trimLeading(newVal, new String[]{"0"});
			long input = withoutZeros.isEmpty() ? 0 : Long.parseLong(withoutZeros);
			if (isInRange(min, max, input)) {
				// null keeps the edit as typed; the empty string returned below discards it.
				return null;
			}
		} catch (NumberFormatException nfe) {
			// Text that is not a valid long, such as a lone sign or a number too large, is
			// rejected.
			nfe.printStackTrace();
		}
		return "";
	}

	private boolean isInRange(long a, long b, long value) {
		// The bounds may come in either order: 10 and 1 accept the same values as 1 and 10.
		return b > a ? value >= a && value <= b : value >= b && value <= a;
	}
}
