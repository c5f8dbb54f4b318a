/*
 * Answers ad-placement questions from the settings returned by AppHelper.getVersionInfo(), which
 * each predicate reads again on every call. Provider choices are strings compared case-sensitively
 * with "amazon" or "fan". Only registerAmazonAds and the two banner-type checks catch Throwable;
 * the other predicates let any exception from the settings reach the caller.
 */
package unnamed;

import com.amazon.device.ads.AdRegistration;

public class AdsHelper {

    /**
     * Any Throwable from reading the key or from AdRegistration is swallowed, so a failed
     * registration leaves no error or log.
     */
    public  static void registerAmazonAds() {
        try {
            AdRegistration.setAppKey(AppHelper.getVersionInfo().AmazonAdsKey);
        } catch (Throwable ex) {
        }
    }

    public static boolean isAmazonBannerAdsShowInRunning() {
        try {
            // A type of "Amazon" gives false because equals is case-sensitive; a null settings
            // object or null type string throws, and the catch turns that into false.
            if (isShowBannerAds() && (AppHelper.getVersionInfo().AdsBannerTypeWhenRunning.equals("amazon"))) {
                return true;
            }
        } catch (Throwable ex){

        }
        return false;
    }

    public static boolean isAmazonIntersitialAdsShowInRunning(){
        // Requires the banner flag as well as the interstitial type, and has no catch, so a null
        // type string throws to the caller.
        return isShowBannerAds()&&(AppHelper.getVersionInfo().AdsIntersitialTypeWhenRunning.equals("amazon"));
    }

    public static boolean isFANBannerAdsShowInRunning() {
        try {
            if (isShowBannerAds() && (AppHelper.getVersionInfo().AdsBannerTypeWhenRunning.equals("fan"))) {
                return true;
            }
        } catch (Throwable ex){

        }
        return false;
    }

    public static boolean isFANIntersitialAdsShowInRunning() {
        // Unlike the Amazon interstitial check, this ignores ShowBannerAds.
        return (AppHelper.getVersionInfo().AdsIntersitialTypeWhenRunning.equals("fan"));
    }

    public static boolean isShowRewardedVideoWhenExit(){
        return isShowBannerAds() && (AppHelper.getVersionInfo().ShowRewardedVideoWhenExit);
    }

    public static boolean isShowRewardedVideoWhenStart(){
        return isShowBannerAds() && (AppHelper.getVersionInfo().ShowRewardedVideoWhenStart);
    }

    public static boolean isShowIntersitialAdsWhenExit(){
        return (AppHelper.getVersionInfo().ShowIntersitialAdsWhenExit);
    }

    public  static boolean isShowIntersitialAdsMore(){
    	return (AppHelper.getVersionInfo().ShowIntersitialAdsMore);
    }
    
    public static boolean isShowIntersitialAdsWhenStart(){
        return (AppHelper.getVersionInfo().ShowIntersitialAdsWhenStart);
    }
    
    /**
     * Several predicates above also require this flag before reporting true.
     */
    public static boolean isShowBannerAds(){
        return (AppHelper.getVersionInfo().ShowBannerAds);
    }

    public static boolean isShowNativeAds(){
        return (AppHelper.getVersionInfo().ShowNativeAds);
    }

    public static boolean isShowUpdateApp(){ return (AppHelper.getVersionInfo().ShowUpdateApp);}

    public static boolean isOtherRunningFAN(){
        return (AppHelper.getVersionInfo().AdsOtherTypeWhenRunning.equals("fan"));
    }

    public static boolean isOtherRunningAmazon(){
        return (AppHelper.getVersionInfo().AdsOtherTypeWhenRunning.equals("amazon"));
    }
}
