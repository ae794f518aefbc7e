package com.ixdalio.android.popup;

/**
 * Stand-in for the popup service: a popup (type 1 is an interstitial).
 */
public class Popup {

    private int type;

    public Popup(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
