/*
 * Makes Glide prefer decoding images as ARGB_8888 and registers no extra components.
 */
package com.mivorio.dev623844.app936290;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule
{
    @Override
    public final void applyOptions(final Context context, final GlideBuilder builder) {
        // ARGB_8888 keeps 32 bits per pixel, twice the memory of RGB_565.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(final Context context, final Glide glide) {
    }
}
