/*
 * Checks JSONParser.makeHttpRequest against the weather URL built from the weather.base.url system
 * property, once by POST and once by GET, and checks that two failing calls give null.
 */
package com.telvotec.autumnclockweatherwidget.json;

import static org.junit.Assert.*;

import com.telvotec.autumnclockweatherwidget.StandIn;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import java.util.Collections;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSONParser sends its pairs by POST body or GET query, and gives null for a failed request. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {
    @Test public void answersOrNull() throws Exception {
        StandIn.start();
        JSONParser p = new JSONParser();
        String base = System.getProperty("weather.base.url") + "/data/2.5/weather";
        try {
            assertEquals("Paris", p.makeHttpRequest(base, "POST", Collections.<NameValuePair>singletonList(new BasicNameValuePair("id", "2988507"))).getString("name"));
            assertEquals("Berlin", p.makeHttpRequest(base, "GET", Collections.<NameValuePair>singletonList(new BasicNameValuePair("q", "Berlin"))).getString("name"));
            // The empty pair list sent to Constant's weather URL must yield null rather than an
            // exception.
            assertNull(p.makeHttpRequest(Constant.getURLweather("1"), "POST", Collections.<NameValuePair>emptyList()));
        } finally {
            StandIn.stop();
        }
        // This call runs after StandIn.stop with null pairs, and must still return null rather
        // than throw.
        assertNull(p.makeHttpRequest(base, "GET", null));
    }
}
