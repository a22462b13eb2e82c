/*
 * Serves GetProperties from stubs/products/ID.json under the working directory, or 404 with "{}",
 * and stores a SaveProductInCart body only when its productID has such a file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the studio's server. Products are the files stubs/products/ID.json; each cart
 * line saved is kept in memory and printed, one JSON line each.
 * Run: java stubs/StudioServer.java [port]
 */
public class StudioServer {

	public static final List<String> sCartLines = Collections.synchronizedList(new ArrayList<String>());
	private static final Pattern PRODUCT_ID = Pattern.compile("\"productID\":\"?(\\d+)");

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/GetProperties", exchange -> {
			Path product = product(exchange.getRequestURI().getQuery().replace("productID=", ""));
			if (Files.exists(product)) {
				answer(exchange, 200, new String(Files.readAllBytes(product), StandardCharsets.UTF_8));
			} else {
				answer(exchange, 404, "{}");
			}
		});
		server.createContext("/SaveProductInCart", exchange -> {
			String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher matcher = PRODUCT_ID.matcher(line);
			boolean success = matcher.find() && Files.exists(product(matcher.group(1)));
			if (success) {
				sCartLines.add(line);
				System.out.println(line);
			}
			answer(exchange, 200, "{\"success\":" + success + "}");
		});
		server.start();
		return server;
	}

	private static Path product(String id) {
		return Paths.get("stubs", "products", Long.parseLong(id) + ".json");
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
