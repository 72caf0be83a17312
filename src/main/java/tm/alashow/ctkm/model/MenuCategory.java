/*
 * Plain holder of a menu category's title, set directly through the public field.
 */
package tm.alashow.ctkm.model;

@SuppressWarnings("WeakerAccess")
public class MenuCategory {
    public String mTitle;
}
