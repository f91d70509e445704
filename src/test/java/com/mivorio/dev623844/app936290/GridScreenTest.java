/*
 * Robolectric tests of the gallery grid screen Gallery203031. They cover thumbnail layout and
 * decoding, a tap that opens the pager behind the interstitial, the long-press share menu read
 * back through FileAssetProvider, and ImageLoadTask's tag check. Each test builds a fresh
 * activity, and Glide's process-wide state is reset after each test so that loads don't leak
 * between tests.
 */
package com.mivorio.dev623844.app936290;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.GlideReset;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GridScreenTest {
    @After
    public void tearDown() {
        GlideReset.reset();
    }

    @Test
    public void gridShowsOneSquareThumbnailPerPhotoDecodedByTheGlideModule() throws Exception {
        Gallery203031 activity = Robolectric.setupActivity(Gallery203031.class);
        // Lets the asynchronous Glide loads finish before the thumbnails are inspected.
        Screenshots.settle(activity, 10000);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // 320 px wide: a third of the shorter side is 106 px, which rounds up to 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager)recycler.getLayoutManager()).getSpanCount());
        // One thumbnail per photo; the gallery has four, at positions 0 to 3.
        assertEquals(4, recycler.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            // A null tag means the bitmap reached this very view, either from the cache or through
            // ImageLoadTask.onLoaded.
            assertNull(thumbnail.getTag());
            // Glide's own default decodes to RGB_565, so ARGB_8888 shows the app's Glide
            // configuration was used.
            assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable)thumbnail.getDrawable()).getBitmap().getConfig());
        }
        // Each cell's right inset plus its neighbour's left inset from SpacingDecoration.
        assertEquals(4, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        LinearLayout adLayout = activity.findViewById(R.id.contentAdLayout);
        // showBanner clears the layout before adding, so there is exactly one banner.
        assertEquals(1, adLayout.getChildCount());
    }

    @Test
    public void tapOpensThePagerAtThatPositionWhenTheInterstitialCloses() throws Exception {
        Gallery203031 activity = Robolectric.setupActivity(Gallery203031.class);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.getChildAt(2).performClick();
        // The interstitial shows as a dialog; under RUN_ON_CLOSE the pager must not have started
        // yet.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ad.dismiss();
        // Drains the main looper so that the close callback and the pending start have run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery203031_Content.class.getName(), started.getComponent().getClassName());
        // The tapped cell's position reaches the pager under index_position.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressShareSendsTheProviderUriOfThatPhoto() throws Exception {
        Gallery203031 activity = Robolectric.setupActivity(Gallery203031.class);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        recycler.getChildAt(1).createContextMenu(menu);
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        MenuItem share = menu.getItem(1);
        assertEquals("Share", share.getTitle().toString());
        // true means the screen handled the item itself.
        assertTrue(activity.onContextItemSelected(share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String path = "Gallery203031/gallery_936290_623844_203031/green_square.jpg";
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider authority followed by the asset path, which openAssetFile turns back into
        // the asset name.
        assertEquals("content://com.mivorio.dev623844.app936290.provider.FileAssetProvider/" + path, uri.toString());
        try (InputStream shared = activity.getContentResolver().openInputStream(uri);
                InputStream asset = activity.getAssets().open(path)) {
            // Equal bytes prove the provider opens the very asset that the URI names.
            assertArrayEquals(readAll(asset), readAll(shared));
        }
    }

    @Test
    public void aLoadedImageGoesOnlyToAViewStillTaggedWithItsPath() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ImageView rebound = new ImageView(RuntimeEnvironment.getApplication());
        // Stands for a recycled view already bound to other.jpg when a.jpg arrives.
        rebound.setTag("other.jpg");
        new ImageLoadTask(rebound, "a.jpg").onLoaded(bitmap);
        assertNull(rebound.getDrawable());
        assertEquals("other.jpg", rebound.getTag());
        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        // Still waiting for a.jpg, so it must get the bitmap and lose its tag.
        waiting.setTag("a.jpg");
        new ImageLoadTask(waiting, "a.jpg").onLoaded(bitmap);
        assertSame(bitmap, ((BitmapDrawable)waiting.getDrawable()).getBitmap());
        assertNull(waiting.getTag());
    }

    /**
     * Reads a stream to its end in 4096-byte chunks; the caller closes it.
     */
    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
