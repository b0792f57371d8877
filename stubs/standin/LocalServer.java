// Stand-in for the app's servers, on this machine: the update server (files of a folder), the
// login server, the order server and the customer-service server (answers from service.json).
// The app's fixed URLs reach it through the JVM's proxy setting; no URL in the code changes.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalServer {
	private static final int PAGE_SIZE = 10;
	private final HttpServer server;
	private final File updateFolder;
	private final JsonObject data;

	private LocalServer(File updateFolder) throws IOException {
		this.updateFolder = updateFolder;
		data = new Gson().fromJson(new InputStreamReader(LocalServer.class.getResourceAsStream("service.json"),
				StandardCharsets.UTF_8), JsonObject.class);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on a free port and points the JVM's HTTP proxy at it. */
	public static LocalServer start(File updateFolder) throws IOException {
		LocalServer local = new LocalServer(updateFolder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(local.server.getAddress().getPort()));
		return local;
	}

	/** Stops the server; the proxy setting stays, so requests then fail on this machine. */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(exchange);
		if (path.endsWith("Login.php")) {
			JsonObject answer = status(!form.getOrDefault("token", "").isEmpty());
			answer.addProperty("ext", "checked");
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("getPayOrderId.php")) {
			boolean complete = !form.getOrDefault("money", "").isEmpty() && !form.getOrDefault("user_id", "").isEmpty();
			JsonObject answer = status(complete);
			if (complete) {
				JsonObject order = new JsonObject();
				order.addProperty("order_id", UUID.randomUUID().toString());
				answer.add("data", order);
			}
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("game_service_list.php")) {
			sendState(exchange, data.get("service"));
		} else if (path.endsWith("source_news_list.php") || path.endsWith("source_article_list.php")) {
			JsonArray all = data.getAsJsonArray(path.endsWith("source_news_list.php") ? "news" : "article");
			JsonArray page = new JsonArray();
			int from = (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
			for (int i = Math.max(0, from); i < Math.min(all.size(), from + PAGE_SIZE); i++)
				page.add(all.get(i));
			sendState(exchange, page);
		} else if (path.endsWith("source_card_list.php")) {
			sendState(exchange, data.get("card"));
		} else {
			// The update server: a file of the folder, found by the last part of the path.
			File file = new File(updateFolder, path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile())
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				send(exchange, 404, new byte[0]);
		}
	}

	private static JsonObject status(boolean ok) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", ok ? "ok" : "fail");
		return answer;
	}

	private static void sendState(HttpExchange exchange, com.google.gson.JsonElement body) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("state", 1);
		answer.add("data", body);
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head)
				out.write(body);
		}
	}

	/** The fields of the query and of a form body. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}
}
