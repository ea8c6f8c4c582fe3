/*
 * Checks ActivityMain against the local weather server from StandIn. The first launch fetches the
 * default city, shows it and saves it; a later offline launch shows the saved data; a swipe
 * refresh saves new data; and failed refreshes leave the data unchanged. shown() joins the visible
 * texts, so one string compares a whole screen, and StandIn.edit changes the server's data between
 * requests.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.StandIn;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;
import com.telvotec.autumnclockweatherwidget.data.Utils;
import java.lang.reflect.Field;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's first launch, later offline launch, swipe refresh and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the lookup uses DAY_OF_WEEK -
     * 1.
     */
    static final int[] DAYS = {R.drawable.sun, R.drawable.mon, R.drawable.tue, R.drawable.wed, R.drawable.thu, R.drawable.fri, R.drawable.sat};
    /**
     * LONDON is the start of London's line in the data file that edit() rewrites; SHOWN is the
     * thirteen texts read by shown(), joined by single spaces in the order of its ids.
     */
    static final String LONDON = "2643743|London|GB|284.15|", SHOWN = "London, GB 11°C BROKEN CLOUDS 1012 hpa 81 % 4 m/s "
            + "06:00 sunrise 18:00 sunset 12°C 11°C 13°C 10°C 14°C";
    GlobalVariable global;

    @Before public void setUp() throws Exception { StandIn.start(); global = (GlobalVariable) RuntimeEnvironment.getApplication(); }
    @After public void tearDown() { StandIn.stop(); }

    ActivityMain launch() throws Exception {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Two seconds of looper time so the launch's background fetch can finish and post its
        // results.
        StandIn.idle(2000);
        return a;
    }

    static String shown(ActivityMain a) {
        int[] ids = {R.id.main_txt_location_name, R.id.main_txt_temp, R.id.main_txt_description, R.id.main_txt_pressure_value,
                R.id.main_txt_humidity_value, R.id.main_txt_wind_value, R.id.main_txt_sunrise, R.id.main_txt_sunset,
                R.id.main_txt_temp_1, R.id.main_txt_temp_2, R.id.main_txt_temp_3, R.id.main_txt_temp_4, R.id.main_txt_temp_5};
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void refresh(ActivityMain a) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh directly
        // does what a finished swipe would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        StandIn.idle(2000);
    }

    @Test public void firstLaunchFetchesShowsAndSavesDefaultCity() throws Exception {
        ActivityMain a = launch();
        assertEquals(SHOWN, shown(a));
        int[] days = {R.id.main_img_small_1, R.id.main_img_small_2, R.id.main_img_small_3, R.id.main_img_small_4, R.id.main_img_small_5};
        Calendar c = Calendar.getInstance();
        for (int id : days) {
            // The five day icons start from today; Calendar.add rolls over month and year ends.
            assertEquals(DAYS[c.get(Calendar.DAY_OF_WEEK) - 1], shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals("2643743", global.getStringPref("s_key_cur_id", "null"));
        assertEquals("GB", global.getLocation("2643743").getCode());
        // These are the values the widgets read, saved by the same fetch.
        assertEquals("London broken clouds 11°C 04d", Utils.getCurrentLocationName(a) + " " + Utils.getCurrentWeatherDescription(a)
                + " " + Utils.getCurrentTemperature(a) + " " + Utils.getCurrentWeatherImageCode(a));
    }

    @Test public void laterLaunchOfflineShowsSavedLocation() throws Exception {
        // The first launch saves London; the second activity then starts with no network and no
        // server.
        launch().finish();
        offline();
        StandIn.stop();
        // Everything shown must come from the saved JSON, matching the online screen exactly.
        assertEquals(SHOWN, shown(Robolectric.buildActivity(ActivityMain.class).setup().get()));
        // Restarted so tearDown has a running server and data file to stop.
        StandIn.start();
    }

    @Test public void refreshShowsAndSavesNewData() throws Exception {
        ActivityMain a = launch();
        // Only the temperature in London's line changes, from 284.15 to 294.15, and the screen and
        // stored values are expected to move from 11°C to 21°C.
        StandIn.edit(LONDON, "2643743|London|GB|294.15|");
        refresh(a);
        assertEquals("21°C", ((TextView) a.findViewById(R.id.main_txt_temp)).getText().toString());
        assertEquals("21°C", Utils.getCurrentTemperature(a));
        assertTrue(global.getLocation("2643743").getJsonWeather().contains("294.15"));
    }

    @Test public void failedRefreshesSayWhyAndKeepData() throws Exception {
        ActivityMain a = launch();
        String json = global.getLocation("2643743").getJsonWeather();
        // With id 1 in the data file, the refresh is expected to fail with an update error.
        StandIn.edit(LONDON, "1|London|GB|294.15|");
        refresh(a);
        assertEquals("Update failed, please try again", ShadowToast.getTextOfLatestToast());
        // The id is put back, so the next refresh fails only because the device is offline.
        StandIn.edit("1|", "2643743|");
        offline();
        refresh(a);
        assertEquals("Update failed, internet is offline", ShadowToast.getTextOfLatestToast());
        // After both failures, the screen, the stored JSON and the widget temperature must still
        // hold the first launch's values.
        assertEquals(SHOWN, shown(a));
        assertEquals(json, global.getLocation("2643743").getJsonWeather());
        assertEquals("11°C", Utils.getCurrentTemperature(a));
    }

    @Test public void backAsksBeforeExit() throws Exception {
        ActivityMain a = launch();
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // No closes the dialog and keeps the activity; Yes finishes it.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandIn.idle(0);
        assertFalse(d.isShowing() || a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(0);
        assertTrue(a.isFinishing());
    }
}
