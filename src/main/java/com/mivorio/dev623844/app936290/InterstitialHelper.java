/*
 * Adapts InterstitialAd to InterstitialHelperBase. The ad's close and load-failure callbacks feed
 * the base's runPendingIfShown and runPendingIfLoaded, and getState picks RUN_ON_CLOSE, so a
 * pending action waits for the close. tryShow starts audio listening once the ad is on screen. The
 * helper can be used only while AdLoader has bound an activity.
 */
package com.mivorio.dev623844.app936290;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import adservice.InterstitialAd;

/**
 * The app's interstitial helper: the screen opens when its ad closes.
 */
class InterstitialHelper extends InterstitialHelperBase {
    private final InterstitialAd interstitial = new InterstitialAd();
    // The screen that shows the ad; set by AdLoader for each flow.
    Activity activity;

    InterstitialHelper(final Context context) {
        // Only the application context is kept, since this helper outlives the screens it serves.
        appContext = context.getApplicationContext();
        interstitial.setListener(new InterstitialAd.Listener() {
            @Override
            public void onAdClosed() {
                // Closing ends the wait of a RUN_ON_CLOSE action; InterstitialTest shows it runs
                // once however often this fires.
                runPendingIfShown();
            }

            @Override
            public void onAdFailedToLoad() {
                // Under RUN_ON_CLOSE an ad that already showed ignores this, per InterstitialTest.
                runPendingIfLoaded();
            }
        });
    }

    @Override
    protected boolean displayAd(final Activity activity) {
        return interstitial.show(activity);
    }

    @Override
    protected boolean isAvailable() {
        return activity != null;
    }

    @Override
    protected void load() {
        interstitial.load();
    }

    @Override
    protected boolean isReady() {
        return interstitial.isLoaded();
    }

    @Override
    protected int getState() {
        return AdState.RUN_ON_CLOSE;
    }

    /**
     * While the ad shows, the audio receiver listens on the local broadcast manager for the
     * item of the first Paused broadcast.
     */
    @Override
    protected boolean tryShow() {
        // The checks short-circuit, so displayAd runs only when the helper is enabled, bound and
        // loaded, and the receiver is registered only for an ad that actually showed.
        if (!enabled || !isAvailable() || !isReady() || !displayAd(activity)) {
            return false;
        }
        broadcastManager = LocalBroadcastManager.getInstance(appContext);
        serviceReceiver = new AudioServiceReceiver();
        awaitingAudio = true;
        // The local manager delivers only broadcasts from this process;
        // AdLoader.interstitialFinished unregisters the receiver.
        broadcastManager.registerReceiver(serviceReceiver, new IntentFilter(""));
        return true;
    }
}
