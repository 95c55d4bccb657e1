package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the maker's message server: a small local HTTP server that serves the files of
 * one folder by name, read on each request: news.xml (the news list) and version.txt (the latest
 * version, then its download address). Other names get 404.
 * Run: java stubs/server/MessageServer.java stubs/server [port], port 8642 by default.
 */
public final class MessageServer {
	/**
	 * Starts serving folder on port; stop it with stop(0).
	 */
	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Only the last name of the path counts, so nothing outside folder is served.
				File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
		start(new File(args[0]), port);
		System.out.println("Serving " + args[0] + " on http://localhost:" + port + "/");
	}
}
