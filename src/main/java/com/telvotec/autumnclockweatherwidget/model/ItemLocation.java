package com.telvotec.autumnclockweatherwidget.model;

/**
 * A saved location: its city id, name, country code and the last weather and forecast JSON.
 */
public class ItemLocation {
    /**
     * id is the numeric city id kept as text; the two JSON fields hold whole answers as received.
     */
    private String id, name, code, jsonWeather, jsonForecast;

    /**
     * Plain bean; nothing is checked or copied.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getJsonWeather() { return jsonWeather; }
    public void setJsonWeather(String jsonWeather) { this.jsonWeather = jsonWeather; }
    public String getJsonForecast() { return jsonForecast; }
    public void setJsonForecast(String jsonForecast) { this.jsonForecast = jsonForecast; }
}
