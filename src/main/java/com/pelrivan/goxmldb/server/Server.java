package com.pelrivan.goxmldb.server;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.client.protocol.SessionFactory;
import com.pelrivan.goxmldb.serverapi.PropertyManager;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.goxmldb.serverapi.SrvLogMgr;
import com.pelrivan.goxmldb.serverapi.SrvLogMgrImpl;
import com.pelrivan.sys.util.CheckSerialNumber;
import com.pelrivan.sys.util.SerialNumberUtil;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.apache.avalon.excalibur.cli.CLUtil;
import org.apache.log.Logger;

/**
 * Manages listening to the network controlling the server.
 * 
 * The Server creates an instance of a ServerSocket and listens
 * for and connects to clients.
 * 
 * Additionally, it monitors the status of the client connections and maintains
 * control of the shutdown process.
 * 
 * 
 */
public class Server
{

	// Defaults and unit constants
	private static int PORT = 1223;
	/**
	 * Not final: initMainSocket replaces it with a positive --max-sessions value, and listen()
	 * reads the replaced value.
	 */
	private static int MAX_SESSIONS = 25;
	private static final short SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;
	private static final short KILOBYTE = 1024;
	private static final int MEGABYTE = KILOBYTE * KILOBYTE;
	/**
	 * 1024 * 1048576 = 1073741824, which still fits in an int; one more factor of 1024 would not.
	 */
	private static final int GIGABYTE = KILOBYTE * MEGABYTE;
	private static final long TERABYTE = 0; // too big for an int...

	private static final String TG_NAME = "ServerThreads";
	public static final double VERSION = 2.0;
	public static final String PATCH_LEVEL = "devel";
	private static final String DEFAULT_LOG_PRIORITY = "INFO";

	// CLI options, not PUBLIC.
	protected static final int HELP_OPT = 'h';
	protected static final int VERSION_OPT = 'v';
	protected static final int PORT_OPT = 'p';
	protected static final int MAXSES_OPT = 'm';
	protected static final int LICENSE_OPT = 'l';
	protected static final int SHUTDOWN_OPT = 's';

	// status constants
	public static final int STATUS_UNDEFINED = 0;
	public static final int STATUS_STARTING_UP = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 3;
	public static final int STATUS_SHUTDOWN_PENDING = 4;
	/**
	 * Not a status value: it is the number of milliseconds listen() sleeps between checks while
	 * paused.
	 */
	public static final int STATUS_EVAL_TIMEOUT = 2000;

	/**
	 * Milliseconds accept() may block; the timeout lets listen() re-check the status at least
	 * every 2 seconds.
	 */
	protected static final int SO_TIMEOUT = 2000;

	private static Logger srvLog;
	private static Logger sessionLog;

	/**
	 * 30 * 1000 = 30000 ms that waitOnSessions polls before giving up.
	 */
	private static final long MAX_SHUTDOWN_WAIT = 30 * SECOND;

	protected static final CLOptionDescriptor[] options =
	{
			new CLOptionDescriptor("help", CLOptionDescriptor.ARGUMENT_DISALLOWED,
					HELP_OPT, "Print this message and exit."), 
			new CLOptionDescriptor("version", CLOptionDescriptor.ARGUMENT_DISALLOWED,
					VERSION_OPT, "Print the version information and exit."), 
			new CLOptionDescriptor("port", CLOptionDescriptor.ARGUMENT_REQUIRED,
					PORT_OPT, "Set the port that the server should listen on."),
			new CLOptionDescriptor("max-sessions", CLOptionDescriptor.ARGUMENT_REQUIRED,
					MAXSES_OPT, "Maximum number of sessions we can have open."),
			new CLOptionDescriptor("license", CLOptionDescriptor.ARGUMENT_REQUIRED,
					LICENSE_OPT, "Install the server's serial number."), 
			new CLOptionDescriptor("shutdown", CLOptionDescriptor.ARGUMENT_OPTIONAL,
					SHUTDOWN_OPT, "Shutdown a running server. Argument is the server control port.") };

