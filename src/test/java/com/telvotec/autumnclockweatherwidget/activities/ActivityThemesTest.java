/*
 * Drives the themes screen once per widget size, from the main screen's button through theme, font
 * and colour choice. After each choice it checks that the stored preferences match the expected
 * array and that the matching widget was redrawn. st is kept in the same order in which stored()
 * reads the preferences, so each assertArrayEquals compares all six values at once. redraw runs
 * the one queued update service by hand before the widget view is read.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import static android.graphics.PorterDuff.Mode.SRC_ATOP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.StandIn;
import com.telvotec.autumnclockweatherwidget.data.Utils;
import com.telvotec.autumnclockweatherwidget.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * HomeScreenShadow forwards updateAppWidget(provider, views) to the widget ids placed for that
 * provider, so the views the services push become visible through getViewFor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityThemesTest {
    Application app = RuntimeEnvironment.getApplication();
    AppWidgetManager awm = AppWidgetManager.getInstance(app);
    /**
     * Expected preferences in stored() order: small theme, font and colour, then large theme, font
     * and colour; the zeros and whites are the values expected before any choice is made.
     */
    int[] st = {0, 0, Color.WHITE, 0, 0, Color.WHITE};

    /** From the main screen's widget buttons, each size's theme, font and colour are stored, lit and pushed to that size's widget only. */
    @Test
    public void themesScreen() throws Exception {
        StandIn.start();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        StandIn.idle(1500);
        // Placing the widgets queues service starts, and the empty while loop after this discards
        // them, so redraw later sees only the starts the themes screen causes.
        int[] ids = {shadowOf(awm).createWidget(MyWidgetProviderSmall.class, R.layout.widget_small_layout),
                shadowOf(awm).createWidget(MyWidgetProviderLarge.class, R.layout.widget_large_layout)};
        while (shadowOf(app).getNextStartedService() != null) ;
        for (int s = 0; s < 2; s++) {
            boolean large = s == 1;
            main.findViewById(large ? R.id.main_btn_widget_large : R.id.main_btn_widget_small).performClick();
            ActivityThemes t = Robolectric.buildActivity(ActivityThemes.class, shadowOf(main).getNextStartedActivity()).setup().get();
            StandIn.idle(0);
            assertEquals(large ? FragmentLargeWidget.class : FragmentSmallWidget.class,
                    t.getSupportFragmentManager().findFragmentById(R.id.themes_fragment_panel).getClass());
            View w = shadowOf(awm).getViewFor(ids[s]);
            // Small picks theme item 2 and large picks item 3; the index goes straight into st
            // because redraw asserts it was stored.
            st[3 * s] = pick(t.findViewById(R.id.themes_list_view), 2 + s);
            redraw(w, large);
            // Drawable numbers run one above the index: small theme 2 draws w_s_3_bg and large
            // theme 3 draws w_4_bg.
            assertEquals(large ? R.drawable.w_4_bg : R.drawable.w_s_3_bg,
                    shadowOf(((ImageView) w.findViewById(R.id.lyt_w_bg_image)).getDrawable()).getCreatedFromResId());
            t.findViewById(R.id.themes_btn_font_type).performClick();
            StandIn.idle(0);
            st[3 * s + 1] = pick(t.findViewById(R.id.font_list_view), 4 + s);
            redraw(w, large);
            t.findViewById(R.id.themes_btn_font_color).performClick();
            StandIn.idle(0);
            // The hue strip is touched at 20% (small) or 60% (large) of its width and a quarter of
            // its height, then the brightness strip at its middle; the result must differ from the
            // white default.
            touch(t.findViewById(R.id.custom_font_colour_top), .2f + .4f * s, .25f);
            touch(t.findViewById(R.id.custom_font_colour_bottom), .5f, .5f);
            int c = ((ColorDrawable) t.findViewById(R.id.custom_font_colour_colour_view).getBackground()).getColor();
            assertNotEquals(Color.WHITE, c);
            t.findViewById(R.id.fragment_font_color_btn_set).performClick();
            st[3 * s + 2] = c;
            redraw(w, large);
            assertEquals(new PorterDuffColorFilter(c, SRC_ATOP), ((ImageView) w.findViewById(R.id.lay_w_btn_refresh)).getColorFilter());
            if (large) {
                t.findViewById(R.id.fragment_font_color_btn_reset).performClick();
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Reset only opens a confirmation, so until the positive button is pressed the
                // stored values stay as they were.
                assertArrayEquals(st, stored());
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                StandIn.idle(0);
                // Confirming resets only the large widget's colour to white; the small colour set
                // in the first pass is kept.
                st[5] = Color.WHITE;
                assertArrayEquals(st, stored());
                t.onBackPressed();
            } else {
                t.findViewById(R.id.themes_btn_back).performClick();
            }
            assertTrue(t.isFinishing());
        }
        StandIn.stop();
    }

    /**
     * Asserts item 0 is highlighted before the click, then that the highlight moved to p, and
     * returns p so the caller can record it.
     */
    int pick(GridView g, int p) throws Exception {
        assertEquals(0, lit(g));
        g.performItemClick(g.getChildAt(p), p, p);
        StandIn.idle(0);
        assertEquals(p, lit(g));
        return p;
    }

    /**
     * Returns the index of the first child whose background is a ColorDrawable of the selector
     * colour, or -1 when none is highlighted.
     */
    int lit(GridView g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            Drawable d = g.getChildAt(i).getBackground();
            if (d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == app.getColor(R.color.selector_background)) return i;
        }
        return -1;
    }

    void redraw(View w, boolean large) {
        Class<? extends Service> c = large ? UpdateTimeServiceLarge.class : UpdateTimeServiceSmall.class;
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // A second queued start would mean the choice also updated the other size's widget.
        assertNull(shadowOf(app).getNextStartedService());
        // Runs the service itself with start id 1, since Robolectric only records the start
        // request.
        Robolectric.buildService(c, i).create().startCommand(0, 1);
        assertArrayEquals(st, stored());
    }

    static void touch(View v, float fx, float fy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fx * v.getWidth(), fy * v.getHeight(), 0));
    }

    int[] stored() {
        return new int[]{Utils.getChosenSmallWidgetThemeId(app), Utils.getChosenSmallWidgetFontTypeId(app), Utils.getChosenSmallWidgetFontColor(app),
                Utils.getChosenLargeWidgetThemeId(app), Utils.getChosenLargeWidgetFontTypeId(app), Utils.getChosenLargeWidgetFontColor(app)};
    }
}
