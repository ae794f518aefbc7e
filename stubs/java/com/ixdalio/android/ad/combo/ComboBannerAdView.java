package com.ixdalio.android.ad.combo;

import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;

import java.util.List;

/**
 * Stand-in for the ad service: the banner that would try each network of its cascade in turn.
 * It keeps its settings and shows the placeholder banner.
 */
public class ComboBannerAdView extends BannerAdView {

    private List<AdNetwork> cascade;

    public ComboBannerAdView(Context context) {
        super(context);
    }

    public void setAdFactory(AdFactory factory) {
    }

    public void setCascade(List<AdNetwork> cascade) {
        this.cascade = cascade;
    }

    public void setAdSize(String adSize) {
    }

    public void setLocation(Location location) {
    }

    public void setLanguage(String language) {
    }

    public void setAnchored(boolean anchored) {
    }

    @Override
    public void load() {
        setText("Ad");
        setContentDescription("Ad " + cascade);
    }
}
