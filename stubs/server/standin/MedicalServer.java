/*
 * Stand-in for the app's backend (not shipped with the app): a small HTTP server that answers
 * the endpoints the app calls, from its own state in memory, seeded from the files of stubs/seed/
 * (records by kind; files naming the same kind add to it). The files its replies name are served
 * from stubs/files/ under /medical/files/; so is the app's new package, "<app name>.apk", under
 * /medical/ (what the update offer downloads).
 * Run in-process by the tests and the start command, or on its own:
 *   mvn -q test-compile exec:java -Dexec.mainClass=standin.MedicalServer
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

public class MedicalServer {
	/** The port of the app's server_url string. */
	public static final int PORT = 18080;
	/** The mark of a reply whose token is unknown (the app's Util.MARK_LOGIN_INVALID). */
	public static final String LOGIN_INVALID = "2";

	/** One endpoint: the reply to a request. */
	public interface Endpoint {
		Map<String, Object> handle(Request request) throws Exception;
	}

	/** A request: its parameters, and the JSON of its "data" parameter. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public Map<String, Object> data = new HashMap<String, Object>();
		/** The raw body and its content type, for multipart uploads. */
		public byte[] body;
		public String contentType;
		/** The request's headers (an upload carries its login there: token). */
		public com.sun.net.httpserver.Headers headers;

		public String get(String key) {
			Object value = data.get(key);
			return value == null ? "" : value.toString();
		}
	}

	static final ObjectMapper JSON = new ObjectMapper();

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** Everything the server knows: lists of records by kind, as the seed file names them. */
	public final Map<String, List<Map<String, Object>>> state = new LinkedHashMap<String, List<Map<String, Object>>>();

	@SuppressWarnings("unchecked")
	public MedicalServer(int port) throws IOException {
		File[] seeds = new File("stubs/seed").listFiles();
		java.util.Arrays.sort(seeds);
		for (File file : seeds) {
			Map<String, Object> seed = JSON.readValue(file, Map.class);
			for (Map.Entry<String, Object> kind : seed.entrySet()) {
				records(kind.getKey()).addAll((List<Map<String, Object>>) kind.getValue());
			}
		}
		AccountApi.register(this);
		PersonalApi.register(this);
		VisitApi.register(this);
		CheckupApi.register(this);
		OrderApi.register(this);
		HealthApi.register(this);
		ConsultApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/medical/", this::serve);
	}

	public static void main(String[] args) throws IOException {
		new MedicalServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
		System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/medical/");
	}

	private static MedicalServer shared;

	/** The one server of this process, started on first use (the tests share it). */
	public static synchronized MedicalServer shared() throws IOException {
		if (shared == null) {
			shared = new MedicalServer(PORT).start();
		}
		return shared;
	}

	public MedicalServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The endpoint at path, for a test that answers in its place for a while. */
	public Endpoint endpoint(String path) {
		return endpoints.get(path);
	}

	/** The records of one kind; an empty list for a kind nobody has made yet. */
	public synchronized List<Map<String, Object>> records(String kind) {
		List<Map<String, Object>> list = state.get(kind);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			state.put(kind, list);
		}
		return list;
	}

	/** The first record of kind whose key holds value; null when there is none. */
	public synchronized Map<String, Object> find(String kind, String key, Object value) {
		return first(records(kind), key, value);
	}

	/** The first of rows whose key holds value; null when there is none. */
	public static Map<String, Object> first(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> row : rows) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The record's values of keys, in that order. */
	public static Map<String, Object> pick(Map<String, Object> record, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			out.put(key, record.get(key));
		}
		return out;
	}

	/** A whole number kept as a string; 0 when absent. */
	public static int number(Object value) {
		return value == null ? 0 : Integer.parseInt(String.valueOf(value));
	}

	/** True when the request leaves key out or names the record's value. */
	public static boolean matches(Map<String, Object> record, Request request, String key) {
		return request.get(key).isEmpty() || request.get(key).equals(String.valueOf(record.get(key)));
	}

	/** The user whose login the request's token is; null for an unknown token. */
	public Map<String, Object> user(Request request) {
		String token = request.get("token");
		return token.isEmpty() ? null : find("users", "token", token);
	}

	public String newToken(Map<String, Object> user) {
		String token = UUID.randomUUID().toString();
		user.put("token", token);
		return token;
	}

	public static Map<String, Object> reply(String mark, String message) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("mark", mark);
		result.put("message", message);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("result", result);
		// the app reads page on every reply to a list request, refusals included
		reply.put("page", new LinkedHashMap<String, Object>());
		return reply;
	}

	public static Map<String, Object> ok(String message, Map<String, Object> singleData) {
		Map<String, Object> reply = reply("0", message);
		reply.put("singleData", singleData);
		return reply;
	}

	public static Map<String, Object> list(String message, List<Map<String, Object>> rows) {
		Map<String, Object> reply = reply("0", message);
		reply.put("listData", rows);
		return reply;
	}

	/** Page page (from 1) of list, size rows a page, with the number of pages in page.size. */
	public static Map<String, Object> page(String message, List<Map<String, Object>> list, int page, int size) {
		int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
		Map<String, Object> reply = list(message, new ArrayList<Map<String, Object>>(list.subList(from, Math.min(list.size(), from + size))));
		Map<String, Object> pages = new LinkedHashMap<String, Object>();
		pages.put("size", (list.size() + size - 1) / size);
		reply.put("page", pages);
		return reply;
	}

	/** A reply that is not JSON: body sent as it is, with its content type (pictures). */
	public static Map<String, Object> raw(String contentType, byte[] body) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("contentType", contentType);
		reply.put("raw", body);
		return reply;
	}

	public static Map<String, Object> loginInvalid() {
		return reply(LOGIN_INVALID, "登录已失效，请重新登录");
	}

	@SuppressWarnings("unchecked")
	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/medical/".length());
			if (path.startsWith("files/") || path.endsWith(".apk")) {
				// the app's new package, "<app name>.apk", is in stubs/files/ too
				File file = path.startsWith("files/") ? new File("stubs", path) : new File("stubs/files", path);
				if (file.isFile()) {
					send(exchange, 200, "application/octet-stream", java.nio.file.Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
				return;
			}
			Request request = new Request();
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			request.body = readAll(exchange.getRequestBody());
			request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			request.headers = exchange.getRequestHeaders();
			if (request.contentType == null || !request.contentType.startsWith("multipart/")) {
				parseForm(new String(request.body, "UTF-8"), request.params);
			}
			if (request.params.containsKey("data")) {
				request.data = JSON.readValue(request.params.get("data"), Map.class);
			}
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes("UTF-8"));
				return;
			}
			Map<String, Object> reply;
			synchronized (this) {
				reply = endpoint.handle(request);
			}
			if (reply.get("raw") instanceof byte[]) {
				send(exchange, 200, (String) reply.get("contentType"), (byte[]) reply.get("raw"));
				return;
			}
			send(exchange, 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty() || !text.contains("=")) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
