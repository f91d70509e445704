package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its signatures; on
 * SDK 35 it is missing and WallpaperManager fails to load. An empty class lets it load.
 */
public final class WallpaperDescription {
}
