package unnamed;

import java.util.Vector;

/**
 * One navigation menu entry; entries can be nested through subMenuItems.
 */
public class MenuEntry {
    public int iconID;
    public String title;
    public boolean isTitle = true;
    public Vector<MenuEntry> subMenuItems = new Vector<MenuEntry>();
    public Object dataContext;
    public String imageUrl;

    public MenuEntry(int iconID, String title, boolean isTitle) {
        this.iconID = iconID;
        this.title = title;
        this.isTitle = isTitle;
    }

}
