package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

public interface User
{

	/*
	 * Returns the user's name.
	 */
	public String getUserName() throws XDBException;

    /*
     * Resets the password
     */
    public void setPassword(String sPasswd) throws XDBException;
}
