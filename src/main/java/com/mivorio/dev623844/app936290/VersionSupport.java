/*
 * A single version check: true on API levels below 5 (ECLAIR).
 */
package com.mivorio.dev623844.app936290;

import android.os.Build;

public final class VersionSupport {
    private VersionSupport() {
    }

    /**
     * WallpaperManager, which every wallpaper path uses, arrived in API 5.
     */
    public static boolean isWallpaperRestricted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
