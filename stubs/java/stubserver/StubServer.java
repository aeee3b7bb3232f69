// Stub of the app's servers, on this machine's loopback only (127.0.0.1, ports 80 and 443); the
// app's host names reach it through the JVM's hosts file (stubs/hosts). It answers the questions
// API and its images from stubs/data, the link shortener, the challenge links, retos.php and
// recogeDatos.php, and logs every request it receives.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	public static final File DATA = new File(System.getProperty("stub.dir", "stubs"), "data");
	/** Every request received, as path?query with the query decoded. */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** The config reply and the server's questions; a test may replace either. */
	public static String config;
	public static String preguntas;

	private static final Map<String, String[]> retos = new HashMap<String, String[]>();
	private static HttpServer http;
	private static HttpsServer https;

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		reset();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", HANDLER);
		http.start();
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", HANDLER);
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	/** Back to the data files, with no requests logged and no codes handed out. */
	public static void reset() throws IOException {
		config = read(new File(DATA, "config.json"));
		preguntas = read(new File(DATA, "preguntas.json"));
		log.clear();
		synchronized (retos) {
			retos.clear();
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getQuery() != null) {
			for (String par : uri.getQuery().split("&")) {
				int eq = par.indexOf('=');
				q.put(eq < 0 ? par : par.substring(0, eq), eq < 0 ? "" : par.substring(eq + 1));
			}
		}
		return q;
	}

	private static final HttpHandler HANDLER = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			log.add(path + "?" + uri.getQuery());
			Map<String, String> q = query(uri);
			try {
				if (path.equals("/api/jsonPreguntas.php")) {
					send(ex, 200, "application/json", q.containsKey("global") ? config
							: preguntasDesde(Integer.parseInt(q.get("version_preguntas_movil"))));
				} else if (path.startsWith("/api/img/")) {
					File img = new File(DATA, "img/" + new File(path).getName());
					if (img.isFile()) {
						send(ex, 200, "image/png", Files.readAllBytes(img.toPath()));
					} else {
						send(ex, 404, "text/plain", "not found");
					}
				} else if (path.equals("/vic/shorter.php")) {
					String code;
					synchronized (retos) {
						code = Integer.toString(1000 + retos.size(), 36);
						retos.put(code, new String[] { q.get("p"), q.get("rId") });
					}
					send(ex, 200, "application/json", new JSONObject().put("respuesta", code).toString());
				} else if (path.startsWith("/reto/")) {
					String[] reto;
					synchronized (retos) {
						reto = retos.get(path.substring("/reto/".length()));
					}
					if (reto == null) {
						send(ex, 404, "text/plain", "not found");
					} else {
						// Sends the browser on to the app link, which the app's manifest routes to RetoActivity.
						ex.getResponseHeaders().set("Location", "quizdeportes://reto?p=" + URLEncoder.encode(reto[0], "UTF-8")
								+ "&rId=" + URLEncoder.encode(reto[1], "UTF-8"));
						send(ex, 302, "text/plain", "");
					}
				} else if (path.equals("/retos.php") || path.equals("/auto/recogeDatos.php")) {
					send(ex, 200, "text/plain", "OK");
				} else {
					send(ex, 404, "text/plain", "not found");
				}
			} catch (Exception e) {
				send(ex, 500, "text/plain", e.toString());
			}
		}
	};

	/** The questions whose version is newer than the app's. */
	private static String preguntasDesde(int version) throws Exception {
		JSONArray todas = new JSONObject(preguntas).getJSONArray("preguntas");
		JSONArray nuevas = new JSONArray();
		for (int i = 0; i < todas.length(); i++) {
			if (todas.getJSONObject(i).getInt("version_preguntas") > version) {
				nuevas.put(todas.getJSONObject(i));
			}
		}
		return new JSONObject().put("preguntas", nuevas).toString();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
