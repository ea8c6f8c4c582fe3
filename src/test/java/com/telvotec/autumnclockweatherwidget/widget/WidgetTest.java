/*
 * Places each widget size after storing its theme, font and colour choices, then takes it through
 * a failed refresh, a good refresh, a clock tick, a tap and a refresh with changed weather. check
 * creates the widget and runs the update service the provider starts. It keeps that service and
 * the widget view in fields, so refresh hands later start intents to the same service. Widget text
 * is drawn as bitmaps in ImageViews, which bmp reads back for size, pixel and identity checks.
 */
package com.telvotec.autumnclockweatherwidget.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.StandIn;
import com.telvotec.autumnclockweatherwidget.activities.ActivitySplash;
import com.telvotec.autumnclockweatherwidget.data.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Both home-screen widgets placed, drawn, ticked, tapped and refreshed against the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * v and s are set by check and used by bmp, res and refresh, so those helpers work only after
     * check has placed a widget.
     */
    View v;
    Service s;

    @Before public void up() throws Exception { StandIn.start(); }
    @After public void down() { StandIn.stop(); }

    Bitmap bmp(int id) { return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap(); }
    /**
     * Gives the resource id an image was loaded from, for drawables set from resources rather than
     * drawn.
     */
    int res(int id) { return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId(); }

    /** Taps refresh; the system then starts the clock service the provider asks for. */
    void refresh() throws Exception {
        v.findViewById(R.id.lay_w_btn_refresh).performClick();
        StandIn.idle(1500);
        Intent i = shadowOf(app).getNextStartedService();
        // A start request goes to the service already created, with start id 2, instead of
        // building a second one; with no request nothing is delivered.
        if (i != null) s.onStartCommand(i, 0, 2);
    }

    /** Places a widget of one size after that size's choices are set (theme 3, mono font, red) and checks it end to end. */
    void check(Class<? extends AppWidgetProvider> p, int layout, Class<? extends Service> sc, int bg, int overlay, int pic) throws Exception {
        AppWidgetManager m = AppWidgetManager.getInstance(app);
        int id = shadowOf(m).createWidget(p, layout);
        // Placing the widget queues the service start, and running it with start id 1 draws the
        // first view.
        s = Robolectric.buildService(sc, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        v = shadowOf(m).getViewFor(id);
        StandIn.edit("2643743|", "2643744|"); // the current city is unknown: a failed fetch leaves the widget as it was
        Bitmap loc = bmp(R.id.lay_w_txt_location_img);
        refresh();
        // The same bitmap object shows nothing was redrawn.
        assertSame(loc, bmp(R.id.lay_w_txt_location_img));
        StandIn.edit("2643744|", "2643743|");
        // With the edit undone, this refresh draws London, which the width check below confirms.
        refresh();
        loc = bmp(R.id.lay_w_txt_location_img);
        Bitmap temp = bmp(R.id.lay_w_txt_temp_img), desc = bmp(R.id.lay_w_txt_description_img), clock = bmp(R.id.lay_w_txt_clock_img);
        assertNotNull(bmp(R.id.lay_w_txt_date_img));
        assertNotNull(bmp(R.id.lay_w_txt_last_update_img));
        // Theme 3 picks the set of drawables numbered 4, and the weather icon is the small cloud.
        assertArrayEquals(new int[] {bg, overlay, pic, R.drawable.w_small_cloud}, new int[] {res(R.id.lyt_w_bg_image),
                res(R.id.lyt_w_bg_overlay), res(R.id.lyt_w_bottom_right_bg), res(R.id.lyt_w_weather_image)});
        Paint paint = new Paint();
        paint.setTextSize(75f);
        paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/font_5.ttf"));
        // The location bitmap is as wide as "London" measured at 75 px in fonts/font_5.ttf,
        // rounded to the nearest pixel, so font choice 4 maps to that file.
        assertEquals((int) (paint.measureText("London") + 0.5f), loc.getWidth());
        int[] px = new int[clock.getWidth() * clock.getHeight()];
        clock.getPixels(px, 0, clock.getWidth(), 0, 0, clock.getWidth(), clock.getHeight());
        // At least one pure red pixel shows that the chosen colour reached the clock text.
        assertTrue(Arrays.stream(px).anyMatch(c -> c == Color.RED));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StandIn.idle(0);
        // A time tick redraws the clock into a new bitmap.
        assertNotSame(clock, bmp(R.id.lay_w_txt_clock_img));

        v.performClick();
        // A click on the widget's root view opens the splash screen.
        assertEquals(ActivitySplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        StandIn.edit("London|GB|284.15|1012|81|4.6|04d|broken clouds", "Leeds|GB|300.15|1012|81|4.6|13d|snow");
        refresh();
        // sameAs compares pixels, so each text bitmap must look different once the new city and
        // weather are drawn, and the icon changes to snow.
        assertFalse(loc.sameAs(bmp(R.id.lay_w_txt_location_img)));
        assertFalse(temp.sameAs(bmp(R.id.lay_w_txt_temp_img)));
        assertFalse(desc.sameAs(bmp(R.id.lay_w_txt_description_img)));
        assertEquals(R.drawable.w_small_snow, res(R.id.lyt_w_weather_image));
    }

    @Test public void small() throws Exception {
        Utils.setChosenSmallWidgetThemeId(app, 3);
        Utils.setChosenSmallWidgetFontTypeId(app, 4);
        Utils.setChosenSmallWidgetFontColor(app, Color.RED);
        check(MyWidgetProviderSmall.class, R.layout.widget_small_layout, UpdateTimeServiceSmall.class,
                R.drawable.w_s_4_bg, R.drawable.w_s_4_bg_color, R.drawable.w_s_4_picture);
    }

    @Test public void large() throws Exception {
        Utils.setChosenLargeWidgetThemeId(app, 3);
        Utils.setChosenLargeWidgetFontTypeId(app, 4);
        Utils.setChosenLargeWidgetFontColor(app, Color.RED);
        check(MyWidgetProviderLarge.class, R.layout.widget_large_layout, UpdateTimeServiceLarge.class,
                R.drawable.w_4_bg, R.drawable.w_4_bg_color, R.drawable.w_4_picture);
    }
}
