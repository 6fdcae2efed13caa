/*
 * Stand-in for the app's backend servers, which can't be had here: the JSON API (203.0.113.10:8087)
 * and the image server (203.0.113.20:10090), served by one HTTP server on
 * 127.0.0.1. The app's fixed addresses reach it through the JVM's proxy setting (proxyTheApp).
 * It keeps its state in memory, starting from seed.json beside this file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class StandInServer {

	/** One API path: returns the reply's content, or throws Refusal for success:false. */
	public interface Endpoint {
		Object call(Request request) throws Exception;
	}

	/** A request the server turns down: success:false with this msg. */
	public static class Refusal extends Exception {
		public Refusal(String msg) {
			super(msg);
		}
	}

	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public JSONObject body;

		Request(String path) {
			this.path = path;
		}

		/** The query or form parameter, or the body's key for a JSON post; "" when absent. */
		public String param(String key) {
			if (params.containsKey(key)) {
				return params.get(key);
			}
			return body == null ? "" : body.optString(key, "");
		}

		public int intParam(String key, int fallback) {
			try {
				return Integer.parseInt(param(key));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	public final JSONObject seed;
	/** The API paths called so far, in order. */
	public final List<String> calls = new ArrayList<String>();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, byte[]> pages = new HashMap<String, byte[]>();
	private HttpServer http;

	public final Accounts accounts;
	public final Images images;
	public final Restaurants restaurants;
	public final Events events;
	public final Circles circles;
	public final Favourites favourites;
	public final Quizzes quizzes;
	public final People people;
	public final Reviews reviews;
	public final Mine mine;

	public StandInServer() throws Exception {
		InputStream in = StandInServer.class.getResourceAsStream("seed.json");
		seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		accounts = new Accounts(this);
		images = new Images(this);
		restaurants = new Restaurants(this);
		events = new Events(this);
		circles = new Circles(this);
		favourites = new Favourites(this);
		quizzes = new Quizzes(this);
		people = new People(this);
		reviews = new Reviews(this);
		mine = new Mine(this);
		on("/swagger/find/findIndexDataAddress", r -> seedList("cities"));
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The endpoint that answers the path now, e.g. to answer it again after a failure. */
	public Endpoint endpoint(String path) {
		return endpoints.get(path);
	}

	/** Serves bytes on GET at path, such as an uploaded image. */
	void serve(String path, byte[] data) {
		pages.put(path, data);
	}

	JSONArray seedList(String name) throws JSONException {
		return seed.getJSONArray(name);
	}

	/** One page of the list, 1-based, as the app's lists read it: {lastPage, items}. */
	static JSONObject page(List<JSONObject> list, Request r, String pageKey) throws JSONException {
		int size = r.intParam("pageSize", 10);
		int from = (r.intParam(pageKey, 1) - 1) * size;
		JSONArray items = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, list.size()); i++) {
			items.put(list.get(i));
		}
		return new JSONObject().put("lastPage", from + size >= list.size()).put("items", items);
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** Great-circle distance in kilometres, to one decimal place. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
	}

	/** Some screens URL-encode a value before sending it; this reads it as typed. */
	static String plain(String value) throws IOException {
		return value.contains("%") ? URLDecoder.decode(value, "UTF-8") : value;
	}

	/** Starts on a free port of 127.0.0.1 and returns that port. */
	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.start();
		return http.getAddress().getPort();
	}

	/** Points every plain-HTTP address the app names at this server. */
	public void proxyTheApp() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws Exception {
		URI uri = exchange.getRequestURI();
		byte[] raw = readAll(exchange.getRequestBody());
		if ("GET".equals(exchange.getRequestMethod()) && pages.containsKey(uri.getPath())) {
			reply(exchange, 200, "application/octet-stream", pages.get(uri.getPath()));
			return;
		}
		Endpoint endpoint = endpoints.get(uri.getPath());
		if (endpoint == null) {
			reply(exchange, 404, "text/plain", ("no such path " + uri.getPath()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		calls.add(uri.getPath());
		Request request = new Request(uri.getPath());
		parseQuery(uri.getRawQuery(), request.params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), request);
		} else if (type != null && type.startsWith("application/json")) {
			request.body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
		}
		JSONObject reply;
		try {
			Object content = endpoint.call(request);
			reply = content instanceof Upload ? ((Upload) content).json
					: new JSONObject().put("success", true).put("msg", "").put("content", content == null ? JSONObject.NULL : content);
		} catch (Refusal refusal) {
			reply = new JSONObject().put("success", false).put("msg", refusal.getMessage());
		}
		reply(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** An image server reply, which has its own envelope {success, url}. */
	static class Upload {
		final JSONObject json;

		Upload(JSONObject json) {
			this.json = json;
		}
	}

	private static void parseQuery(String query, Map<String, String> params) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] raw, String boundary, Request request) {
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String data = part.substring(headerEnd + 4, part.length() - 2);
			String name = between(headers, "name=\"");
			String fileName = between(headers, "filename=\"");
			if (fileName == null) {
				request.params.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				request.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
				request.fileNames.put(name, fileName);
			}
		}
	}

	private static String between(String text, String start) {
		int from = text.indexOf(start);
		return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
