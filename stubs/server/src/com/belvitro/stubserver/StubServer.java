package com.belvitro.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend, which can't be had (the stub server). It listens on 127.0.0.1 at the
 * port of config_url in src/main/res/values/setting.xml and serves GET /config.list, GET and POST
 * /api/&lt;name&gt; through the handlers that the area classes register, and the files of
 * stubs/server/sources under /sources/ (whole, or the byte range a Range header asks for), and the
 * readers' pages that ContentApi computes under /sources/page/. Replies
 * are computed from an in-memory store, seeded at each start from the top-level collections of every
 * stubs/server/seed/*.json. Paths are relative to the project folder. Start: StubServer.main (keeps running), or start()/stop() in-process.
 */
public class StubServer {

	public interface Api {
		Object call(Req r) throws Exception;
	}

	public static final Map<String, Api> API = new HashMap<String, Api>();
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	public static JsonObject store;
	public static int port;
	static final String DIR = "stubs/server/";
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stub server on http://127.0.0.1:" + port + "/");
	}

	/** Starts once; returns when listening. Each start reseeds the store. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		Matcher m = Pattern.compile("config_url\">https?://[^:/]+:(\\d+)")
				.matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/setting.xml")), UTF_8));
		m.find();
		port = Integer.parseInt(m.group(1));
		store = new JsonObject();
		try (DirectoryStream<Path> seeds = Files.newDirectoryStream(Paths.get(DIR + "seed"), "*.json")) {
			for (Path p : seeds)
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(Files.readAllBytes(p), UTF_8))
						.getAsJsonObject().entrySet())
					if (store.has(e.getKey()) && e.getValue().isJsonArray())
						store.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
					else
						store.add(e.getKey(), e.getValue());
		}
		API.clear();
		AccountApi.register(); // the areas: one register() line each
		AccountInfoApi.register();
		LetterApi.register();
		WritingApi.register();
		CatalogueApi.register();
		StrategyApi.register();
		ContentApi.register();
		AlbumApi.register();
		StartApi.register();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().normalize().getPath(), type = "application/json; charset=utf-8";
		byte[] out;
		int code = 200;
		try {
			if (path.startsWith("/sources/page/")) { // the readers' pages, computed (ContentApi)
				out = ContentApi.page(path.substring(14)).getBytes(UTF_8);
				type = path.endsWith(".html") ? "text/html; charset=utf-8" : type;
			} else if (path.startsWith("/sources/")) {
				Path f = Paths.get(DIR + path.substring(1));
				out = Files.readAllBytes(f);
				type = Files.probeContentType(f);
				Matcher range = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
				if (range.matches()) { // a part of the file, as a resumed download asks
					int from = Integer.parseInt(range.group(1)), to = Math.min(Integer.parseInt(range.group(2)), out.length - 1);
					x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
					out = Arrays.copyOfRange(out, from, to + 1);
					code = 206;
				}
			} else {
				Api api = path.equals("/config.list") ? StubServer::config
						: path.startsWith("/api/") ? API.get(path.substring(5)) : null;
				if (api == null)
					throw new NoSuchFileException(path);
				out = GSON.toJson(api.call(new Req(x))).getBytes(UTF_8);
			}
		} catch (NoSuchFileException e) {
			code = 404;
			out = ("no " + path).getBytes(UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(UTF_8);
		}
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** {"data":{...}}: every path of the stored config, all strings, plus root and sources at this port. */
	static Object config(Req r) {
		JsonObject data = new JsonObject(), reply = new JsonObject();
		data.addProperty("root", "http://127.0.0.1:" + port + "/api/");
		data.addProperty("sources", "http://127.0.0.1:" + port + "/sources/");
		for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("config").entrySet())
			data.add(e.getKey(), e.getValue());
		reply.add("data", data);
		return reply;
	}

	/** A request: its query and form fields, and for a SubmitPost body the body and its parsed data. */
	public static class Req {
		public final Map<String, String> query = new HashMap<String, String>();
		public JsonObject body, data;

		Req(HttpExchange x) throws IOException {
			parse(x.getRequestURI().getRawQuery());
			String raw = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
			if (raw.startsWith("{")) {
				body = JsonParser.parseString(raw).getAsJsonObject();
				data = JsonParser.parseString(body.get("data").getAsString()).getAsJsonObject();
			} else
				parse(raw);
		}

		void parse(String s) {
			if (s != null)
				for (String kv : s.split("&"))
					if (kv.contains("="))
						query.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8),
								URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
		}

		public String q(String key) {
			return query.get(key);
		}

		/** The calling user: SubmitPost's userId/userPwd, else the query's ui/p; null unless both match. */
		public JsonObject user() {
			String id = body != null ? str(body, "userId") : q("ui"), pwd = body != null ? str(body, "userPwd") : q("p");
			JsonObject u = find(list("users"), "id", id);
			return u != null && str(u, "password").equals(pwd) ? u : null;
		}
	}

	/** A store collection, created empty when no seed holds it. */
	public static JsonArray list(String name) {
		if (!store.has(name))
			store.add(name, new JsonArray());
		return store.getAsJsonArray(name);
	}

	/** The first object of the array whose field, as a string, equals value as a string. */
	public static JsonObject find(JsonArray a, String field, Object value) {
		for (JsonElement e : a)
			if (String.valueOf(value).equals(str(e.getAsJsonObject(), field)))
				return e.getAsJsonObject();
		return null;
	}

	public static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static long nextId(JsonArray a) {
		long id = 0;
		for (JsonElement e : a)
			id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
		return id + 1;
	}

	/**
	 * A ProtocolBase reply: mark (1 ok, 0 failure), description, and for a user the unread letters
	 * (letters to its id, read absent or 0) and its life; data when not null.
	 */
	public static JsonObject reply(JsonObject user, int mark, String description, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("mark", mark);
		o.addProperty("description", description);
		long letter = 0;
		if (user != null)
			for (JsonElement e : list("letters"))
				if (str(e.getAsJsonObject(), "toUserId").equals(str(user, "id")) 
						&& str(e.getAsJsonObject(), "read").matches("0?"))
					letter++;
		o.addProperty("letter", letter);
		o.addProperty("life", user == null ? 0 : user.get("life").getAsLong());
		if (data != null)
			o.add("data", GSON.toJsonTree(data));
		return o;
	}
}
