/*
 * Checks the set-as-wallpaper flow of the grid screen Gallery203031 and the pager screen
 * Gallery203031_Content under Robolectric. It covers the storage permission request and its
 * rationale dialog, and the copying of the image into the public Pictures folder under a free file
 * name. It also covers registering that copy with a media store and handing it to an ATTACH_DATA
 * chooser or, when nothing takes that chooser, straight to WallpaperManager. A fake media provider
 * is registered before each test, so inserts by file path get the predictable ids 1, 2 and so on.
 */
package com.mivorio.dev623844.app936290;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's MediaStore refuses _data as a scoped-storage app would; a targetSdk 28 app
     * sees the legacy store, which keeps rows by path.
     */
    static final class LegacyMediaStore extends ContentProvider {
        /**
         * Paths in insertion order; a row's id is its index plus one, so the first insert is id 1
         * and the second id 2, matching the content URIs the grid test expects.
         */
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            // Only args[0] is read, as the path being looked up, so callers must pass at least one
            // selection argument; a repeated path gives the id of its first insert.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Registered under the media authority before each test, so the activity's media store
        // calls reach this provider instead of Robolectric's own.
        ShadowContentResolver.registerProviderInternal("media", new LegacyMediaStore());
    }

    @Test
    public void gridCopiesUnderAFreeNameAndOffersTheSetAsChooser() throws Exception {
        // With the permission granted up front, the menu item is expected to go straight to
        // copying, with no request or dialog.
        shadowOf(app).grantPermissions(WRITE);
        Gallery203031 activity = Robolectric.setupActivity(Gallery203031.class);
        // Two passes: the first copy is expected as wallpaper.jpg with media id 1, and the second,
        // finding that name taken, as wallpaper1.jpg with id 2.
        for (int i = 1; i <= 2; i++) {
            assertTrue(activity.onContextItemSelected(gridMenu(activity).getItem(0)));
            // The started activity is a chooser whose EXTRA_INTENT holds the ATTACH_DATA intent.
            Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("image/*", attach.getType());
            assertEquals("content://media/external/images/media/" + i, attach.getData().toString());
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Motocross Wallpaper");
        // Both copies must match the bundled asset byte for byte.
        try (InputStream asset = app.getAssets().open("Gallery203031/gallery_936290_623844_203031/red_circle.jpg")) {
            byte[] photo = GridScreenTest.readAll(asset);
            assertArrayEquals(photo, GridScreenTest.readAll(new FileInputStream(new File(dir, "wallpaper.jpg"))));
            assertArrayEquals(photo, GridScreenTest.readAll(new FileInputStream(new File(dir, "wallpaper1.jpg"))));
        }
    }

    @Test
    public void gridRationaleDialogRequestsThePermissionAndTheGrantSetsTheWallpaper() throws Exception {
        Gallery203031 activity = Robolectric.setupActivity(Gallery203031.class);
        // The permission is not granted here, and with the rationale flag on, the menu item must
        // show the explanation dialog instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.onContextItemSelected(gridMenu(activity).getItem(0));
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        // The negative button must dismiss the dialog without requesting anything, so no
        // permission request is recorded.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onContextItemSelected(gridMenu(activity).getItem(0));
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button requests the permission with request code 2, the code the result
        // call below must carry.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clearing the started activities ensures that the chooser checked next comes from the
        // granted result and not from earlier calls.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void pagerRequestThenGrantSetsTheWallpaperDirectlyWhenNoAppTakesIt() throws Exception {
        Gallery203031_Content activity = Robolectric.setupActivity(Gallery203031_Content.class);
        // Without the permission, the pager's menu item requests it with code 2.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        // An empty result array, as after a cancelled request, and an explicit denial must both
        // start nothing and leave the system wallpaper unset.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[0]);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // A change that this screen did not start shows no toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // No activity takes the ATTACH_DATA chooser.
        shadowOf(app).checkActivities(true);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // After a change that this screen started, the same broadcast now gives the toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a context menu from the recycler's first child as a long press would, so item 0 is
     * that cell's first entry; getChildAt(0) is null if no cell has been laid out yet.
     */
    private static ContextMenuBuilder gridMenu(Gallery203031 activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        recycler.getChildAt(0).createContextMenu(menu);
        return menu;
    }
}
