package com.ixdalio.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.Config;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import meteostub.MeteoServer;

/**
 * Starts the stand-in weather server once in this JVM on a free port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static MeteoServer server;

    protected Context context;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = MeteoServer.start(new File("stubs/data"), 0);
        }
        Config.METEO_URL = "http://127.0.0.1:" + server.getPort() + "/meteo";
        Config.FORCE_PAID = null;
        context = RuntimeEnvironment.getApplication();
    }

    /** Gives the device a last known position, as a phone's GPS would. */
    protected void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected void acceptPrivacy() {
        PrivacyDao privacyDao = new PrivacyDao(context);
        privacyDao.saveAcceptPrivacy(true);
        privacyDao.setUseLocation(true);
        privacyDao.setUseIdentifiers(true);
    }

    /** Runs the UI thread's tasks until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The first view of the tree that passes the test, null when none does. */
    protected static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Starts the main screen as MeteoActivity would and waits for its first forecast. */
    protected <T extends Activity> T startMain(Class<T> activityClass, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        T activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.mainlayout) != null || activity.isFinishing());
        return activity;
    }
}
