package com.ixdalio.android.ad.common;

/**
 * Stand-in for the ad service: an ad that was loaded.
 */
public interface Ad {
}
