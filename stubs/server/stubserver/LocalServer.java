/*
 * Stand-in, not the product's server: a small local replacement of the app's HTTP API server,
 * which can't be had here. It answers both API paths on 127.0.0.1 for runs and tests on this machine,
 * and serves the stored and seeded files under /files/.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer
{
	/** The messages the client gives these svrcodes. */
	private static final Map<Integer, String> ERRORS = Map.of(1, "手机号码已经存在", 2, "用户名或密码错误", 3, "用户不存在", 4, "该用户无效",
			8, "原密码错误", 12, "该微信已绑定用户", 13, "该微博已绑定用户", 1001, "系统繁忙");

	private final HttpServer mServer;

	private final Store mStore;

	private LocalServer(HttpServer server, Store store)
	{
		mServer = server;
		mStore = store;
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free one), keeping its state under dataDir. */
	public static LocalServer start(int port, File dataDir) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		LocalServer ls = new LocalServer(server, new Store(dataDir, home(), base));
		server.createContext("/user/sso", ls::api);
		server.createContext("/content/main", ls::api);
		server.createContext("/files/", ls::file);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return ls;
	}

	/** http://127.0.0.1:PORT, the value the app's "app.server" setting takes. */
	public String baseUrl()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	/** stubs/server (seed.json and files/), looked up from the working directory or from this class's location. */
	private static File home()
	{
		URL self = LocalServer.class.getResource("LocalServer.class");
		File[] starts = {new File("").getAbsoluteFile(), self != null && "file".equals(self.getProtocol()) ? new File(self.getPath()) : null};
		for (File d : starts)
		{
			for (; d != null; d = d.getParentFile())
			{
				File h = new File(d, "stubs/server");
				if (new File(h, "seed.json").isFile())
				{
					return h;
				}
			}
		}
		throw new IllegalStateException("stubs/server/seed.json not found");
	}

	/** POST {reqhead{cmd,seq},body} on either API path: dispatch on cmd, echo seq, always HTTP 200 JSON. */
	private void api(HttpExchange ex) throws IOException
	{
		JsonObject rsp = new JsonObject();
		JsonObject head = new JsonObject();
		int cmd = 0;
		int seq = 0;
		Store.Result r;
		try
		{
			JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			cmd = req.getAsJsonObject("reqhead").get("cmd").getAsInt();
			seq = req.getAsJsonObject("reqhead").has("seq") ? req.getAsJsonObject("reqhead").get("seq").getAsInt() : 0;
			JsonObject body = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
			r = mStore.handle(cmd, body);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			r = new Store.Result(1001, null);
		}
		head.addProperty("cmd", cmd);
		head.addProperty("seq", seq);
		head.addProperty("svrcode", r.code);
		head.addProperty("errmsg", r.code == 0 ? "" : ERRORS.getOrDefault(r.code, "error " + r.code));
		rsp.add("rsphead", head);
		rsp.add("body", new Gson().toJsonTree(r.body == null ? new JsonObject() : r.body));
		byte[] out = rsp.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	/** GET /files/NAME from the data dir or the seed files, answering "Range: bytes=N-[M]" with 206. */
	private void file(HttpExchange ex) throws IOException
	{
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File f = mStore.file(name);
		if (f == null)
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long len = f.length();
		long from = 0;
		long to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial)
		{
			String[] p = range.substring(6).split("-", -1);
			from = p[0].isEmpty() ? len - Long.parseLong(p[1]) : Long.parseLong(p[0]);
			to = p[0].isEmpty() || p[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(p[1]), len - 1);
			if (from < 0 || from >= len || from > to)
			{
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		String n = name.toLowerCase();
		ex.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
				: n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		byte[] out = new byte[(int) (to - from + 1)];
		try (RandomAccessFile raf = new RandomAccessFile(f, "r"))
		{
			raf.seek(from);
			raf.readFully(out);
		}
		ex.sendResponseHeaders(partial ? 206 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "target/server-data");
		System.out.println("local server at " + start(port, dir).baseUrl());
	}
}
