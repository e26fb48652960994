package com.pelrivan.goxmldb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.XConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The server program: the refusal without a serial, --help, --version and --license run as the
 * program itself; behind the check a server on a --port port with --max-sessions 1, stopped at
 * the end through its control port by "Server --shutdown".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTest
{
	private static int cliPort;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestServer.init();
		// A free port separate from server.port, so the test can show that server.port is left
		// unused.
		cliPort = TestServer.freePort();
		TestServer.start(cliPort, 1);
		SystemManager.init();
	}

	@Test
	public void refusesToStartWithoutSerial() throws Exception
	{
		// The child JVM finds no serial file in the home, prints the licensing problem and does
		// not start.
		String out = runServer("");
		assertTrue(out, out.contains("Licensing problem:  Serial Number file not found."));
		assertFalse(out, out.contains("Server started"));
	}

	@Test
	public void listensOnPortOptionUpToMaxSessions() throws Exception
	{
		InetAddress lo = InetAddress.getLoopbackAddress();
		// This connection takes the only session the limit of 1 allows.
		XConnection first = SystemManager.getServerDirect("127.0.0.1:" + cliPort).getConnection(
				new AuthenticationInfo());
		try
		{
			// The connection must be refused because the port given to Server replaced
			// server.port.
			new Socket(lo, TestServer.port).close();
			fail("--port replaces server.port");
		}
		catch (ConnectException e)
		{
		}
		// The socket connects, but the server must not answer while the first session holds the
		// one slot; no byte arriving within 3 seconds shows that.
		Socket second = new Socket(lo, cliPort);
		second.setSoTimeout(3000);
		InputStream in = second.getInputStream();
		try
		{
			in.read();
			fail("a second session beyond --max-sessions 1 was served");
		}
		catch (SocketTimeoutException e)
		{
		}
		first.close();
		// The timeout is raised so the server has time to take the waiting socket once the first
		// session closes.
		second.setSoTimeout(15000);
		assertEquals(8, in.read()); // the token response once the first session has ended
		second.close();
		// The in-JVM server's log file has a name starting with server_.
		File[] logs = new File(TestServer.home, "Server/log").listFiles((d, n) -> n.startsWith("server_"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Server started"));
	}

	@Test
	public void helpAndVersionPrintAndExit() throws Exception
	{
		String help = runServer("", "--help");
		assertTrue(help, help.contains("--license <argument>\n\t\tInstall the server's serial number."));
		assertEquals("GoXML DB Server v2.0\n", runServer("", "--version"));
	}

	@Test
	public void installedSerialIsChecked() throws Exception
	{
		File serial = new File(TestServer.home, "Server/conf/serialnum.txt");
		try
		{
			// --license writes the serial to serialnum.txt and then checks it; the finally block
			// deletes the file so later runs of the program still find no serial.
			String out = runServer("", "--license", "MADE-UP-0000");
			assertEquals("MADE-UP-0000\n", new String(Files.readAllBytes(serial.toPath())));
			assertTrue(out, out.contains("Licensing problem:  Serial Number is invalid."));
			assertFalse(out, out.contains("Server started"));
		}
		finally
		{
			serial.delete();
		}
	}

	@Test
	public void shutdownThroughControlPort() throws Exception
	{
		// No port argument: the control port is read from server.control.port.
		String out = runServer("administrator\nwrong\n", "--shutdown");
		// A wrong password read from standard input leaves the server running.
		assertTrue(out, out.endsWith("Server not shutdown.\n"));
		assertTrue(TestServer.listener.isAlive());
		XConnection open = SystemManager.getServerDirect("127.0.0.1:" + cliPort).getConnection(
				new AuthenticationInfo());
		// The correct password asks the server to shut down while this connection is still open.
		out = runServer("administrator\ngoxmldb\n", "--shutdown");
		assertTrue(out, out.startsWith("Username: Password: Server shutdown successfully."));
		// The server waits for its running sessions before it stops.
		Thread.sleep(1000);
		assertTrue(TestServer.listener.isAlive());
		open.close();
		// Waits up to 20 seconds for the listener thread to end once the open session is closed.
		TestServer.listener.join(20000);
		assertFalse(TestServer.listener.isAlive());
	}

	/** Runs "java Server args" on the test home with the given standard input. */
	private static String runServer(String input, String... args) throws Exception
	{
		// Uses the Surefire test class path when it is set, otherwise java.class.path, so the
		// child JVM finds Server and its libraries.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dxdb.home=" + TestServer.home, "-cp", cp, Server.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		OutputStream stdin = p.getOutputStream();
		// Standard input is written and closed before the output is read, so a child that prompts
		// for input gets it at once and sees its end.
		stdin.write(input.getBytes());
		stdin.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		// Standard error is merged into this stream; reading until its end collects all output
		// before waitFor.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		p.waitFor();
		return out.toString();
	}
}
