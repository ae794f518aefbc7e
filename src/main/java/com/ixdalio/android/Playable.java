package com.ixdalio.android;

import android.view.SurfaceView;

/**
 * A view that plays media and can be paused and resumed.
 */
public interface Playable {

    /** The surface a media player draws on, or null. */
    SurfaceView getSurfaceView();

    void resume();

    void pause();
}
