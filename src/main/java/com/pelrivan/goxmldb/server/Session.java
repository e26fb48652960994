package com.pelrivan.goxmldb.server;

import java.net.Socket;

import org.apache.log.Logger;

/**
 * Session is the base handler for an accepted client socket onto the server.
 * 
 * <p>
 * The class is meant to be extended upon and has a connection to the server
 * through the setServerContext() method.
 * </p>
 * 
 * 
 */
public abstract class Session extends Thread
{

	public static final int STATUS_UNDEFINED = 0;
	public static final int STATUS_CLEANING_UP = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_STOPPED = 3;
	/**
	 * Static counter shared by every session; the first id handed out is 1 and each construction
	 * adds one.
	 */
	protected static int nextSessionId = 1;
	protected int sessionId;
	protected Socket sock;
	protected Logger sessionLog;
	protected ServerContext context;
	protected int status = STATUS_UNDEFINED;

	/**
	 * Sessions are also Threads, but the server runs them as the Runnable of a separate thread in
	 * its worker group.
	 */
	public Session(Socket s, ServerContext context)
	{
		sock = s;
		this.context = context;
		sessionLog = context.getLogger();
		// Starts as STOPPED, not UNDEFINED, so a shutdown wait treats a session as finished until
		// it sets another status.
		status = STATUS_STOPPED;
		generateSessionId();
	}

	public void run()
	{
		try
		{
			// Any exception ends the thread after printing; the status is not changed here. Either
			// way the session leaves the server's worker list.
			processSession();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			context.removeSession(this);
		}
	}

	/**
	 * Process the actual client-socket and response actions.
	 * 
	 * @throws Exception
	 *             Any error at any point in the session.
	 */
	abstract public void processSession() throws Exception;

	/**
	 * Set the logger for this session.
	 * 
	 * @param logger
	 *            The new session logger.
	 */
	public final void setSessionLogger(Logger logger)
	{
		this.sessionLog = logger;
	}

	/**
	 * Retrieve the logger for this session.
	 */
	public final Logger getSessionLogger()
	{
		return this.sessionLog;
	}

	/**
	 * Set this session's communication link to the server itself.
	 * 
	 * @param sc
	 *            The server context.
	 */
	public final void setServerContext(ServerContext sc)
	{
		this.context = sc;
	}

	/**
	 * Sets the status of this session.
	 * 
	 * <p>
	 * Known state values are:
	 * <ul>
	 * <li>UNDEFINED
	 * <li>CLEANING UP
	 * <li>RUNNING
	 * <li>STOPPED
	 * </ul>
	 * </p>
	 * 
	 * @param status
	 *            The current status of this thread.
	 */
	public final void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Gets the status of this session.
	 */
	public final int getStatus()
	{
		return this.status;
	}

	/**
	 * Get the unique session id for this session.
	 * 
	 * @return int session id.
	 */
	public final int getSessionId()
	{
		return this.sessionId;
	}

	/**
	 * Generates unique session IDs. This method currently does not handle
	 * session id reuse, so on heavily used services, it stands a chance of
	 * wrapping.
	 * 
	 * TBD - (1) generate id's in a lower level session manager that isn't
	 * necessarily server specific. (2) Devise a retiering mechanism for session
	 * id's so that they have a higher chance of being unique
	 * 
	 */
	private synchronized void generateSessionId()
	{
		synchronized (Session.class)
		{
			this.sessionId = nextSessionId;
			nextSessionId++;
		}
	}
}
