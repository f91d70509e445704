/*
 * Names the playback states that a playback broadcast can report.
 */
package com.mivorio.dev623844.app936290;

public final class AudioService {
    private AudioService() {
    }

    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }
}
