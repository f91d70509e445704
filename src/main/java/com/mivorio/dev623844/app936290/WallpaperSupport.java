package com.mivorio.dev623844.app936290;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Version and fallback checks for setting a photo as wallpaper, plus an opener for the system
 * wallpaper picker.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * Whether the platform's "set as" chooser (ACTION_ATTACH_DATA on a MediaStore row) is there.
     */
    public static boolean supportsSetAs() {
        // GINGERBREAD is API 9, so this is true there and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * No fallback is offered, so a missing "set as" handler leads to WallpaperManager.setStream.
     */
    public static boolean hasFallback() {
        return false;
    }

    // The system wallpaper picker.
    public static void showFallback(final Activity activity) {
        // Wrapped in a chooser with no title, so the user picks among every app that handles
        // ACTION_SET_WALLPAPER.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
