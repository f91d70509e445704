/*
 * Tests the pending-action timing of InterstitialHelperBase through a stub helper whose ad is
 * always ready and either shows or doesn't. A second test checks that the real helper's audio
 * receiver is registered only while its ad is on screen. That test leaves the base's static fields
 * cleared for later tests.
 */
package com.mivorio.dev623844.app936290;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /** Counts the pending action's runs under a given state and show result. */
    static final class Helper extends InterstitialHelperBase {
        final int state;
        final boolean shows;
        int runs;

        Helper(int state, boolean shows) {
            this.state = state;
            this.shows = shows;
        }

        @Override protected boolean displayAd(Activity activity) { return shows; }
        @Override protected boolean isAvailable() { return true; }
        @Override protected void load() { }
        @Override protected boolean isReady() { return true; }
        @Override protected int getState() { return state; }
        /**
         * tryShow is stubbed too, so show() never touches a real ad or registers a receiver.
         */
        @Override protected boolean tryShow() { return shows; }

        Helper show() {
            show(new Runnable() {
                @Override
                public void run() {
                    runs++;
                }
            });
            return this;
        }
    }

    @Test
    public void eachStateRunsThePendingActionOnceAtItsOwnMoment() {
        // RUN_FIRST runs before any show, RUN_AFTER_SHOW as soon as the ad shows, and RUN_ON_CLOSE
        // at once when no ad shows, so navigation is never stranded.
        assertEquals(1, new Helper(AdState.RUN_FIRST, false).show().runs);
        assertEquals(1, new Helper(AdState.RUN_AFTER_SHOW, true).show().runs);
        assertEquals(1, new Helper(AdState.RUN_ON_CLOSE, false).show().runs);

        Helper onClose = new Helper(AdState.RUN_ON_CLOSE, true).show();
        // A load failure can't release an action whose ad is already on screen.
        onClose.runPendingIfLoaded();
        assertEquals(0, onClose.runs);
        onClose.runPendingIfShown();
        // A second close must not run the action again.
        onClose.runPendingIfShown();
        assertEquals(1, onClose.runs);

        Helper afterShow = new Helper(AdState.RUN_AFTER_SHOW, true).show();
        // The action already ran at show time, so the close adds nothing.
        afterShow.runPendingIfShown();
        assertEquals(1, afterShow.runs);

        Helper always = new Helper(AdState.RUN_ALWAYS, true).show();
        // Under RUN_ALWAYS the shown ad holds the action back, and the two callbacks together run
        // it exactly once.
        assertEquals(0, always.runs);
        always.runPendingIfLoaded();
        always.runPendingIfShown();
        assertEquals(1, always.runs);
    }

    @Test
    public void audioReceiverListensOnlyWhileTheInterstitialShows() {
        Gallery203031 activity = Robolectric.setupActivity(Gallery203031.class);
        ((RecyclerView)activity.findViewById(R.id.recycler)).getChildAt(0).performClick();
        assertNotNull(InterstitialHelperBase.serviceReceiver);
        assertTrue(InterstitialHelperBase.awaitingAudio);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // The code's own hidden action and extra names, "" as they stand. The Paused branch also
        // reads its item under "", where the state string is, so no item arrives.
        Intent paused = new Intent("").putExtra("", AudioService.PlaybackState.Paused.name());
        // Sent synchronously, so the receiver has run before the assertions.
        manager.sendBroadcastSync(paused);
        assertFalse(InterstitialHelperBase.awaitingAudio);
        assertNull(InterstitialHelperBase.audioItem);

        // Closing the ad ends the flow, which unregisters the receiver and clears the field.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(InterstitialHelperBase.serviceReceiver);
        // Set by hand so that a receiver still registered would show up by clearing it.
        InterstitialHelperBase.awaitingAudio = true;
        manager.sendBroadcastSync(paused);
        assertTrue(InterstitialHelperBase.awaitingAudio);
        // Static state is shared with later tests in this process, so it is cleared here.
        InterstitialHelperBase.unregisterServiceReceiver();
    }
}
