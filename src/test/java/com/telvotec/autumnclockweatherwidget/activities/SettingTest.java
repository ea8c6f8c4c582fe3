/*
 * Walks the settings screen opened from the main screen: the unit dialog, the about and licences
 * dialogs, the rate and more-apps links and the back button. It then reopens the main screen to
 * see the saved unit in use. StandIn is stopped in finally, so a failed assertion still stops it.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.StandIn;
import com.telvotec.autumnclockweatherwidget.data.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The settings screen, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Test
    public void unitAboutLicencesLinksAndBack() throws Exception {
        StandIn.start();
        try {
            Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            TextView t = (TextView) main.findViewById(R.id.main_txt_temp);
            // Waits up to 100 rounds of StandIn.idle(100) for the temperature to show in °C, the
            // unit expected before any change.
            for (int i = 0; i < 100 && !t.getText().toString().endsWith("°C"); i++) StandIn.idle(100);
            main.findViewById(R.id.main_btn_settings).performClick();
            Activity s = Robolectric.buildActivity(ActivitySetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
            GlobalVariable g = (GlobalVariable) s.getApplication();

            s.findViewById(R.id.settings_btn_degrees).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Item 0 checked means the stored unit starts at 0; clicking item 1 both closes the
            // dialog and stores 1 under i_key_unit.
            assertEquals(0, d.getListView().getCheckedItemPosition());
            shadowOf(d).clickOnItem(1);
            assertFalse(d.isShowing());
            assertEquals(1, g.getIntPref("i_key_unit", 0));
            s.findViewById(R.id.settings_btn_degrees).performClick();
            d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(1, d.getListView().getCheckedItemPosition());
            // Cancelling the reopened dialog must leave the stored unit at 1.
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            StandIn.idle(0);
            assertFalse(d.isShowing());
            assertEquals(1, g.getIntPref("i_key_unit", 0));

            s.findViewById(R.id.settings_btn_about).performClick();
            Dialog about = ShadowDialog.getLatestDialog();
            about.findViewById(R.id.button_ok).performClick();
            assertFalse(about.isShowing());

            s.findViewById(R.id.settings_btn_licences).performClick();
            WebView w = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(w).getLastLoadedUrl());
            // Opening the asset proves that the file the WebView points at is packaged, since open
            // throws if it is missing.
            s.getAssets().open("open_source_licenses.html").close();

            // Each pair holds a button id and the string that the started ACTION_VIEW intent must
            // carry as its data.
            for (int[] b : new int[][] {{R.id.settings_btn_rate, R.string.rate_link}, {R.id.settings_btn_more_apps, R.string.more_apps_link}}) {
                s.findViewById(b[0]).performClick();
                Intent v = shadowOf(s).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, v.getAction());
                assertEquals(s.getString(b[1]), v.getDataString());
            }
            s.findViewById(R.id.settings_btn_back).performClick();
            assertTrue(s.isFinishing());

            Activity again = Robolectric.buildActivity(ActivityMain.class).setup().get();
            // A fresh main screen reads the unit set above, so the temperature now ends in °F.
            assertTrue(((TextView) again.findViewById(R.id.main_txt_temp)).getText().toString().endsWith("°F"));
        } finally {
            StandIn.stop();
        }
    }
}
