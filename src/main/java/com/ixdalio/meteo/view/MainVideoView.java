/*
 * Animates a radar: resume reads the radar held by the application's video manager. When that
 * radar differs from the last one, a background thread downloads and decodes every frame and hands
 * the array back through the main-looper handler. The runnable next then advances one frame every
 * FRAME_DELAY, wrapping to the first, while playing is true. pause and resume stop and restart it,
 * and the button calls whichever one applies.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.Playable;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import java.io.File;

/**
 * Plays the frames of the video manager's radar in order, with their times and a play/pause button.
 */
public class MainVideoView extends LinearLayout implements Playable {

    /**
     * Milliseconds between two frames, so two frames per second.
     */
    private static final int FRAME_DELAY = 500;

    /**
     * Bound to the main looper, so frame changes and loaded results run on the UI thread whichever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final TextView timeView;
    private final ImageButton button;
    private Radar radar;
    private Bitmap[] frames;
    /**
     * Position of the shown frame, always reduced modulo frames.length.
     */
    private int index;
    private boolean playing;

    /**
     * Shows the following frame and reposts itself, so once posted it runs until
     * removeCallbacks(next) in pause or resume.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showFrame(index + 1);
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public MainVideoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        addView(timeView);
        button = new ImageButton(context);
        button.setImageResource(android.R.drawable.ic_media_play);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    resume();
                }
            }
        });
        addView(button);
    }

    /** Loads the frames off the UI thread; the first is shown when all are there. */
    private void load(final Radar radar) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Frames that fail to download or decode stay null, which clears the image at
                // those times.
                final Bitmap[] bitmaps = new Bitmap[radar.getFrameUrls().size()];
                for (int i = 0; i < bitmaps.length; i++) {
                    File file = VideoManager.download(getContext(), radar.getFrameUrls().get(i));
                    bitmaps[i] = file == null ? null : BitmapFactory.decodeFile(file.getPath());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check: results for a radar already replaced by a later resume
                        // are dropped, so an older thread cannot overwrite newer frames.
                        if (radar == MainVideoView.this.radar) {
                            frames = bitmaps;
                            showFrame(0);
                            // If paused while loading, the first frame is shown but the timer
                            // waits for resume.
                            if (playing) {
                                handler.postDelayed(next, FRAME_DELAY);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void showFrame(int frame) {
        // Wraps around: with 12 frames, showing index 11 + 1 = 12 gives 0.
        index = frame % frames.length;
        imageView.setImageBitmap(frames[index]);
        // Frame times are read with the same index as the frame URLs.
        timeView.setText(MeteoTextUtil.format("HH:mm", radar.getFrameTimes().get(index), null));
    }

    @Override
    public SurfaceView getSurfaceView() {
        // No surface is used; frames are drawn in an ImageView.
        return null;
    }

    /** Plays the radar the video manager holds (loading it first when it changed). */
    @Override
    public void resume() {
        Radar current = WnpApplication.getInstance().getVideoManager(null).getRadar();
        // The same radar object keeps its loaded frames and only restarts the timer.
        if (current != radar) {
            radar = current;
            // With frames cleared, the timer is not started here; load's callback starts it once
            // the frames arrive.
            frames = null;
            if (current != null) {
                load(current);
            }
        }
        playing = true;
        button.setImageResource(android.R.drawable.ic_media_pause);
        // Removing first keeps at most one pending next, so repeated resume calls don't speed up
        // the animation.
        handler.removeCallbacks(next);
        if (frames != null) {
            handler.postDelayed(next, FRAME_DELAY);
        }
    }

    @Override
    public void pause() {
        // Clearing playing also keeps a load finishing later from starting the timer.
        playing = false;
        button.setImageResource(android.R.drawable.ic_media_play);
        handler.removeCallbacks(next);
    }
}
