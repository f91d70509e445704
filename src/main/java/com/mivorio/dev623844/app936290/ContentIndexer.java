/*
 * Maps a screen to its position in its own list of screen class names, by comparing fully
 * qualified names.
 */
package com.mivorio.dev623844.app936290;

import android.content.Context;

public final class ContentIndexer {
    private ContentIndexer() {
    }

    /**
     * The position of the context's class among its getActivityClasses(), or -1 when it is not
     * listed.
     */
    public static int getIndex(final Context context) {
        if (context instanceof MivorioActivity) {
            final String[] classes = ((MivorioActivity)context).getActivityClasses();
            for (int i = 0; i < classes.length; i++) {
                // The runtime class's full name is compared, so a subclass of a listed screen is
                // not matched; the first equal entry wins.
                if (context.getClass().getName().equals(classes[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
