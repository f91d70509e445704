/*
 * Keeps the app's ad objects: a banner placed into a screen's layout, and one process-wide
 * interstitial helper. The helper is created and loaded lazily, bound to the asking activity on
 * every getInterstitial call, and unbound and reloaded by interstitialFinished, which also copes
 * with a helper never made.
 */
package com.mivorio.dev623844.app936290;

import android.app.Activity;
import android.widget.LinearLayout;

import adservice.BannerView;

public final class AdLoader {
    /**
     * Process-wide; null until the first getInterstitial call.
     */
    private static InterstitialHelper interstitial;

    private AdLoader() {
    }

    /**
     * Puts one banner into the screen's ad layout; a repeat call replaces it.
     */
    public static void showBanner(final Activity activity, final LinearLayout layout, final AdPlacement.Type type) {
        layout.removeAllViews();
        layout.addView(new BannerView(activity));
    }

    /**
     * The app's one interstitial helper, made and loaded on first use, showing on this activity.
     */
    static InterstitialHelperBase getInterstitial(final Activity activity) {
        if (interstitial == null) {
            interstitial = new InterstitialHelper(activity);
            interstitial.load();
        }
        // Re-pointed on every call so the ad shows over the screen that asked, not over the one
        // that created the helper.
        interstitial.activity = activity;
        return interstitial;
    }

    /**
     * Ends the interstitial's flow: it lets go of the screen, loads the next ad and stops
     * listening for audio.
     */
    public static void interstitialFinished() {
        if (interstitial != null) {
            // With no activity, isAvailable() turns false, so nothing can show until the next
            // getInterstitial.
            interstitial.activity = null;
            interstitial.load();
        }
        InterstitialHelperBase.unregisterServiceReceiver();
    }
}
