/*
 * Abstract base for interstitial ad helpers. Subclasses supply loading, readiness, state and
 * showing, while show decides when to run a completion action. show stores the action; getState's
 * AdState value then makes it run before showing, right after showing, when showing fails, or
 * later through runPendingIfShown or runPendingIfLoaded. Each of these paths reports
 * AdLoader.interstitialFinished. Static fields hold audio-service state shared by every instance
 * and updated by a broadcast receiver.
 */
package com.mivorio.dev623844.app936290;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class InterstitialHelperBase
{
    static Context appContext;
    static LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver serviceReceiver;
    static AudioItem audioItem;
    static boolean awaitingAudio;
    /**
     * Starts true in the constructor.
     */
    boolean enabled;
    /**
     * The completion action from the last show call; it is cleared once it runs.
     */
    private Runnable pendingAction;

    public InterstitialHelperBase() {
        this.enabled = true;
    }

    protected abstract boolean displayAd(final Activity activity);

    protected abstract boolean isAvailable();

    protected abstract void load();

    protected abstract boolean isReady();

    protected abstract int getState();

    protected abstract boolean tryShow();

    public final boolean show(final Runnable complete) {
        // A new call replaces any action from an earlier show that has not run yet.
        this.pendingAction = complete;
        // With RUN_FIRST the action runs before tryShow is tried.
        if (this.getState() == AdState.RUN_FIRST) {
            this.runPendingAction();
            AdLoader.interstitialFinished();
        }
        final boolean shown = this.tryShow();
        // If tryShow returns false, the action runs at once whatever the state. With
        // RUN_AFTER_SHOW it runs right after a successful show. With other states it waits for
        // runPendingIfShown or runPendingIfLoaded.
        if (!shown || this.getState() == AdState.RUN_AFTER_SHOW) {
            this.runPendingAction();
            AdLoader.interstitialFinished();
        }
        return shown;
    }

    protected void onReset() {
    }

    protected final void runPendingIfShown() {
        // RUN_ON_CLOSE and RUN_ALWAYS run the stored action here; interstitialFinished is reported
        // in every case.
        if (this.getState() == AdState.RUN_ON_CLOSE || this.getState() == AdState.RUN_ALWAYS) {
            this.runPendingAction();
        }
        AdLoader.interstitialFinished();
    }

    protected final void runPendingIfLoaded() {
        // Only RUN_ALWAYS runs the stored action here; interstitialFinished is still reported.
        if (this.getState() == AdState.RUN_ALWAYS) {
            this.runPendingAction();
        }
        AdLoader.interstitialFinished();
    }

    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            // Nulling after run means later calls cannot repeat the same action.
            this.pendingAction = null;
        }
    }

    static void unregisterServiceReceiver() {
        if (InterstitialHelperBase.serviceReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is logged here. The field is cleared either way.
                InterstitialHelperBase.broadcastManager.unregisterReceiver(InterstitialHelperBase.serviceReceiver);
            }
            catch (IllegalArgumentException e) {
                Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
                e.printStackTrace();
            }
            InterstitialHelperBase.serviceReceiver = null;
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null || !"".equals(intent.getAction())) {
                return;
            }
            final String state = intent.getStringExtra("");
            switch (AudioService.PlaybackState.valueOf(state)) {
                case Preparing: {
                    break;
                }
                case Paused: {
                    // A Paused state stores the intent's audio item only while awaitingAudio is
                    // set, then clears the flag so just the first such update is kept. Other
                    // states are ignored.
                    if (!InterstitialHelperBase.awaitingAudio) {
                        break;
                    }
                    InterstitialHelperBase.audioItem = intent.getParcelableExtra("");
                    InterstitialHelperBase.awaitingAudio = false;
                    break;
                }
                case Stopped:
                case Playing: {
                    break;
                }
            }
        }
    }
}
