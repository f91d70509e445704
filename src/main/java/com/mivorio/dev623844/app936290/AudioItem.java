/*
 * A Parcelable with no fields: writeToParcel writes nothing and createFromParcel reads nothing, so
 * every unparcelled copy is a fresh, empty AudioItem.
 */
package com.mivorio.dev623844.app936290;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item that a Paused playback broadcast carries; InterstitialHelperBase keeps it.
 */
public class AudioItem implements Parcelable {
    /**
     * The framework uses this to rebuild the item from an Intent extra; it reads no bytes,
     * matching writeToParcel.
     */
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(final Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
    }
}
