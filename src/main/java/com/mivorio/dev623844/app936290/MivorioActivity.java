/*
 * Base screen that fixes the order of a screen's setup: theme, content view, title, then ads when
 * the screen wants them. Subclasses supply the hooks, and getActivityClasses feeds ContentIndexer.
 * SharedPrefsHelper reads per-name flags from the default preferences.
 */
package com.mivorio.dev623844.app936290;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the gallery screens. A screen calls setupActivity() from onCreate and fills in the hooks
 * below.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract boolean usesAdLayout();

    public abstract String[] getActivityClasses();

    protected abstract String getTitleText();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowAds();

    protected abstract void setLayout();

    public void loadAds() {
    }

    /**
     * The theme that the manifest gives this activity (or the application's theme when it gives
     * none).
     */
    protected int getThemeStyle() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException e) {
            // Reached only when this component is missing from the manifest; the application theme
            // is used instead.
            return getApplicationInfo().theme;
        }
    }

    // The theme is set before setLayout so that the content view is built with it.
    protected final void setupActivity() {
        setTheme(getThemeStyle());
        setLayout();
        setTitle(getActivityTitle());
        // loadAds does nothing here, so a screen that wants ads must override it as well as return
        // true.
        if (shouldShowAds()) {
            loadAds();
        }
    }

    public static class SharedPrefsHelper {
        /**
         * Reads the boolean kept under name in the app's default preferences; false when unset.
         */
        public static boolean isAdEnabled(final Context context, final String name) {
            // Uses the default shared preferences file, so the flag must be written there under
            // the same name.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, false);
        }
    }
}
