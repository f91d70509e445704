/*
 * Callback that receives a photo's position through openPhoto.
 */
package com.mivorio.dev623844.app936290;

public interface OnPhotoClickListener {
    void openPhoto(int position);
}
