package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.UserInfo;
import com.pelrivan.goxmldb.XDBException;

/**
 *
 *		This is an implementation of the <code>UserInfo</code> interface,
 *		offering basic information about a user.
 */
public class UserInfoImpl implements UserInfo {
	/**
	 *		The name or namespace of this user.
	 */
	String m_name = null;
	
	/**
	 *		A constructor that initializes this instance to the specified name.
	 */
	public UserInfoImpl(String name) {
		m_name = name;
	}
	
	/**
	 *		Returns the user's name or id.
	 */
	public String getUserName() throws XDBException {
		return(m_name);
	}
}
