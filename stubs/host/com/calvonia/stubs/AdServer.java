// Stand-in for the ad server: serves the files of stubs/ad-server (a campaign, a wall list, images)
// on 127.0.0.1:8765, plus whatever a test puts in; it counts the requests for each path.
package com.calvonia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AdServer {
	public static final String BASE = "http://127.0.0.1:8765";
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Map<String, Integer> hits = new HashMap<String, Integer>();
	private static HttpServer server;

	// starts the server once; later calls restore the shipped files and clear the counts
	public static synchronized void start() throws IOException {
		files.clear();
		hits.clear();
		for (File file : new File("stubs/ad-server").listFiles()) {
			files.put("/" + file.getName(), Files.readAllBytes(file.toPath()));
		}
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				synchronized (AdServer.class) {
					body = files.get(path);
					hits.put(path, hits(path) + 1);
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream os = exchange.getResponseBody();
				if (body != null) {
					os.write(body);
				}
				os.close();
			}
		});
		server.start();
	}

	public static synchronized void put(String path, String text) {
		files.put(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public static synchronized int hits(String path) {
		Integer count = hits.get(path);
		return count == null ? 0 : count;
	}
}
