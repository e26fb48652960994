package com.pelrivan.goxmldb.server;

import org.apache.log.Logger;

/**
 * Simple implementation of the ServerContext interface.
 *
 */
public class ServerContextImpl implements ServerContext 
{
	/**
	 * Status calls go straight to this Server, so the server and this context always report the
	 * same status.
	 */
	private Server server;
	private Logger logger;
	
	/**
	 * Constructs a simple ServerContext instance.
	 * 
	 * @param server		The calling server object.
	 * @param logger	Reference to the server's Logger.
	 */
	public ServerContextImpl(Server server, Logger logger)
	{
		this.server = server;
		this.logger = logger;
	}
	
	/**
	 * Sets the server status as defined by Server.*
	 * 
	 * @param status		The new value of the server status.
	 */
	public void setStatus(int status)
	{
		 this.server.setStatus(status);
	}
	
	/**
	 * Get the server's status.
	 * 
	 * @return 			The current server status.
	 */
	public int getStatus() 
	{
		return this.server.getStatus();
	}
	
	/**
	 * Get the server's log to write messages into.
	 * 
	 * @return The server's Logger.
	 */
	public Logger getLogger() 
	{
		return this.logger;
	}
	
	/**
	 * Removes the passed session from the server's worker list.
	 * 
	 * @param reference	A reference to the session to be removed.
	 */
	public synchronized void removeSession(Session reference)
	{
		try
		{
			// Removing a session that is not in the list leaves the list unchanged; any exception
			// is logged at debug level only.
			this.server.workerList.remove(reference);
		} 
		catch (Exception e)
		{
			logger.debug("Removing session: " + e.getMessage());
		}
	}

}
