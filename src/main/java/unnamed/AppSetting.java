package unnamed;

import org.apache.http.message.BasicNameValuePair;

/**
 * A name and a value, such as a request header or a house-ad counter.
 */
public class AppSetting extends BasicNameValuePair {

    public AppSetting(String name, String value) {
        super(name, value);
    }
}
