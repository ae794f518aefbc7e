package com.ixdalio.meteo.util;

/**
 * A screen whose rotation the video manager turns on while a video is chosen.
 */
public interface Rotatable {

    void enableRotation(boolean enable);
}
