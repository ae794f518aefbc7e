package com.ixdalio.android.ad.common;

/**
 * Stand-in for the ad service: an ad id for one ad size.
 */
public class AdViewConfiguration {

    private String id;
    private int width;
    private int height;

    public AdViewConfiguration(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return id + " " + width + "x" + height;
    }
}
