/*
 * Stand-in for the app's backend (not shipped with the app): a small HTTP server that answers
 * the endpoints the app calls, from its own state in memory, seeded from stubs/seed.json.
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
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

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
		Map<String, Object> seed = JSON.readValue(new File("stubs/seed.json"), Map.class);
		for (Map.Entry<String, Object> kind : seed.entrySet()) {
			state.put(kind.getKey(), (List<Map<String, Object>>) kind.getValue());
		}
		AccountApi.register(this);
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
		for (Map<String, Object> record : records(kind)) {
			if (String.valueOf(record.get(key)).equals(String.valueOf(value))) {
				return record;
			}
		}
		return null;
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
		return reply;
	}

	public static Map<String, Object> ok(String message, Map<String, Object> singleData) {
		Map<String, Object> reply = reply("0", message);
		reply.put("singleData", singleData);
		return reply;
	}

	public static Map<String, Object> loginInvalid() {
		return reply(LOGIN_INVALID, "登录已失效，请重新登录");
	}

	@SuppressWarnings("unchecked")
	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/medical/".length());
			Request request = new Request();
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			byte[] body = readAll(exchange.getRequestBody());
			parseForm(new String(body, "UTF-8"), request.params);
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
