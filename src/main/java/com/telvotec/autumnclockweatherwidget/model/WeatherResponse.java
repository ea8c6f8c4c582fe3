package com.telvotec.autumnclockweatherwidget.model;

import java.util.List;

/**
 * Gson model of the current weather answer (/data/2.5/weather), the fields the app reads.
 */
public class WeatherResponse {
    /**
     * Primitive, so a missing id reads as 0.
     */
    public long id;
    public String name;
    /**
     * A Long, so a missing dt stays null.
     */
    public Long dt;
    public Sys sys;
    public Main main;
    public Wind wind;
    public List<Weather> weather;

    public static class Sys {
        public String country;
        public long sunrise, sunset;
    }

    public static class Main {
        public double temp, pressure, humidity;
    }

    public static class Wind {
        public double speed;
    }

    public static class Weather {
        public String main, description, icon;
    }
}
