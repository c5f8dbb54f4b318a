/*
 * Plain holder of string fields for one app entry, shown with a message, titles and a display
 * number.
 */
package unnamed;

public class AdApp {
    public String AppId;
    public String AppURL;
    public String Message;
    public String MessageTitle;
    public String ShowButtonTitle;

    public String DisplayNumber;
}
