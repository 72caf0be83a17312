package tm.alashow.ctkm.interfaces;

/**
 * A test on one element, as Collections.filter uses it: true keeps the element.
 */
public interface IPredicate<T> {
    boolean apply(T type);
}
