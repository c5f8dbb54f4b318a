package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean checkEventNetwork(int typeEvent) {
        // Only event types 9 and 10 count as network events.
        return typeEvent == 9 || typeEvent == 10;
    }

    public static boolean checkURLExists(String URLName) {
        boolean ret = false;
        try {
            // This is a static setting and turns off redirect following for every
            // HttpURLConnection in the process, so a redirect reports false here.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            // Any exception, including an invalid URL or a timeout, yields false.
            ret = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
        }
        return ret;
    }
}
