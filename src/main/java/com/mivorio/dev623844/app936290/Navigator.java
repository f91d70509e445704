/*
 * Routes every screen change through the interstitial by wrapping the start call as the helper's
 * pending action.
 */
package com.mivorio.dev623844.app936290;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {
    private Navigator() {
    }

    /**
     * Starts the intent around the app's interstitial, which decides whether it opens before the
     * ad, after it, or when it closes.
     */
    public static void start(final Activity activity, final Intent intent) {
        AdLoader.getInterstitial(activity).show(new Runnable() {
            @Override
            public void run() {
                // Under RUN_ON_CLOSE this runs later, so the closure keeps activity and intent
                // until the ad closes.
                activity.startActivity(intent);
            }
        });
    }
}
