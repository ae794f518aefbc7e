package com.ixdalio.meteo.view;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.ixdalio.android.Playable;

/**
 * Plays the frames of a map's radar in order, with their times and a play/pause button.
 */
public class MainVideoView extends LinearLayout implements Playable {

    public MainVideoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public SurfaceView getSurfaceView() {
        return null;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }
}
