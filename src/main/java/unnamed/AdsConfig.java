/*
 * Groups a rotation time, a vector of AdApp entries and a version string.
 */
package unnamed;

import java.util.Vector;

public class AdsConfig {
    public int rotateTime;
    public Vector<AdApp> adsAppList;
    public String version;
}
