package com.telvotec.autumnclockweatherwidget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import weather.WeatherServer;

/** Test support: the weather stand-in over a copy of its data file, and a wait that lets background work land. */
public final class StandIn {
    /**
     * A fresh temp copy per start, so edits never touch the checked-in file.
     */
    public static File data;
    private static WeatherServer server;

    /** Starts the stand-in on a free port and points the app's weather.base.url setting at it. */
    public static void start() throws Exception {
        // Copied on every start, so one test's edits don't reach the next.
        data = File.createTempFile("cities", ".txt");
        Files.copy(new File("stubs/weather/cities.txt").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new WeatherServer(data);
        System.setProperty("weather.base.url", "http://127.0.0.1:" + server.start());
    }

    public static void stop() {
        server.stop();
        data.delete();
    }

    /** Replaces text in the stand-in's data file; the next request sees it. */
    public static void edit(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Replaces every occurrence; text that isn't found leaves the file as it was.
        Files.write(data.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper for about the given time, so that AsyncTasks, threads and posts finish. */
    public static void idle(long millis) throws InterruptedException {
        // Steps of 50 ms, e.g. 1500 gives 30 rounds and a last idle; 0 gives only the last idle.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
