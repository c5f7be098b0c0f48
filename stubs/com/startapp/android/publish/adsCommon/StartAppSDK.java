/*
 * Stand-in for the StartApp ad SDK, which this build cannot have: an ad service. It starts no
 * SDK and makes no network call; each call only writes a log line under the tag "StartApp".
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    /**
     * In this stub, returnAds is ignored.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartApp", "init " + appId);
    }
}
