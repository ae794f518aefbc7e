package com.ixdalio.android.ad.common;

/**
 * Stand-in for the ad service: the kinds of ad.
 */
public enum AdType {
    BANNER, NATIVE
}
