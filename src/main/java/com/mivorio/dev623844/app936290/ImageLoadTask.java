/*
 * Loads one asset into one ImageView. start asks Glide for the asset as a bitmap, and onLoaded
 * stores the result in ImageCache and shows it only while the view's tag still equals the asset
 * path.
 */
package com.mivorio.dev623844.app936290;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decodes one bundled asset through Glide, so the app's GlideConfiguration applies, and caches it.
 */
public class ImageLoadTask {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadTask(final ImageView view, final String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void start() {
        // The application context ties the request to the app's lifetime rather than to the view's
        // screen, so the load still completes and fills the cache after that screen is gone.
        Glide.with(view.getContext().getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + assetPath))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> animation) {
                        onLoaded(bitmap);
                    }
                });
    }

    /**
     * A recycled view may have been bound to another photo meanwhile; its tag then names that
     * photo and this one is only cached. The tag is cleared once the view has its image.
     */
    void onLoaded(final Bitmap bitmap) {
        // The cache is filled whether or not the view still wants the bitmap, so a later bind of
        // this path is a hit.
        ImageCache.getInstance(view.getContext()).put(assetPath, bitmap);
        if (assetPath.equals(view.getTag())) {
            // A new drawable rather than a shared one, for the reason ImageCache gives.
            view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
            view.setTag(null);
        }
    }
}
