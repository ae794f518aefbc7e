/*
 * Callback receiving the chosen spinner option's index and its text.
 */
package com.ixdalio.android;

public interface OnSpinnerOptionSelectedListener {

    void onSpinnerOptionSelected(int index, String item);
}
