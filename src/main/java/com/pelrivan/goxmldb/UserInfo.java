package com.pelrivan.goxmldb;

/**
 * User data.
 */
public interface UserInfo
{
	/**
   * The user name.
   * @return the name
   * @exception com.pelrivan.goxmldb.XDBException
   */
	String getUserName()
    throws XDBException;
}
