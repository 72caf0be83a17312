/*
 * Filtering helper for collections.
 */
package tm.alashow.ctkm.util;

import java.util.ArrayList;
import java.util.Collection;

import tm.alashow.ctkm.interfaces.IPredicate;

public class Collections {
	/**
	 * Returns a new list of the elements the predicate accepts, in the source's iteration order;
	 * the source is not changed.
	 */
	public static <T> ArrayList<T> filter(Collection<T> source, IPredicate<T> predicate) {
		ArrayList<T> result = new ArrayList<T>();
		for (T element : source) {
			if (predicate.apply(element)) {
				result.add(element);
			}
		}
		return result;
	}
}
