/*
 * Launches whichever activity the manifest marks as MAIN/LAUNCHER inside Robolectric and waits
 * through Screenshots.settle for its images. It then saves a PNG of the window under
 * target/screenshots and prints its absolute path. Native graphics mode is what makes drawing into
 * the bitmap produce real pixels.
 */
package com.mivorio.dev623844.app936290;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would and writes a screenshot once the thumbnails have loaded.
 * Its name doesn't end in Test, so a plain "mvn test" skips it: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Limiting the query to this package keeps launcher activities of other packages out of
        // the result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // When several activities match, the first one the package manager returns is used.
        String name = found.get(0).activityInfo.name;
        main.setClassName(context, name);
        // setup drives the activity through create, start, postCreate, resume and visible, so it
        // is laid out before settle; the unchecked cast relies on the manifest naming an Activity
        // subclass.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), main).setup().get();
        // Ten seconds is the longest settle waits; the screenshot is written even if some images
        // never arrived.
        Screenshots.settle(activity, 10000);
        Bitmap shot = Screenshots.capture(activity);
        File png = Screenshots.write(shot, new File("target/screenshots/start.png"));
        System.out.println("Screenshot of " + name + ": " + png.getAbsolutePath());
    }
}
