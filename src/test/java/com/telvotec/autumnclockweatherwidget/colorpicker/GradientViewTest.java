/*
 * Checks the colour picker's two linked GradientViews by touching them at set points and reading
 * the colour the bottom view reports to its listener.
 */
package com.telvotec.autumnclockweatherwidget.colorpicker;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GradientViewTest {
    int got;

    /** Top: x is hue, y runs saturation 1..0 and drives the bottom; bottom: x is brightness, reported; setColor places both. */
    @Test
    public void touchToColour() {
        GradientView top = new GradientView(RuntimeEnvironment.getApplication()), bottom = new GradientView(RuntimeEnvironment.getApplication());
        top.layout(0, 0, 360, 100);
        bottom.layout(0, 0, 100, 10);
        top.setBrightnessGradientView(bottom);
        bottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            public void onColorChanged(GradientView v, int c) { got = c; }
        });
        top.setColor(0xFF0000FF);
        assertEquals(0xFF0000FF, got);
        touch(bottom, 50, 5);
        assertEquals(0xFF000080, got);
        touch(top, 120, 25);
        // With a 360-pixel-wide top, x 120 is hue 120 and y 25 of 100 gives saturation 0.75;
        // brightness 0.5 from the earlier touch then gives 0x20 red and blue and 0x80 green.
        assertEquals(0xFF208020, got);
        touch(top, 900, -5);
        // Out-of-range x and y end at hue 360 and saturation 1, giving red at brightness 0.5.
        assertEquals(0xFF800000, got);
    }

    static void touch(GradientView v, float x, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
