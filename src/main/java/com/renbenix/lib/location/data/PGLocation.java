/*
 * Wraps a location string; toString returns exactly that string.
 */
package com.renbenix.lib.location.data;

public class PGLocation {
    private final String mLocation;

    public PGLocation(String location) {
        mLocation = location;
    }

    @Override
    public String toString() {
        return mLocation;
    }
}
