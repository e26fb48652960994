/*
 * Name, host and port record for one configured server. The fields are public and SystemManager
 * reads them directly, so values can change without the setters.
 */
package com.pelrivan.goxmldb;

public class ServerInfo
{
	public String m_name;
	public String m_hostName;
	public int m_port;
  
	/**
	 * Leaves the name and host null and the port 0 until they are set.
	 */
	public ServerInfo()
	{
		super();
	}
  
	public ServerInfo(String name, String hostName, int port)
	{
		super();
		m_name = name;
		m_hostName = hostName;
		m_port = port;
	}
  
	public void setName(String name)
	{
		m_name = name;
	}
  
	public String getName()
	{
		return m_name;
	}
  
	public void setHostName(String hostName)
	{
		m_hostName = hostName;
	}
  
	public String getHostName()
	{
		return m_hostName;
	}
  
	public void setPort(int port)
	{
		m_port = port;
	}
  
	public int getPort()
	{
		return m_port;
	}
}
