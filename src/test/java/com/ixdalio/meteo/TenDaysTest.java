/*
 * Robolectric tests of the ten-day view. start launches StreamActivity at a position that resolves
 * to Lausanne. showTenDays clicks the first view labelled with the ten_days string, idles the main
 * looper and returns the TenDaysView held as the first child of ten_days_root. The tests compare
 * its rows with ForecastDao's forecasts and OptionDao's formatting, open a day with a tap and
 * return to the day view with back.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteo.view.TenDaysView;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;

public class TenDaysTest extends AppTestCase {

    @Test
    public void tenDaysButtonListsTheDaysAndATapOpensThatDay() throws Exception {
        StreamActivity activity = start();
        TenDaysView tenDays = showTenDays(activity);
        // One row per day, ten in all.
        assertEquals(10, tenDays.getChildCount());
        // While the list is shown the title is the bare city, with no day before it.
        assertEquals("Lausanne", activity.getTitle().toString());
        Calendar day = new ForecastDao(context).getForecasts().getStartCalendar();
        // The fourth row, index 3, is the start day plus three days. The expected title is that
        // day's name, a space and its day of the month, followed by ", Lausanne".
        day.add(Calendar.DATE, 3);
        String dayText = MeteoTextUtil.getDayString(context, day) + " " + day.get(Calendar.DAY_OF_MONTH);
        tenDays.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap removes the ten-day root and shows the chosen day.
        assertNull(activity.findViewById(R.id.ten_days_root));
        assertEquals(dayText + ", Lausanne", activity.getTitle().toString());
    }

    @Test
    public void rowsFollowTheUnitsAndBackReturnsToTheDayView() throws Exception {
        OptionDao options = new OptionDao(context);
        options.saveTemperatureUnit(1);
        options.saveSpeedUnit(1);
        StreamActivity activity = start();
        TenDaysView tenDays = showTenDays(activity);
        DayForecast day = new ForecastDao(context).getForecasts().getDayForecast(0);
        // In each row child 2 holds "min / max" and child 4 the wind speed, both in unit 1.
        assertEquals(OptionDao.formatTemperature(day.getTemperatureMin(), 1) + " / "
                + OptionDao.formatTemperature(day.getTemperatureMax(), 1), text(tenDays.getChildAt(0), 2));
        assertEquals(OptionDao.formatSpeed(day.getWindSpeed(), 1), text(tenDays.getChildAt(0), 4));
        // Back must rebuild the day view and not finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.mainlayout));
        assertFalse(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsKeepDayNamesOnOneLineAndRainAsTheDayView() throws Exception {
        // The NATIVE graphics mode gives TextViews a real text layout, so the line and ellipsis
        // counts below are measured.
        TenDaysView tenDays = showTenDays(start());
        Calendar day = new ForecastDao(context).getForecasts().getStartCalendar();
        // The day advances with the row index, so row i is start day plus i.
        for (int i = 0; i < tenDays.getChildCount(); i++, day.add(Calendar.DATE, 1)) {
            TextView cell = (TextView) ((ViewGroup) tenDays.getChildAt(i)).getChildAt(0);
            assertEquals(1, cell.getLayout().getLineCount());
            assertEquals(0, cell.getLayout().getEllipsisCount(0));
            // The label is the first two letters of the day name, a dot and the day of the month:
            // a name starting "Mo" on the 8th gives "Mo. 8".
            assertEquals(MeteoTextUtil.getDayString(context, day).substring(0, 2) + ". " + day.get(Calendar.DAY_OF_MONTH), cell.getText().toString());
        }
        // Child 3 shows the rain with an " mm" suffix, as the day view does.
        assertEquals(new ForecastDao(context).getForecasts().getDayForecast(3).getRain() + " mm", text(tenDays.getChildAt(3), 3));
    }

    private StreamActivity start() throws Exception {
        acceptPrivacy();
        setLocation(46.52, 6.63);
        return startMain(StreamActivity.class, null);
    }

    private TenDaysView showTenDays(StreamActivity activity) {
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, context.getString(com.ixdalio.meteocommon.R.string.ten_days), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ten-day view is the first child of the root that showTenDays expects the click to
        // add.
        return (TenDaysView) ((ViewGroup) activity.findViewById(R.id.ten_days_root)).getChildAt(0);
    }

    private static String text(View row, int index) {
        return ((TextView) ((ViewGroup) row).getChildAt(index)).getText().toString();
    }
}
