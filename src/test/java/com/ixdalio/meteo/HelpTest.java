/*
 * Tests the help screen and the first-launch and rating behaviour of the main screen. The first
 * test builds HelpActivity and checks its legend list row by row. The second test starts the main
 * screen three times against the same stored preferences. It checks that help opens once, the
 * version is recorded, and a launch counter grows until the rate dialog appears on the third
 * start. rateDialogShown looks only at the most recently created Robolectric alert, so it reflects
 * whichever dialog was last built across starts.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.RatingDao;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.dao.OptionDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HelpTest extends AppTestCase {

    @Test
    public void helpListsEveryLegendRowAndCloseFinishes() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The legend has 26 rows, so index 25 used below is the last one.
        assertEquals(26, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            assertNotNull(row.findViewById(R.id.icon).getBackground());
            // Every row is disabled, so legend entries are shown but cannot be tapped.
            assertFalse(adapter.isEnabled(i));
        }
        TextView last = adapter.getView(25, null, list).findViewById(R.id.text);
        assertEquals(context.getString(R.string.help_toboggan), last.getText().toString());
        ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        // Clicking the second child of the list's parent, the close control, must finish the
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstSessionShowsHelpAndRecordsTheVersionLaterOnesCountToTheRateDialog() throws Exception {
        acceptPrivacy();
        setLocation(46.52, 6.63);
        // An older stored last-launched version makes this start count as the first session of the
        // current version, which is what opens the help screen.
        new OptionDao(context).setLastLaunchedVersion("1.0");
        StreamActivity first = startMain(StreamActivity.class, null);
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppUtil.getVersionName(context), new OptionDao(context).getLastLaunchedVersion());
        RatingDao ratingDao = new RatingDao(context);
        assertTrue(ratingDao.getHelpViewed());
        // A first session leaves the rating counter at 0; the test then sets it to 7 so the next
        // two starts decide the dialog.
        assertEquals(0, ratingDao.getRatingCount());
        ratingDao.saveRatingCount(7);
        startMain(StreamActivity.class, null);
        // Each start adds one to the stored counter, here 7 to 8, and at 8 no rate dialog is shown
        // yet.
        assertEquals(8, ratingDao.getRatingCount());
        assertFalse(rateDialogShown());
        StreamActivity third = startMain(StreamActivity.class, null);
        // The third start, one more launch past 8, is the one that brings up the rate dialog.
        assertTrue(rateDialogShown());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work of the positive button so the store intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(third).getNextStartedActivity().getDataString());
    }

    /**
     * Compares the message text so that an unrelated alert, such as a help or error dialog, is not
     * taken for the rate dialog; gives false when no alert has been created.
     */
    private boolean rateDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && context.getString(com.ixdalio.meteocommon.R.string.rate_message).equals(shadowOf(dialog).getMessage().toString());
    }
}
