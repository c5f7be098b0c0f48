/*
 * Stand-in for the StartApp ad SDK, which this build cannot have: an ad service. It shows no ad
 * and makes no network call; each call only writes a log line under the tag "StartApp".
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    /**
     * This stub drops the context, which the SDK's StartAppAd keeps for loading ads.
     */
    public StartAppAd(Context context) {
    }

    public static void disableAutoInterstitial() {
        Log.i("StartApp", "disableAutoInterstitial");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i("StartApp", "showSplash");
    }

    public static void showAd(Context context) {
        Log.i("StartApp", "showAd(Context)");
    }

    public static void onBackPressed(Activity activity) {
        Log.i("StartApp", "onBackPressed");
    }

    public void showAd() {
        Log.i("StartApp", "showAd");
    }

    public void loadAd() {
        Log.i("StartApp", "loadAd");
    }
}
