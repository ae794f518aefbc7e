/*
 * Lays a SurfaceView over the whole view and a status TextView at bottom center. The surface
 * callbacks attach the player's display when the surface is created and detach it when the surface
 * is destroyed. setVideoPath resets and synchronously prepares the given player and shows any
 * error in the text. start and resume start it, and pause pauses it only while it is playing. The
 * player comes from the caller and is never released here.
 */
package com.ixdalio.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays a movie on a given MediaPlayer, on a surface of its own, with a status text over it.
 */
public class VideoView extends FrameLayout implements Playable, SurfaceHolder.Callback {

    private final MediaPlayer player;
    private final SurfaceView surfaceView;
    private final TextView textView;

    public VideoView(Context context, MediaPlayer player) {
        super(context);
        this.player = player;
        surfaceView = new SurfaceView(context);
        // Registered before the surface is attached, so surfaceCreated is sure to run and hand the
        // holder to the player.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Prepares the movie; a file that can't be read shows the error in the text. */
    public void setVideoPath(String path) {
        try {
            // reset returns the player to idle, which setDataSource requires even if a movie was
            // loaded before.
            player.reset();
            player.setDataSource(path);
            // prepare is synchronous and blocks the caller until the source is ready.
            player.prepare();
            // Clears an error left by an earlier path.
            textView.setText(null);
        } catch (IOException | RuntimeException e) {
            // RuntimeException also catches the IllegalStateException and IllegalArgumentException
            // that setDataSource can throw; a null message leaves the text empty.
            textView.setText(e.getMessage());
        }
    }

    public void start() {
        try {
            player.start();
        } catch (IllegalStateException e) {
            // not prepared: the error is already shown
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void pause() {
        // Only pauses while playing, since MediaPlayer throws IllegalStateException for pause in
        // some states.
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Until the surface exists the player has no display, so video frames are not shown.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display so the player no longer draws to a destroyed surface.
        player.setDisplay(null);
    }
}
