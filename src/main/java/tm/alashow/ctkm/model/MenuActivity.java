/*
 * Plain holder of a menu entry's title, icon resource and tag, set by the constructor.
 */
package tm.alashow.ctkm.model;

@SuppressWarnings("WeakerAccess")
public class MenuActivity {
    public String mTitle, mActivityTag;
    public int mIconResource;

    public MenuActivity(String title, int icon, String tag) {
        mTitle = title;
        mIconResource = icon;
        mActivityTag = tag;
    }
}
