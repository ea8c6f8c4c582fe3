package com.telvotec.autumnclockweatherwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import weather.WeatherServer;

/**
 * Starts the app in its host, Robolectric: the weather stand-in on a free local port, then the manifest's launcher
 * activity through its lifecycle and timers, and writes the window to target/launch.png.
 * Run alone: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        WeatherServer server = new WeatherServer(new File("stubs/weather/cities.txt"));
        // start returns the port; the app reads its weather URL from this property.
        System.setProperty("weather.base.url", "http://127.0.0.1:" + server.start());
        // Uses the manifest's launcher activity rather than naming a class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // About 7 s of real time, idling the main looper every 100 ms so splash timers and
        // background fetches land.
        for (int i = 0; i < 70; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        // The PNG takes the decor view's size as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Opening the file fails unless the target directory exists.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
