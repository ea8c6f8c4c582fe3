/*
 * Drives the locations screen the way ActivityMain opens it: each test starts the local weather
 * server from StandIn, launches ActivityMain, and lets its first fetch finish. It then opens
 * ActivityLocations with the intent ActivityMain started for a result. Helpers build list rows
 * straight from the adapter, run the add dialog, and press delete while checking whether a
 * confirmation appears.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.StandIn;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The locations screen, opened from the main screen's location button. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocationsTest {
    ActivityMain main;
    /**
     * Kept so the locations screen's result can later be delivered back to main with the same
     * request.
     */
    Intent req;

    @Before
    public void setUp() throws Exception {
        // The server must be up before ActivityMain is built, because its first fetch runs during
        // setup.
        StandIn.start();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        StandIn.idle(1500);
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    ActivityLocations open() {
        main.findViewById(R.id.main_btn_location).performClick();
        // The intent ActivityMain started is reused, so ActivityLocations gets the same extras it
        // would in the app.
        req = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActivityLocations.class, req).setup().get();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.locations_list_view_locations);
    }

    static View row(Activity a, int pos) {
        // getView builds the row directly from the adapter, without laying out the ListView.
        return list(a).getAdapter().getView(pos, null, list(a));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types a name in the add dialog, presses Add and returns the dialog's message. */
    static String add(Activity a, String name) throws Exception {
        a.findViewById(R.id.locations_btn_add_loc).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.address)).setText(name);
        d.findViewById(R.id.button_yes).performClick();
        StandIn.idle(1500);
        // The message is read after the idle, so it reflects the request's outcome rather than the
        // moment of the click.
        return text(d.getWindow().getDecorView(), R.id.tv_message);
    }

    /** Presses a row's delete; when it asks, checks nothing is gone yet and says Yes. */
    static String delete(Activity a, int pos, boolean asks) {
        // Compared after the click: a different, showing dialog means the delete asked for
        // confirmation.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        int n = list(a).getAdapter().getCount();
        row(a, pos).findViewById(R.id.locations_item_btn_delete_loc).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(asks, d != before && d.isShowing());
        if (asks) {
            // Nothing may be removed until Yes is pressed.
            assertEquals(n, list(a).getAdapter().getCount());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsAddsChoosesAndDeletes() throws Exception {
        ActivityLocations a = open();
        assertEquals("London, GB", text(row(a, 0), R.id.locations_item_txt_address));
        add(a, "Paris");
        View paris = row(a, 1);
        assertEquals("Paris, FR", text(paris, R.id.locations_item_txt_address));
        assertEquals("14°C", text(paris, R.id.locations_item_txt_temp));
        // London is row 0 and still the current location, so deleting it asks but then refuses
        // with a toast.
        assertEquals("You can't delete selected location", delete(a, 0, true));
        assertEquals(2, list(a).getAdapter().getCount());

        paris.findViewById(R.id.locations_click_wrapper).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Hands the result to main as the system would when ActivityLocations finishes.
        shadowOf(main).receiveResult(req, Activity.RESULT_OK, null);
        assertEquals("Paris, FR", text(main.getWindow().getDecorView(), R.id.main_txt_location_name));
        // After choosing Paris, its id becomes the saved current id.
        assertEquals("2988507", ((GlobalVariable) main.getApplication()).getStringPref("s_key_cur_id", ""));

        a = open();
        // London is no longer current, so it can be deleted, and Paris moves up to row 0.
        assertEquals("Location deleted", delete(a, 0, true));
        assertEquals("Paris, FR", text(row(a, 0), R.id.locations_item_txt_address));
        // With one location left, the delete shows no dialog and only a toast.
        assertEquals("You must have at least one location", delete(a, 0, false));
        assertEquals(1, list(a).getAdapter().getCount());

        // With no active network, the location button shows a toast and starts nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.main_btn_location).performClick();
        assertEquals("Internet is offline, please turn it on", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void addDialogErrorsSaveNothing() throws Exception {
        ActivityLocations a = open();
        assertEquals("Please enter a city name", add(a, " "));
        assertEquals("City not found", add(a, "Atlantis"));
        // Nothing listens on port 1, so the add request fails and the dialog is expected to say
        // so.
        System.setProperty("weather.base.url", "http://127.0.0.1:1");
        assertEquals("Request failed, please try again", add(a, "Paris"));
        // None of the three errors may add a row.
        assertEquals(1, list(a).getAdapter().getCount());
    }
}
