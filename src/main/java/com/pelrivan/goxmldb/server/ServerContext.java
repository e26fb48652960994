package com.pelrivan.goxmldb.server;

import org.apache.log.Logger;

/**
 * 
 * The interface that all implementations of the server context should 
 * implement when used to communicate with a server.
 * 
 *
 */
public interface ServerContext
{
	
	/**
	 * Sets the server status as defined by Server.*
	 * 
	 * @param status		The new value of the server status.
	 */
	public void setStatus(int status);
	
	/**
	 * Get the server's status.
	 * 
	 * @return 			The current server status.
	 */
	public int getStatus();
	
	/**
	 * Get the server's log to write messages into.
	 * 
	 * @return The server's Logger.
	 */	
	public Logger getLogger();
	
	/**
	 * Removes the passed session from the server's worker list.
	 * 
	 * @param reference	A reference to the session to be removed.
	 */
	public void removeSession(Session reference);
}
