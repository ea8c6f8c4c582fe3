package com.telvotec.autumnclockweatherwidget.model;

import java.util.List;

/**
 * Gson model of the daily forecast answer (/data/2.5/forecast/daily), the fields the app reads.
 */
public class ForecastResponse {
    /**
     * Gson leaves fields missing from the answer null.
     */
    public List<Item> list;

    public static class Item {
        public Long dt;
        public Temp temp;
        public List<WeatherResponse.Weather> weather;
    }

    public static class Temp {
        public double day;
    }
}
