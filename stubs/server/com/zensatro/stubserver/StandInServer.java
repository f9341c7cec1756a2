package com.zensatro.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the game's own server, which cannot be had: it answers the app's calls to
 * http://<host>/ZensaTro/mobile/<call> (JSON bodies, see GameStore) on 127.0.0.1:80, and over https on
 * 127.0.0.1:443 with the self-signed certificate in stubs/server-keystore.p12. stubs/hosts maps every host
 * name the app names to 127.0.0.1. Any other GET answers a small plain PNG, so the app's pictures load.
 * Run from the project root: the key store path is relative to it.
 */
public class StandInServer {

	static final String API = "/ZensaTro/mobile/";
	static final String KEYSTORE = "stubs/server-keystore.p12";
	static final char[] PASSWORD = "changeit".toCharArray();

	private static StandInServer running;
	private volatile GameStore store = new GameStore();
	/** While set, every call is answered 503 with an empty body, as by a server that is down. */
	public volatile boolean down;

	/** Starts the server the first time it is called in a JVM; later calls return the same one. */
	public static synchronized StandInServer startOnce() throws Exception {
		if (running == null) {
			StandInServer server = new StandInServer();
			// Listens where the hosts file (jdk.net.hosts.file) sends the app: 127.0.0.1 in stubs/hosts.
			InetAddress loopback = InetAddress.getByName("games.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			for (HttpServer each : new HttpServer[] { http, https }) {
				each.createContext("/", server::handle);
				each.setExecutor(Executors.newCachedThreadPool());
				each.start();
			}
			running = server;
		}
		return running;
	}

	/** Forgets every player and game, as a freshly started server. */
	public void reset() {
		store = new GameStore();
		down = false;
	}

	public static void main(String[] args) throws Exception {
		startOnce();
		System.out.println("Stand-in game server: http://127.0.0.1:80" + API + " and https://127.0.0.1:443" + API);
	}

	private static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		factory.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			if (down) {
				send(exchange, 503, "text/plain", new byte[0]);
				return;
			}
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean get = exchange.getRequestMethod().equals("GET");
			int code = 200;
			JSONObject answer;
			try {
				answer = path.startsWith(API)
						? store.answer(path.substring(API.length()), new JSONObject(body.isBlank() ? "{}" : body))
						: null;
			} catch (JSONException e) {
				answer = error("Bad request: " + e.getMessage());
				code = 400;
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer = error("The stand-in server failed: " + e);
				code = 500;
			}
			if (answer == null && get) {
				send(exchange, 200, "image/png", png(path));
				return;
			}
			if (answer == null) {
				answer = error("No such call: " + path);
				code = 404;
			}
			send(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("errorCode", "1").put("errorMessage", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	/** A 48 by 48 PNG of one colour, taken from the path so that different pictures differ. */
	static byte[] png(String path) throws IOException {
		int size = 48, rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
		byte[] rows = new byte[size * (1 + size * 3)];
		for (int i = 0; i < rows.length; i++) {
			int column = i % (1 + size * 3);
			// each row starts with filter type 0, then red, green and blue of each pixel
			rows[i] = column == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((column - 1) % 3)));
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
			deflater.write(rows);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", packed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		png.writeBytes(name);
		png.writeBytes(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
