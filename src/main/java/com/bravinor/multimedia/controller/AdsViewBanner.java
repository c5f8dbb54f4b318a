/*
 * Banner container that cycles through ad tags listed, separated by commas, in the version info's
 * BannerTypes. The constructor sets the layout and starts the rotation only when banner ads are
 * enabled and that list is not empty. runNextAds moves a cursor that wraps around and passes the
 * current tag to showAdsByType. onAdLoadFailed clears the banner on the UI loop and moves on to
 * the next tag five seconds later.
 */
package com.bravinor.multimedia.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import unnamed.AdsHelper;
import unnamed.AppHelper;
import unnamed.MiscUtils;
import unnamed.ErrorReporter;

/**
 * Banner ad view
 */
public class AdsViewBanner extends RelativeLayout {

    /**
     * Stays null when the constructor skips setup, so runNextAds must only run after setup
     * succeeds.
     */
    String[] bannerTypes;

    /**
     * Starts at -1 so the first runNextAds lands on index 0.
     */
    int mBannerCursor;


    View mBannerView;

    public AdsViewBanner(Context context) {
        super(context);

        try {
            if (AdsHelper.isShowBannerAds()) {
                setBackgroundColor(MainActivity.getInstance().getResources().getColor
                        (R.color
                                .background_ads_banner));
                removeAllViews();
                if (!MiscUtils.isNullOrEmpty(AppHelper.getVersionInfo().BannerTypes)) {
                    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // Splits on single commas: "admob,fan" gives two tags, and any spaces stay
                    // inside a tag.
                    bannerTypes = AppHelper.getVersionInfo().BannerTypes.split("[,]");
                    setGravity(Gravity.CENTER_HORIZONTAL);
                    mBannerCursor = -1;
                    runNextAds();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    void showAdsByType(String type) {
        switch (type) {
            case "admob":
                break;
            case "fan":
                break;
            case "amazon":
                break;
            default:
                break;
        }
    }

    void runNextAds() {
        if (bannerTypes.length == 0) return;
        mBannerCursor++;
        // Wraps around: with three tags the cursor goes 0, 1, 2, 0.
        if (mBannerCursor >= bannerTypes.length) mBannerCursor = 0;
        String adTag = bannerTypes[mBannerCursor];
        try {
            showAdsByType(adTag);
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    void onAdLoadFailed() {
        MainActivity.getInstance().runInNextLoopUI(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
            }
        }, 0L);

        // Waits 5000 ms before trying the next tag, after the views were removed above.
        MainActivity.getInstance().runInNextLoopUI(new Runnable() {
            @Override
            public void run() {
                runNextAds();
            }
        }, 5000);
    }
}
