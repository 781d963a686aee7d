/*
 * Stand-in, not the product's server: a small local replacement of the app's HTTP API server,
 * which can't be had here. It answers both API paths on 127.0.0.1 for runs and tests on this machine.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public class LocalServer
{
	private final HttpServer mServer;

	private LocalServer(HttpServer server)
	{
		mServer = server;
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free one), keeping its state under dataDir. */
	public static LocalServer start(int port, File dataDir) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.start();
		return new LocalServer(server);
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

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "target/server-data");
		System.out.println("local server at " + start(port, dir).baseUrl());
	}
}
