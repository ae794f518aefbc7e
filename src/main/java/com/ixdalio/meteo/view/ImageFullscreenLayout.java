/*
 * Decodes the image file at the given path once, on the calling thread, and shows it in a view
 * filling this frame over a black background.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A still image (a webcam) filling the screen.
 */
public class ImageFullscreenLayout extends FrameLayout {

    public ImageFullscreenLayout(Context context, String localPath) {
        super(context);
        setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(context);
        // A file that cannot be decoded gives a null bitmap, which leaves only the black
        // background.
        imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