	private int currentStatus = STATUS_UNDEFINED;	
	private ServerContext serverContext;
	private ServerSocket ss;
	private ThreadGroup workers;
	private int threadNo = 0;
	/**
	 * Read by waitOnSessions; sessions leave it through ServerContext.removeSession from their own
	 * threads.
	 */
	protected List workerList;
	private ControlThread controlThread;

	/**
	 * Creates the server with the given port and maximum number of sessions.
	 *  
	 */
	public Server(int port, int maxSessions)
	{
		try
		{
			// The context must exist before the control thread receives it. srvLog is captured
			// here, so initLogging must run before any Server is built.
			serverContext = new ServerContextImpl(this, srvLog);
			initMainSocket(port, maxSessions);
			initWorkerList();
			initControlThread();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Shuts down the control thread of the current server instance.
	 * 
	 */
	public void shutdown()
	{
		finalizeControlThread();
	}

	/**
	 * Entry point of the server.
	 * 
	 * @param args
	 *            The command line arguments.
	 */
	public static void main(String[] args)
	{
		CLArgsParser parser = new CLArgsParser(args, options);
		int finalPort = PORT;
		int finalMaxSes = MAX_SESSIONS;

		if (null != parser.getErrorString())
		{
			System.err.println("Error: " + parser.getErrorString());
			return;
		}
		List opts = parser.getArguments();

		// Options are handled in the order given. --help and --version exit inside their print
		// methods and --shutdown exits right after, so later options are never read and no server
		// starts.
		for (int i = 0; i < opts.size(); i++)
		{
			CLOption option = (CLOption) opts.get(i);
			switch (option.getId())
			{
				case HELP_OPT:
					printUsage();
					break;
				case VERSION_OPT:
					printVersion();
					break;
				case PORT_OPT:
					// An unparsable port gives -1; initMainSocket then keeps the PORT constant and
					// also ignores server.port.
					finalPort = parsePort(option.getArgument());
					break;
				case MAXSES_OPT:
					// An unparsable or non-positive value leaves MAX_SESSIONS unchanged.
					finalMaxSes = parseMaxSes(option.getArgument());
					break;
				case LICENSE_OPT:
					// The serial is checked with any other at start-up, in initDbSystem.
					installLicense(option.getArgument());
					break;
				case SHUTDOWN_OPT:
					// A null argument means the control port is read from server.control.port.
					doShutdownServer(option.getArgument());
					System.exit(0);
					break;
			}
		}

		try
		{
			// Both must succeed before the Server is constructed, because the constructor and
			// listen() log through srvLog.
			initDbSystem();
			initLogging();
		} 
		catch (Exception e)
		{
			System.out.println("Error during system startup: " + e.getMessage());
			System.exit(1);
		}

		Server db = new Server(finalPort, finalMaxSes);
		srvLog.info(
				"GoXML DB Server v" + VERSION + "-" + Server.PATCH_LEVEL
						+ " starting up");
		// listen() blocks until a pending shutdown is seen or an unexpected exception ends its
		// loop; only then does the cleanup below run.
		db.setStatus(Server.STATUS_RUNNING);
		db.listen();

		try
		{
			db.shutdown();
			finalizeDbSystem();
		} 
		catch (Exception e)
		{
			srvLog.error("Error during shutdown: " + e.getMessage());
			System.out.println("Error during shutdown: " + e.getMessage());
		}

	}

	/**
	 * Begins the main listening method.
	 *  
	 */
	public void listen()
	{
		System.out.println("Server started");
		srvLog.info("Server started");
		try
		{
			Socket tempsock;
			while (true)
			{
				// While paused no connection is accepted; clients wait in the socket backlog until
				// the status changes.
				if (currentStatus == STATUS_PAUSED)
				{
					srvLog.debug(
							"listen() - shorting loop for pause status.");
					Thread.sleep(STATUS_EVAL_TIMEOUT);
					continue;
				}
				if (currentStatus == STATUS_SHUTDOWN_PENDING)
				{
					srvLog.debug(
							"listen() - shorting loop for pending shutdown.");
					waitOnSessions();
					break;
				}

				// activeCount counts the session threads started in the workers group, so at the
				// limit no accept happens until one of them ends.
				if (workers.activeCount() < MAX_SESSIONS)
				{
					try
					{
						// Blocks at most SO_TIMEOUT; the timeout arrives as an IOException and
						// just restarts the loop.
						tempsock = ss.accept();
						srvLog.info(
								"connection opened from "
										+ tempsock.getInetAddress().toString());
						makeNewSession(tempsock);
					} catch (IOException e)
					{
						continue;
					}
				}
			}

		}

		catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				// Closing the listening socket here means no new client can connect once listen()
				// has returned.
				ss.close();
			} catch (Exception e)
			{
				// ok to ignore, we asked for it
			}
		}

		System.out.println("Server stopped");
		srvLog.info("Server stopped");
	}

