/*
 * Stand-in for the app's HTTP API servers (every *.example host and graph.qq.com, which stubs/hosts points
 * at this machine). One server listens on port 80 and, with the self-signed certificate in
 * stubs/server/stand-in.jks, on 443. Replies are built from the data set in stubs/data and from what
 * earlier requests stored (standin.data.Store); each area of the app adds its paths in an Api class.
 */
package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.data.Store;

public class HttpStandIn {

	/** Every area's paths; an area adds its own Api class here. */
	private static List<Api> apis() {
		return Arrays.<Api>asList(
				new AccountApi(),
				new PortalApi(),
				new ActivityApi(),
				new RankApi(),
				new BillingApi(),
				new RoomApi(),
				new UploadApi(),
				new ImApi(),
				new QqApi());
	}

	public interface Api {
		void register(HttpStandIn server);
	}

	/** Answers one path; the returned value is the reply's "content" (or a {@link Raw} reply as it is). */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** A refusal: the reply carries this state (non-zero) and message, as the real server's would. */
	public static class Fail extends Exception {
		public final int state;

		public Fail(int state, String message) {
			super(message);
			this.state = state;
		}
	}

	/** A reply sent as it is, outside the {"state","message","content"} envelope. */
	public static class Raw {
		public final String body;
		public final byte[] bytes;
		public final String contentType;

		public Raw(String body, String contentType) {
			this.body = body;
			this.bytes = body.getBytes(StandardCharsets.UTF_8);
			this.contentType = contentType;
		}

		/** A binary reply (an archive, a picture). */
		public Raw(byte[] bytes, String contentType) {
			this.body = null;
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	/** One request: host, path, headers, and the query and form parameters merged. */
	public static class Call {
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Call(String host, String path, Map<String, String> params, Map<String, List<String>> headers, byte[] body) {
			this.host = host;
			this.path = path;
			this.params = params;
			this.headers = headers;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String def) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? def : value;
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(param(name, String.valueOf(def)).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public long longParam(String name, long def) {
			try {
				return Long.parseLong(param(name, String.valueOf(def)).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}
	}

	private static HttpStandIn sInstance;
	private final Map<String, Handler> mRoutes = new HashMap<String, Handler>();
	private final List<String> mLog = new ArrayList<String>();
	private HttpServer mHttp;
	private HttpsServer mHttps;

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized HttpStandIn start() throws Exception {
		if (sInstance == null) {
			HttpStandIn server = new HttpStandIn();
			for (Api api : apis()) {
				api.register(server);
			}
			server.listen(Integer.getInteger("standin.http.port", 80), Integer.getInteger("standin.https.port", 443));
			sInstance = server;
		}
		return sInstance;
	}

	/** Registers a path for every host; "host/path" registers it for one host only. */
	public void route(String path, Handler handler) {
		mRoutes.put(path, handler);
	}

	/** The requests answered so far, as "METHOD host/path?params", with " https" after one that came over TLS. */
	public List<String> log() {
		synchronized (mLog) {
			return new ArrayList<String>(mLog);
		}
	}

	private void listen(int httpPort, int httpsPort) throws Exception {
		mHttp = HttpServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), httpPort), 50);
		mHttp.createContext("/", this::serve);
		mHttp.setExecutor(Executors.newCachedThreadPool());
		mHttp.start();

		String dir = System.getProperty("stubs.dir", "stubs");
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(dir + "/server/stand-in.jks")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		mHttps = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), httpsPort), 50);
		mHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mHttps.createContext("/", this::serve);
		mHttps.setExecutor(Executors.newCachedThreadPool());
		mHttps.start();
	}

	private void serve(HttpExchange exchange) {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseQuery(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8), params);
			}
			synchronized (mLog) {
				mLog.add(exchange.getRequestMethod() + " " + host + path + "?" + params
						+ (exchange instanceof HttpsExchange ? " https" : ""));
			}
			Handler handler = mRoutes.get(host + path);
			if (handler == null) {
				handler = mRoutes.get(path);
			}
			if (handler == null) {
				send(exchange, 404, "text/plain", "no such path: " + host + path);
				return;
			}
			Call call = new Call(host, path, params, exchange.getRequestHeaders(), body);
			JSONObject reply = new JSONObject();
			try {
				Object content;
				synchronized (Store.get()) {
					content = handler.handle(call);
				}
				if (content instanceof Raw) {
					send(exchange, 200, ((Raw) content).contentType, ((Raw) content).bytes);
					return;
				}
				reply.put("state", 0);
				reply.put("message", "");
				reply.put("content", content == null ? new JSONObject() : content);
			} catch (Fail fail) {
				reply.put("state", fail.state);
				reply.put("message", fail.getMessage());
			}
			send(exchange, 200, "application/json; charset=utf-8", reply.toString());
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(exchange, 500, "text/plain", String.valueOf(t));
			} catch (Exception ignored) {
				// the client has gone
			}
		}
	}

	private static void parseQuery(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws Exception {
		send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
