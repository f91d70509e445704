/*
 * Builds one pager page from its arguments bundle, which holds asset path, title, caption and
 * caption visibility and survives recreation. The photo comes from ImageCache when it is cached;
 * otherwise an ImageLoadTask fills it in later, matched through the view's tag. setCaptionVisible
 * updates both the live panel and the arguments.
 */
package com.mivorio.dev623844.app936290;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the pager: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    /**
     * Set only by newInstance; null in a fragment that the system recreated.
     */
    private ImageCache imageCache;
    /**
     * Null until onCreateView has run.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(final String assetPath, final String title, final String caption, final boolean captionVisible, final ImageCache imageCache) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(ASSET_PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(arguments);
        // Kept out of the bundle because an ImageCache can't be put in one; onCreateView makes up
        // for its loss.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        final Bundle arguments = getArguments();
        final String assetPath = arguments.getString(ASSET_PATH);
        ((TextView)view.findViewById(R.id.title)).setText(arguments.getString(TITLE));
        ((TextView)view.findViewById(R.id.caption)).setText(arguments.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Read from the arguments, so a page built after a toggle starts in the toggled state.
        captionPanel.setVisibility(arguments.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        final ImageView photo = view.findViewById(R.id.photo);
        // A fragment restored by the pager after recreation was not built by newInstance.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        // Set before the lookup because a miss starts the task, whose onLoaded shows the bitmap
        // only while the tag still equals this path.
        photo.setTag(assetPath);
        final BitmapDrawable cached = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // Cleared so that a load of this path still in flight caches its bitmap but does not
            // replace this drawable.
            photo.setTag(null);
        }
        // The photo gets the screen's context menu, and the screen's onContextItemSelected handles
        // the choice.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Kept in the arguments too, so a view made later (or after recreation) shows the same state.
     */
    public void setCaptionVisible(final boolean visible, final boolean changed) {
        // The bundle is changed in place rather than replaced, which is allowed after the fragment
        // has been added.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        // Null before the page's view exists; the arguments then carry the state.
        if (captionPanel != null) {
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
