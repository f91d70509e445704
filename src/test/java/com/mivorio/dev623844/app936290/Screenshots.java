/*
 * Gives Robolectric tests a three-step screenshot path. settle runs the main looper until every
 * shown ImageView holds a drawable or the time runs out. capture draws the window's decor view
 * into an ARGB_8888 bitmap, and write saves that bitmap as a PNG. The steps belong in that order,
 * since capturing before images arrive records empty ImageViews.
 */
package com.mivorio.dev623844.app936290;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;

/** Test helper: settle the UI, draw the window into a Bitmap, write a PNG. */
public final class Screenshots {
    private Screenshots() {}

    /** Idles the main looper until no ImageView in the window is still waiting for its image, or timeout. */
    public static void settle(Activity activity, long timeoutMs) throws InterruptedException {
        // The deadline is checked only after each pass, so even a zero or negative timeout idles
        // the looper once; on timeout settle simply returns, leaving any empty ImageViews as they
        // are.
        long deadline = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!hasEmptyImageView(activity.getWindow().getDecorView())) return;
            // Sleeping between passes lets work on other threads post to the looper before the
            // next idle.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
    }

    private static boolean hasEmptyImageView(View v) {
        // Only shown ImageViews count, so a hidden image, or one not attached to the window, with
        // no drawable never holds up settle.
        if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() == null) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasEmptyImageView(g.getChildAt(i))) return true;
        }
        return false;
    }

    public static Bitmap capture(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out and its width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File write(Bitmap bitmap, File file) throws Exception {
        // The result of mkdirs is ignored, so a folder that cannot be made surfaces as the
        // FileOutputStream constructor throwing.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for lossless PNG; a false return from compress becomes
            // an exception, and try-with-resources still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IllegalStateException("compress failed");
        }
        return file;
    }
}
