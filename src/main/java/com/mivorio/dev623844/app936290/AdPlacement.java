/*
 * Names ad placements; CONTENT is the only one.
 */
package com.mivorio.dev623844.app936290;

public final class AdPlacement {
    private AdPlacement() {
    }

    public enum Type {
        CONTENT
    }
}
