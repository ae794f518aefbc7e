package com.ixdalio.android.popup;

/**
 * Stand-in for the popup service: the listener of a popup's actions.
 */
public interface OnActionListener {
}