	/**
	 * Set the current status of the server.
	 * 
	 * <p>
	 * Valid values:
	 * <ul>
	 * <li>Server.STATUS_STARTING_UP
	 * <li>Server.STATUS_RUNNING
	 * <li>Server.STATUS_PAUSED
	 * <li>Server.STATUS_SHUTDOWN_PENDING
	 * </ul>
	 * </p>
	 * 
	 * @param status
	 *            The new status of the server.
	 */
	public void setStatus(int status)
	{
		this.currentStatus = status;
		String statusString = null;
		// The value is stored even when it is unknown or STATUS_UNDEFINED; only the four named
		// states are logged.
		switch (status)
		{
			case Server.STATUS_STARTING_UP:
				statusString = "STARTING";
				break;
			case Server.STATUS_RUNNING:
				statusString = "RUNNING";
				break;
			case Server.STATUS_PAUSED:
				statusString = "PAUSED";
				break;
			case Server.STATUS_SHUTDOWN_PENDING:
				statusString = "STOPPING";
				break;
		}

		if (statusString != null)
		{
			srvLog.debug("Server status changed to " + statusString);
		}
	}

	/**
	 * Get the status of the server.
	 * 
	 * @return This server's status.
	 */
	public int getStatus()
	{
		return this.currentStatus;
	}

	/**
	 * Creates a new session for each socket in which a client host is trying to
	 * connect to.
	 * 
	 * @param sock
	 *            The accepted client socket.
	 */
	private void makeNewSession(Socket sock)
	{
		Session session = new GoXMLDBSession(sock, serverContext);
		workerList.add(session);
		// The session runs as the Runnable of a new thread in the workers group, not as its own
		// Thread, so activeCount in listen() sees it. The thread is named after the session id.
		Thread t = new Thread(workers, session, Integer.toString(session
				.getSessionId()));
		t.start();
		threadNo++;

	}

	/**
	 * Handle interaction and authentication between command line and server
	 * instance.
	 * 
	 * <p>
	 * This method connects to the control port of the server running on
	 * localhost.
	 * </p>
	 * 
	 * @param port
	 *            The server control port, or null to use the configured one.
	 * 
	 */
	private static void doShutdownServer(String port)
	{
		String password;
		String username;
		if (port == null)
		{
			// Used when --shutdown is given without an argument.
			port = PropertyManager.getProperty("server.control.port");
		}
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

			System.out.print("Username: ");
			// readLine returns null at end of input, which aborts before any connection is made.
			username = in.readLine();
			if (username == null)
			{
				System.out.println("");
				System.out.println("aborted.");
				return;
			}
			System.out.print("Password: ");
			password = in.readLine();
			if (password == null)
			{
				System.out.println("");
				System.out.println("aborted.");
				return;
			}
			in.close();
			com.pelrivan.goxmldb.client.Session session = SessionFactory.makeSession("godb");
			AuthenticationInfo authInfo = new AuthenticationInfo(username,
					password);
			// A non-numeric port throws NumberFormatException and lands in the generic handler
			// below.
			session.connect(authInfo, "localhost", Integer.parseInt(port));
			session.shutdownServer();
		} 
		catch (XDBException e)
		{
			System.out.println("Server not shutdown.");
			return;
		} 
		catch (Exception e)
		{
			System.out.println("Error: " + e);
			return;
		}

