package com.ixdalio.android.ad.common;

/**
 * Stand-in for the ad service: a fullscreen ad.
 */
public interface InterstitialAd {

    void resume();

    void pause();

    void destroy();

    void show();
}
