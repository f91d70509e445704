/*
 * Robolectric tests of the pager screen Gallery203031_Content. They cover opening at the
 * index_position page, the page's title, caption and photo, the banner and theme, the caption
 * toggle across live, later and recreated pages, and sharing the current photo from both menus.
 * Glide is reset after each test.
 */
package com.mivorio.dev623844.app936290;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.GlideReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PagerScreenTest {
    @After
    public void tearDown() {
        GlideReset.reset();
    }

    /**
     * setup() takes the activity through create, start and resume, so the pager has built its
     * first pages.
     */
    private static ActivityController<Gallery203031_Content> open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery203031_Content.class).putExtra("index_position", position);
        return Robolectric.buildActivity(Gallery203031_Content.class, intent).setup();
    }

    private static View page(Gallery203031_Content activity, int position) {
        // The adapter keeps a reference per position whose get() returns null once the fragment is
        // gone; the view is also null before onCreateView.
        Fragment fragment = activity.adapter.fragments.get(position).get();
        return fragment == null ? null : fragment.getView();
    }

    @Test
    public void opensAtIndexPositionWithTitleCaptionPhotoBannerAndPinnedTheme() throws Exception {
        Gallery203031_Content activity = open(2).get();
        // index_position chose the opening page.
        assertEquals(2, activity.viewPager.getCurrentItem());
        View page = page(activity, 2);
        assertEquals("Blue triangle", ((TextView)page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue triangle on white.", ((TextView)page.findViewById(R.id.caption)).getText().toString());
        // Waits for the asynchronous photo load before the drawable is checked.
        Screenshots.settle(activity, 10000);
        assertNotNull(((android.widget.ImageView)page.findViewById(R.id.photo)).getDrawable());
        assertEquals(1, ((LinearLayout)activity.findViewById(R.id.contentAdLayout)).getChildCount());
        // The manifest gives the unpinned style with a background image.
        assertEquals(R.style.DetailOverrides_PinnedWithBackgroundImage, activity.getThemeStyle());
    }

    @Test
    public void captionToggleReachesCurrentLiveAndLaterPagesAndSurvivesRecreation() {
        ActivityController<Gallery203031_Content> controller = open(0);
        Gallery203031_Content activity = controller.get();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        // Page 0 is current and page 1 is kept alive by ViewPager's default off-screen limit of
        // one, so both had live panels to hide.
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.caption_panel).getVisibility());
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
        // Page 3 is created only now, so its hidden panel must come from the state given to the
        // new fragment.
        activity.viewPager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(activity, 3).findViewById(R.id.caption_panel).getVisibility());

        // Recreation rebuilds the fragments from saved state, so their imageCache starts null and
        // the caption flag comes back from the arguments.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
        // A second toggle reaches the restored fragment and shows its panel again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void shareFromOptionsAndContextMenuSendsTheCurrentPhoto() {
        Gallery203031_Content activity = open(3).get();
        String expected = "content://com.mivorio.dev623844.app936290.provider.FileAssetProvider/Gallery203031/gallery_936290_623844_203031/yellow_bar.jpg";
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The photo's context menu is the screen's, registered by PhotoViewerFragment.
        page(activity, 3).findViewById(R.id.photo).createContextMenu(menu);
        assertEquals(2, menu.size());
        activity.onContextItemSelected(menu.getItem(1));
        for (int i = 0; i < 2; i++) {
            // Two chooser intents were started, one per menu, in the order the shares happened;
            // both must name the asset at position 3.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(expected, ((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).toString());
        }
    }
}