		System.out.println("Server shutdown successfully.");

	}

	/**
	 * Writes the serial number to the file the serial number check reads.
	 * 
	 * @param serial
	 *            The serial number given with --license.
	 */
	private static void installLicense(String serial)
	{
		try
		{
			FileWriter fw = new FileWriter(DistInfo.getServerSerialNumberFilePath());
			fw.write(serial + "\n");
			fw.close();
		} 
		catch (Exception e)
		{
			System.out.println("Error: " + e);
		}
	}

	/**
	 * Do a timed wait on the sessions in the worker list to stop.
	 * 
	 * @return FALSE if the wait timed out, TRUE on success.
	 */
	private boolean waitOnSessions()
	{
		// Returns true at once for an empty list. Null entries are skipped, and a session counts
		// as stopped only in STATUS_STOPPED. After the 30 s deadline one final pass still runs,
		// and it returns false even if every session has stopped by then.
		long startTime = System.currentTimeMillis();
		boolean timedOut = false;
		while (!timedOut)
		{
			if ((System.currentTimeMillis() - startTime) > MAX_SHUTDOWN_WAIT)
			{
				timedOut = true;
			}
			boolean allSessionsStopped = true;
			for (int i = 0; i < workerList.size(); i++)
			{
				Session session = (Session) workerList.get(i);
				if (session == null)
				{
					continue;
				}
				if (session.getStatus() != Session.STATUS_STOPPED)
				{
					allSessionsStopped = false;
				}
			}
			if (allSessionsStopped)
			{
				break;
			}
		}
		return (!timedOut);
	}

	/**
	 * Creates the default server logger.
	 * 
	 * @throws XDBException
	 */
	private static void initLogging() throws XDBException
	{
		// create a basic logger for now.
		SrvLogMgr srvLogMgr = new SrvLogMgrImpl();
		srvLogMgr.createDefaultLogger();
		srvLog = srvLogMgr.getDefaultLogger();

	}

	/**
	 * Initialize the primary accept-clients socket.
	 * 
	 * <p>
	 * The port that the server listens on is taken from the server.port
	 * property when the given port is the default, otherwise from the given
	 * port, and finally from the PORT constant.
	 * </p>
	 * <p>
	 * Also initializes the maximum sessions allowed by the server. A positive
	 * command line value overrides the MAX_SESSIONS constant.
	 * </p>
	 * 
	 * @param specifiedport
	 *            The port that the user have specified.
	 * @param specifiedMaxSes
	 *            The maximum sessions that the user have specified with the
	 *            --max-sessions parameter.
	 * @throws java.io.IOException
	 *             <code>java.io.ServerSocket</code> errors.
	 */
	public void initMainSocket(int specifiedport, int specifiedMaxSes) throws IOException
	{
		//Determine port number.
		int configPort = -1;
		// Example: with server.port=5000, passing the default 1223 listens on 5000, while passing
		// 8080 listens on 8080. Values of 1 or less from either source are ignored. PORT and
		// MAX_SESSIONS are static, so the choice holds for the whole JVM.
		try
		{
			// A missing or non-numeric server.port leaves configPort at -1, which is ignored.
			configPort = Integer.parseInt(PropertyManager.getProperty("server.port"));
		} 
		catch (Exception e)
		{
		}

		// user defined values take precedence to built-ins. For ports, if the
		// port itself is a default, the Config port is used instead. If it's
		// something else, the user-defined port is used.
		if (configPort > 1 && specifiedport == PORT)
			PORT = configPort;
		else if (specifiedport > 1)
			PORT = specifiedport;

		// max sessions is much easier. A positive value replaces the default,
		// anything else gets ignored.
		if (specifiedMaxSes > 0)
			MAX_SESSIONS = specifiedMaxSes;

		srvLog.info("Configured for a max of " + MAX_SESSIONS + " sessions, " + "using port " + PORT);

		//after all, we still have to listen to a socket.
		ss = new ServerSocket(PORT);
		// Without this, accept() would block until the next client connects, and pause or shutdown
		// requests would go unnoticed meanwhile.
		ss.setSoTimeout(SO_TIMEOUT);

	}

	/**
	 * Create and initialize a new control thread.
	 */
	private void initControlThread()
	{
		// server.control.port must hold a number; otherwise parseInt throws and the constructor's
		// catch prints it and exits.
		controlThread = new ControlThread(serverContext, Integer.parseInt(PropertyManager.getProperty("server.control.port")), srvLog);
		// Daemon, so this thread alone does not keep the JVM running.
		controlThread.setDaemon(true);
		controlThread.start();

	}

	/**
	 * shutdown any active control thread (sessions handled elsewhere)
	 */
	private void finalizeControlThread()
	{
		controlThread.shutdown();
		try
		{
			// Waits at most 3 seconds for the control thread; shutdown continues either way.
			controlThread.join(3000);
		} catch (InterruptedException e)
		{
			srvLog.error("No response from the control thread during shutdown");
		}
	}

	/**
	 * Initiate the worker group and list.
	 * 
	 * The ThreadGroup manager for the various client handler threads. Also
	 * initializes the worker <code>List</code>.
	 */
	private void initWorkerList()
	{
		workers = new ThreadGroup(TG_NAME);
		// Synchronized because sessions remove themselves from other threads.
		workerList = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * Initializes the server system and verifies the serial number. Exits the
	 * process when the system cannot be initialized.
	 * 
	 * @see com.pelrivan.goxmldb.serverapi.ServerSystemManager
	 */
	private static void initDbSystem()
	{
		try
		{
			// An XDBException here exits with status 1; other exceptions reach the handler in
			// main, which also exits with 1.
			ServerSystemManager.init();
			SerialNumberUtil.reportError(CheckSerialNumber.verify());
		}

		catch (XDBException e)
		{
			e.printStackTrace();
			System.exit(1);
		}

	}

	/**
	 * Shuts down the server system.
	 * 
	 * @throws XDBException
	 */
	private static void finalizeDbSystem() throws XDBException
	{
		ServerSystemManager.shutdown();
	}

	/**
	 * Parse the max sessions parameter from the command line.
	 * 
	 * @return The maximum sessions (client connections) that the server is
	 *         configured to take, or -1 if the argument is invalid.
	 * @param arg
	 *            The arguments from the commandline.
	 */
	private static int parseMaxSes(String arg)
	{

		// -1 is the value initMainSocket treats as no setting.
		int sessions = -1;
		try
		{
			sessions = Integer.parseInt(arg);
		} 
		catch (Exception e)
		{
			System.err.println("Max Sessions option invalid, using default of: " + MAX_SESSIONS);

			return sessions;
		}
		return sessions;
	}

	/**
	 * Parse the port from the command line.
	 * 
	 * @param arg
	 *            The arguments from the commandline.
	 * @return The port that the server is configured to use, or -1 if the
	 *         argument is invalid.
	 */
	private static int parsePort(String arg)
	{

		int port = -1;
		try
		{
			port = Integer.parseInt(arg);
		} 
		catch (Exception e)
		{
			System.err.println("Port option invalid, using default of: " + PORT);
			return port;
		}

		return port;

	}

	/**
	 * Prints usage information to <code>System.out</code> and exits with
	 * status code 0.
	 * 
	 * 
	 */
	private static void printUsage()
	{
		System.out.println("GoXML DB Server");
		System.out.println("Usage: java " + Server.class.getName() + " [options]");
		System.out.println("Options: ");
		System.out.println(CLUtil.describeOptions(options).toString());
		System.exit(0);
	}

	/**
	 * Prints the server's version information and exits with status code 0.
	 * 
	 * 
	 */
	private static void printVersion()
	{
		System.out.println("GoXML DB Server v" + Server.VERSION);
		System.exit(0);
	}
}
