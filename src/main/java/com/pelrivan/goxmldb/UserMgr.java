package com.pelrivan.goxmldb;

import java.util.Enumeration;

/**
 * Responsible for creating and deleting users
 * in a {@link ServerConfigMgr}.
 */
public interface UserMgr
{
	/**
   * Refresh the data.
   * @exception com.pelrivan.goxmldb.XDBException
   */
	void refresh()
    throws XDBException;
  
	/**
   * Add a user.
   * @exception com.pelrivan.goxmldb.XDBException
   */
	void createUser(AuthenticationInfo userInfo)
    throws XDBException;
  
	/**
   * Delete a user.
   * @exception com.pelrivan.goxmldb.XDBException
   */
	void deleteUser(String userName)
    throws XDBException;
  
	/**
   * Get an <code>Enumeration</code> of
   * {@link UserInfo}.
   * @exception com.pelrivan.goxmldb.XDBException
   */
	Enumeration getUserInfoEnum()
    throws XDBException;
  
	/**
   * Get a particular UserInfo.
   * @exception com.pelrivan.goxmldb.XDBException
   * @return the <code>UserInfo</code> or
   * <code>null</code> if the user doesnt exist
   *
   */
	UserInfo getUserInfo(String userName)
    throws XDBException;
  
	/**
   * Get an <code>Enumeration</code> of
   * {@link UserPermissions}.
   * @exception com.pelrivan.goxmldb.XDBException
   */
	Enumeration getUserPermissionsEnum()
    throws XDBException;
  
	/**
   * Authenticate a user.
   * @return <code>true </code>if
   * the user name and password are valid.
   * @exception com.pelrivan.goxmldb.XDBException
   */
	boolean authenticateUser
		(
		String userName,
		String password)
    throws XDBException;
}
