package cn.org.bjca.anysign.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the handwriting-recognition server that BJCAAnySignOCRObj posts to (the real server
 * can't be had here). A plain JDK HTTP server on 127.0.0.1, started by the tests and the example,
 * that answers each request from the request itself:
 * <ul>
 * <li>strokes with at least one pen point (x >= 0): errCode "0", and as candidates the request's
 * hwrInfo.text (Base64 of UTF-8, as setOCRCapture sends it) as a whole, then each of its
 * characters; each candidate is written as its UTF-16 codes followed by "0", as the client reads
 * them. An empty text gives "10100" (empty result);</li>
 * <li>no pen point in the strokes: "10002" (incomplete data);</li>
 * <li>a body that isn't the request JSON: "10003" (cannot parse).</li>
 * </ul>
 */
public final class RecognitionServer {

	private final HttpServer server;

	public RecognitionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address to put into BJCAAnySignOCRCapture.IPAddress. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/hwr";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		JsonObject reply = new JsonObject();
		try {
			JsonObject request = JsonParser.parseReader(
					new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			reply.add("transID", request.get("transID"));
			JsonObject info = request.getAsJsonObject("hwrInfo");
			JsonArray strokes = info.getAsJsonArray("strokes");
			boolean penPoint = false;
			for (int i = 0; strokes != null && i + 1 < strokes.size(); i += 2)
				penPoint |= Integer.parseInt(strokes.get(i).getAsString()) >= 0;
			JsonElement text = info.get("text");
			String expected = text == null ? "" : new String(Base64.getDecoder().decode(text.getAsString()),
					StandardCharsets.UTF_8);
			if (!penPoint) {
				reply.addProperty("errCode", "10002");
			} else if (expected.isEmpty()) {
				reply.addProperty("errCode", "10100");
			} else {
				JsonArray result = new JsonArray();
				candidate(result, expected);
				for (int i = 0; expected.length() > 1 && i < expected.length(); i++)
					candidate(result, expected.substring(i, i + 1));
				reply.addProperty("errCode", "0");
				reply.add("result", result);
			}
		} catch (RuntimeException e) {
			reply = new JsonObject();
			reply.addProperty("errCode", "10003");
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static void candidate(JsonArray result, String text) {
		for (int i = 0; i < text.length(); i++)
			result.add(String.valueOf((int) text.charAt(i)));
		result.add("0");
	}
}
