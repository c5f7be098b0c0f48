/*
 * Stand-in for the StartApp ad SDK's splash settings, which this build cannot have: an ad
 * service. It only keeps the chained calls working; no splash is shown.
 */
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme { BLAZE }

    public enum Orientation { PORTRAIT }

    /**
     * The theme is ignored in this stub, unlike the SDK, which keeps it for the splash.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }

    public SplashConfig setLogo(int logo) {
        return this;
    }
}
