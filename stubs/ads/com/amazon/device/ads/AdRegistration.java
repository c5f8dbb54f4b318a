// Stand-in for the Amazon Mobile Ads SDK's AdRegistration (no registry serves the SDK): keeps the app key, shows no ads.
package com.amazon.device.ads;

public class AdRegistration {
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
