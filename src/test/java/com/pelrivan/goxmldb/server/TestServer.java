package com.pelrivan.goxmldb.server;

import com.pelrivan.goxmldb.TestHome;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Starts the network server in this JVM behind the serial-number check, as Server.main does after
 * it: ServerSystemManager.init(), the server logging, new Server(port, max) and listen() on a
 * thread. The home is a fresh TestHome whose server.port and server.control.port are free ports and
 * whose client configuration names the server "TestServer" on 127.0.0.1 with install type
 * ClientServer.
 */
public class TestServer
{
	/** The default port of Server: passing it makes the server listen on server.port. */
	public static final int DEFAULT_PORT = 1223;

	public static File home;
	public static int port;
	public static int controlPort;
	public static Server server;
	public static Thread listener;

	/** Makes the home and the engine; call once per JVM before start. */
	public static void init() throws Exception
	{
		home = TestHome.create();
		port = freePort();
		controlPort = freePort();
		File prop = new File(home, "Server/conf/GoXMLDb.prop");
		String text = new String(Files.readAllBytes(prop.toPath()), "ISO-8859-1");
		write(prop, text.replace("server.port=1223", "server.port=" + port)
				.replace("server.control.port=1224", "server.control.port=" + controlPort));
		write(new File(home, "Client/conf/XDBClientConfig.xml"), "<?xml version=\"1.0\" ?>\n"
				+ "<XDBClientConfig>\n<Servers>\n<Server name = \"TestServer\" host = \"127.0.0.1\" port = \""
				+ port + "\" />\n</Servers>\n<InstallType type=\"ClientServer\" />\n</XDBClientConfig>\n");
		ServerSystemManager.init();
		// Server.initLogging is private; it sets the static srvLog the constructor hands on.
		Method m = Server.class.getDeclaredMethod("initLogging");
		m.setAccessible(true);
		m.invoke(null);
	}

	/** new Server(cliPort, maxSessions) listening on its own thread. */
	public static Server start(int cliPort, int maxSessions)
	{
		server = new Server(cliPort, maxSessions);
		server.setStatus(Server.STATUS_RUNNING);
		listener = new Thread()
		{
			public void run()
			{
				server.listen();
			}
		};
		listener.start();
		return server;
	}

	public static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	private static void write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
