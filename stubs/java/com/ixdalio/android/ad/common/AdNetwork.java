package com.ixdalio.android.ad.common;

/**
 * Stand-in for the ad service: the ad networks a cascade can name.
 */
public enum AdNetwork {
    NONE, FACEBOOK, AMAZON, INMOBI, MOBFOX, MOGOADS, LEADBOLT, SMAATO, ADINCUBE, ADMOB, ADMOB_ADAPTIVE,
    DFP, DFP_ADAPTIVE, HUAWEI, INAPP, ADMOB_ADVANCED, TEADS
}
