// Stand-in for the two HTTP servers the app names, which are not reachable from here: the app server
// (http://server.example, HttpConsts.BASE_URL) and the weather API (http://apis.baidu.com). Both
// names point at 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts. Its data is read from
// stubs/words.json and stubs/weather.json under the working directory.
package com.zalneren.petalarm.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves /i/result.php (the reply to a spoken message, chosen by its keywords),
 * /i/feedback_add.php (stores feedback), /i/update.php (the newest version, from stubs/update.json)
 * and /apistore/weatherservice/cityname (a city's weather).
 */
public class StubServer {
	private static HttpServer server;
	private static JsonArray words;
	private static JsonObject weather;
	private static final List<String> feedbacks = new ArrayList<String>();
	private static final Random random = new Random();

	/**
	 * Starts the server on 127.0.0.1:80 unless it is already running.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		words = read("stubs/words.json").getAsJsonArray();
		weather = read("stubs/weather.json").getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/i/result.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, result(params(exchange)));
			}
		});
		server.createContext("/i/feedback_add.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, feedback(params(exchange)));
			}
		});
		server.createContext("/i/update.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The newest version the app market has, as its versionCode.
				JsonObject answer = new JsonObject();
				answer.addProperty("code", 1);
				answer.addProperty("detail", "");
				answer.add("data", read("stubs/update.json").getAsJsonObject().get("versionCode"));
				answer(exchange, answer);
			}
		});
		server.createContext("/apistore/weatherservice/cityname", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, weather(params(exchange)));
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * The feedback contents received so far, oldest first.
	 */
	public static List<String> feedbacks() {
		synchronized (feedbacks) {
			return new ArrayList<String>(feedbacks);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server listening on 127.0.0.1:80");
	}

	/**
	 * The Words entry whose keyword found in msg is the longest (the first entry on a tie), with one
	 * of its responses; "{msg}" in a response stands for the whole message and "{after}" for the
	 * text after the keyword. With no keyword found, actionid and responseid are 0 and the response
	 * is the message.
	 */
	private static JsonObject result(Map<String, String> params) {
		String msg = params.containsKey("msg") ? params.get("msg") : "";
		JsonObject best = null;
		String bestKeyword = "";
		for (JsonElement e : words) {
			JsonObject entry = e.getAsJsonObject();
			for (JsonElement k : entry.getAsJsonArray("keywords")) {
				String keyword = k.getAsString();
				if (msg.contains(keyword) && keyword.length() > bestKeyword.length()) {
					best = entry;
					bestKeyword = keyword;
				}
			}
		}
		JsonObject word = new JsonObject();
		if (best == null) {
			word.addProperty("wordid", 0);
			word.addProperty("word", "");
			word.addProperty("actionid", "0");
			word.addProperty("responseid", "0");
			word.addProperty("response", msg);
		} else {
			JsonArray responses = best.getAsJsonArray("responses");
			String response = responses.get(random.nextInt(responses.size())).getAsString();
			String after = msg.substring(msg.indexOf(bestKeyword) + bestKeyword.length()).trim();
			word.addProperty("wordid", best.get("wordid").getAsInt());
			word.addProperty("word", best.get("word").getAsString());
			word.addProperty("actionid", best.get("actionid").getAsString());
			word.addProperty("responseid", best.get("responseid").getAsString());
			word.addProperty("response", response.replace("{msg}", msg).replace("{after}", after));
		}
		JsonArray data = new JsonArray();
		data.add(word);
		JsonObject answer = new JsonObject();
		answer.addProperty("code", 1);
		answer.addProperty("detail", best == null ? "没有匹配的关键词" : "成功");
		answer.add("data", data);
		return answer;
	}

	private static JsonObject feedback(Map<String, String> params) {
		String content = params.containsKey("content") ? params.get("content").trim() : "";
		JsonObject answer = new JsonObject();
		if (content.length() == 0) {
			answer.addProperty("code", 0);
			answer.addProperty("detail", "内容不能为空");
		} else {
			synchronized (feedbacks) {
				feedbacks.add(content);
			}
			answer.addProperty("code", 1);
			answer.addProperty("detail", "反馈成功");
		}
		return answer;
	}

	private static JsonObject weather(Map<String, String> params) {
		String city = params.get("cityname");
		JsonObject answer = new JsonObject();
		if (city == null || !weather.has(city)) {
			answer.addProperty("errNum", -1);
			answer.addProperty("errMsg", "city not found");
		} else {
			JsonObject retData = new JsonObject();
			retData.addProperty("city", city);
			for (Map.Entry<String, JsonElement> field : weather.getAsJsonObject(city).entrySet()) {
				retData.add(field.getKey(), field.getValue());
			}
			answer.addProperty("errNum", 0);
			answer.addProperty("errMsg", "success");
			answer.add("retData", retData);
		}
		return answer;
	}

	/**
	 * The parameters of the query string and of a form-encoded body.
	 */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		return params;
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
		byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JsonElement read(String path) throws IOException {
		Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8);
		try {
			return JsonParser.parseReader(reader);
		} finally {
			reader.close();
		}
	}
}
