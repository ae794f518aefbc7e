/*
 * Tests the launch screen, MeteoActivity. On a first run it shows a privacy consent page, then
 * asks about location and device identifiers in two dialogs. It saves the answers and starts
 * StreamActivity. On later runs it goes straight to StreamActivity, for free and paid users alike,
 * and the link in the consent text opens PrivacyActivity. Tests idle the main looper after each
 * step because dialogs and activity starts are posted rather than run at once.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTestCase {

    @Test
    public void firstRunAsksPrivacyThenStartsMain() {
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        // Runs the posted UI work so the consent layout is in place before it is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_root));
        WebView text = activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);
        // The consent text is loaded as HTML data carrying the app:privacy link, which
        // privacyLinkOpensPolicy follows.
        assertTrue(shadowOf(text).getLastLoadData().data.contains("app:privacy"));
        // Back is consumed while consent is pending and does not finish the activity, so the
        // questions cannot be skipped.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok).performClick();
        // The first dialog after OK is the location question; its positive button accepts
        // location.
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getLatestDialog now returns the second dialog, the identifiers question, which is
        // refused with the negative button; answering in this order matters because only the
        // newest dialog is reachable.
        AlertDialog device = (AlertDialog) ShadowDialog.getLatestDialog();
        device.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        PrivacyDao privacyDao = new PrivacyDao(context);
        assertTrue(privacyDao.getAcceptPrivacy());
        // The answers are stored as Boolean objects, so they are compared with Boolean.TRUE and
        // Boolean.FALSE rather than as primitives.
        assertEquals(Boolean.TRUE, privacyDao.getUseLocation());
        assertEquals(Boolean.FALSE, privacyDao.getUseIdentifiers());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // No to identifiers keeps analytics off in the main screen too.
        Robolectric.buildActivity(StreamActivity.class, started).setup();
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
    }

    @Test
    public void laterRunsStartMainWithOrWithoutInterstitial() throws Exception {
        acceptPrivacy();
        // Both the free and the paid case must end in one StreamActivity start and a finishing
        // launch activity.
        for (boolean paid : new boolean[] {false, true}) {
            new com.ixdalio.meteocommon.dao.AdDao(context).savePaid(paid);
            MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(StreamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        // The popup answers only after the five-second wait has started the app: one start.
        new com.ixdalio.meteocommon.dao.AdDao(context).savePaid(false);
        MeteoActivity late = Robolectric.buildActivity(MeteoActivity.class).create().get();
        // Sleeping 5.5 seconds in real time lets the five-second wait run out before the looper is
        // idled.
        Thread.sleep(5500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(StreamActivity.class.getName(), shadowOf(late).getNextStartedActivity().getComponent().getClassName());
        // A second start from the late popup answer would show up here as another queued intent.
        assertNull(shadowOf(late).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensPolicy() {
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView text = activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);
        // Calls the WebView client directly, as a tap on the app:privacy link would.
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "app:privacy");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyActivity policy = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();
        // The policy screen's content view holds a WebView as its first child, which carries the
        // policy text.
        WebView policyText = (WebView) ((android.view.ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(policyText).getLastLoadData().data.contains("Privacy policy"));
    }
}
