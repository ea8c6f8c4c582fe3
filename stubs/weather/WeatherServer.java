/*
 * Parses query and body parameters, looks up one line of the pipe-separated city file, and formats
 * it as current-weather or daily-forecast JSON on a local port from start() until stop().
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the public OpenWeatherMap 2.5 service (not the real one): a small local HTTP server
 * that answers /data/2.5/weather (by id or q) and /data/2.5/forecast/daily (id, cnt) from a
 * plain-text city file, which it reads again on each request.
 */
public class WeatherServer {
	private final File dataFile;
	private HttpServer server;

	public WeatherServer(File dataFile) {
		this.dataFile = dataFile;
	}

	/** Binds 127.0.0.1 on a free port and returns that port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data/2.5/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String path = exchange.getRequestURI().getPath();
		// The appid and units parameters are never read, unlike OpenWeatherMap, which rejects
		// requests without a valid appid and converts temperatures per units.
		String[] city = find(params.get("id"), params.get("q"));
		String body;
		int code = 200;
		if (city == null || !(path.equals("/data/2.5/weather") || path.equals("/data/2.5/forecast/daily"))) {
			code = 404;
			body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
		} else if (path.equals("/data/2.5/weather")) {
			body = weather(city);
		} else {
			body = forecast(city, params.get("cnt"));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parse(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
			}
		}
	}

	/** The file's line for this id or (case-insensitive) name, split into fields; null when absent. */
	private String[] find(String id, String name) throws IOException {
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			if ((id != null && f[0].trim().equals(id)) || (name != null && f[1].trim().equalsIgnoreCase(name))) {
				return f;
			}
		}
		return null;
	}

	private String weather(String[] f) {
		LocalDate today = LocalDate.now();
		// Sunrise and sunset are fixed at 06:00 and 18:00 host time, not computed for the city.
		return String.format(Locale.ROOT, "{\"weather\":[%s],\"main\":{\"temp\":%s,\"pressure\":%s,"
				+ "\"humidity\":%s},\"wind\":{\"speed\":%s},\"dt\":%d,\"sys\":{\"country\":%s,\"sunrise\":%d,"
				+ "\"sunset\":%d},\"id\":%s,\"name\":%s,\"cod\":200}",
				condition(f[7], f[8]), f[3].trim(), f[4].trim(), f[5].trim(), f[6].trim(),
				System.currentTimeMillis() / 1000, quote(f[2]), at(today, 6), at(today, 18), f[0].trim(), quote(f[1]));
	}

	private String forecast(String[] f, String cnt) {
		int n = Math.min(cnt == null ? 5 : Integer.parseInt(cnt), f.length - 9);
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < n; i++) {
			String[] day = f[9 + i].trim().split("\\s+");
			list.append(i > 0 ? "," : "").append(String.format(Locale.ROOT, "{\"dt\":%d,\"temp\":{\"day\":%s},\"weather\":[%s]}",
					at(LocalDate.now().plusDays(i), 12), day[0], condition(day[1], null)));
		}
		return String.format(Locale.ROOT, "{\"cod\":\"200\",\"city\":{\"id\":%s,\"name\":%s,\"country\":%s},\"cnt\":%d,\"list\":[%s]}",
				f[0].trim(), quote(f[1]), quote(f[2]), n, list);
	}

	/** One weather[] entry; main comes from the icon code, the description defaults to it. */
	private static String condition(String icon, String description) {
		String[] mains = {"Clear", "Clouds", "Clouds", "Clouds", "", "", "", "", "Drizzle", "Rain", "Thunderstorm", "", "Snow"};
		icon = icon.trim();
		int n = Integer.parseInt(icon.substring(0, 2));
		String main = n == 50 ? "Mist" : n >= 1 && n <= mains.length ? mains[n - 1] : "";
		return String.format("{\"main\":%s,\"description\":%s,\"icon\":%s}", quote(main),
				quote(description == null ? main.toLowerCase(Locale.ROOT) : description), quote(icon));
	}

	private static long at(LocalDate day, int hour) {
		return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String quote(String s) {
		return "\"" + s.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
