/*
 * Holds remote app settings as public fields for version strings, support contact, ad switches and
 * ids, update prompts, and download and background flags, read and written directly with no
 * accessors.
 */
package unnamed;

public class VersionInfo {
    public String AppVersion;
    public String SignalVersion;
    public String MusicDataVersion;
    public String ParseCodeVersion;
    public String Version;
    public String SupportEmail;
    public boolean ShowNativeAds;
    public boolean ShowBannerAds;
    public String BannerTypes;
    public String FANNativeId;
    public String FANBannerId;
    public String FANIntersitialId;
    public boolean ShowUpdateApp;
    public String UpdateAppMsg;
    public String UpdateAppTitle;
    public boolean EnableAutoRate;
    public String PopupAdVersion;
    public String AppLink;
    public String AmazonAdsKey;

    public boolean EnableBackground;
    public boolean ShowIntersitialAdsWhenStart;
    public boolean ShowIntersitialAdsWhenExit;
    public boolean ShowIntersitialAdsMore;
    public boolean ShowRewardedVideoWhenStart;
    public boolean ShowRewardedVideoWhenExit;
    /**
     * This field and the next are the only ones with non-default initial values, so an instance
     * built without overrides carries 10000 and 300000; every other boolean starts false and every
     * other string null.
     */
    public int ShowAdsInRunningTime = 10000;
    public int ShowAdsInRunningRepeatTime = 300000;
    public String AdsIntersitialTypeWhenRunning;
    public String AdsBannerTypeWhenRunning;
    public String AdsOtherTypeWhenRunning;
    public boolean EnableDownload;
}
