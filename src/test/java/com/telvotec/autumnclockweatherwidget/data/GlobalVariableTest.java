/*
 * Checks GlobalVariable's temperature text in each unit, its mapping of icon codes and times to
 * drawables, and its store of saved locations keyed by id. The unit is read from the i_key_unit
 * preference, and both the GlobalVariable and Utils temperature methods must follow it.
 */
package com.telvotec.autumnclockweatherwidget.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.model.ItemLocation;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the main screen rests on: unit, icon and weekday mapping, and the saved locations. */
@RunWith(RobolectricTestRunner.class)
public class GlobalVariableTest {
    GlobalVariable g = (GlobalVariable) RuntimeEnvironment.getApplication();

    @Test public void temperatureInChosenUnit() {
        // Input is in kelvin: 284.15 less 273.15 gives 11°C, and 263.15 gives -10°C.
        assertEquals("11°C -10°C", g.getTemp(284.15) + " " + Utils.getTemp(263.15, g));
        g.setIntPref("i_key_unit", 1);
        // In °F, 11 × 9/5 + 32 = 51.8 shows as 52, so the value is not truncated; -10°C gives
        // 14°F.
        assertEquals("52°F 14°F", g.getTemp(284.15) + " " + Utils.getTemp(263.15, g));
    }

    @Test public void iconCodesAndWeekdaysMapToDrawables() {
        // Both cloud codes share w_cloud, and the unknown 99x falls back to w_clear.
        String[] codes = {"01d", "01n", "02d", "02n", "03d", "04n", "09d", "10n", "11d", "13n", "50d", "99x"};
        int[] icons = {R.drawable.w_clear_day, R.drawable.w_clear_night, R.drawable.w_fewcloud_day, R.drawable.w_fewcloud_night,
                R.drawable.w_cloud, R.drawable.w_cloud, R.drawable.w_shower, R.drawable.w_rain, R.drawable.w_thunderstorm,
                R.drawable.w_snow, R.drawable.w_mist, R.drawable.w_clear};
        ImageView v = new ImageView(g);
        for (int i = 0; i < codes.length; i++) {
            g.setDrawableIcon(codes[i], v);
            assertEquals(codes[i], icons[i], shadowOf(v.getDrawable()).getCreatedFromResId());
        }
        int[] days = {R.drawable.mon, R.drawable.tue, R.drawable.wed, R.drawable.thu, R.drawable.fri, R.drawable.sat, R.drawable.sun};
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 1, 23, 30);
        for (int day : days) {
            // getDay takes seconds, hence the division; the seven consecutive days must map to
            // Monday through Sunday in order.
            assertEquals(day, g.getDay(c.getTimeInMillis() / 1000));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Test public void locationsAreSavedReplacedAndDeleted() {
        g.saveLocation(loc("2643743", "London"));
        g.saveLocation(loc("2988507", "Paris"));
        // Saving an id that already exists replaces that entry, so the count stays at 2 and the
        // name becomes Londres.
        g.saveLocation(loc("2643743", "Londres"));
        assertEquals(2, g.getAllLocations().size());
        ItemLocation l = g.getLocation("2643743");
        assertEquals("Londres GB w f", l.getName() + " " + l.getCode() + " " + l.getJsonWeather() + " " + l.getJsonForecast());
        g.deleteLocation("2643743");
        assertNull(g.getLocation("2643743"));
        // After the delete, Paris is the only entry left.
        assertEquals("Paris", g.getAllLocations().get(0).getName());
    }

    static ItemLocation loc(String id, String name) {
        ItemLocation l = new ItemLocation();
        l.setId(id);
        l.setName(name);
        l.setCode("GB");
        l.setJsonWeather("w");
        l.setJsonForecast("f");
        return l;
    }
}
