/*
 * Four int codes that a helper's getState() returns to choose when its pending action runs; never
 * instantiated.
 */
package com.mivorio.dev623844.app936290;

/**
 * When an interstitial helper runs its pending action; see InterstitialHelperBase.
 */
public final class AdState {
    public static final int RUN_FIRST = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_CLOSE = 2;
    public static final int RUN_ALWAYS = 3;

    private AdState() {
    }
}
