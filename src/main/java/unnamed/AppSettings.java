/*
 * Holds a last-run time as a Long, name-value setting pairs and a last-run app id.
 */
package unnamed;

import java.util.Vector;

import org.apache.http.NameValuePair;

public class AppSettings {
    public Long lastRunDate;
    public Vector<NameValuePair> appSettingList;
    public String lastRunAppId;
}
