package com.ixdalio.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start of the program (mvn -q test -Plaunch): the stand-in server runs (AppTestCase), the
 * device has a location, MeteoActivity starts as the launcher icon would, and each activity the app
 * starts is followed. Every screen is written as a PNG under target/screenshots with a line of
 * what it shows. It does the host's part only: it taps nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestCase {

    private int screen = 0;

    @Test
    public void launch() throws Exception {
        setLocation(46.52, 6.63);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, MeteoActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MeteoActivity.class, intent).setup().get();
        while (activity != null) {
            Activity current = activity;
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null
                    || !WnpApplication.getInstance().getFetcher(current).isLoading());
            shoot(activity.getClass().getSimpleName(), activity.getWindow().getDecorView(), activity.getTitle());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shoot(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView(), "");
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private void shoot(String name, View root, CharSequence title) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + (++screen) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file + ": " + name + " \"" + title + "\" showing: " + texts(root));
    }
}
