package unnamed;

import java.util.Vector;

/**
 * One navigation menu entry; isTitle is set from the isFull constructor argument and can be nested
 * through subMenuItems.
 */
public class MenuEntry {
    public int iconID;
    public String title;
    public boolean isTitle = true;
    public Vector<MenuEntry> subMenuItems = new Vector<MenuEntry>();
    public Object dataContext;
    public String imageUrl;

    public MenuEntry(int icon, String name, boolean isFull) {
        this.iconID = icon;
        this.title = name;
        this.isTitle = isFull;
    }

}
