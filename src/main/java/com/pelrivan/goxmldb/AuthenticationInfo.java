/*
 * Holds a user name and an MD5 digest of the name followed by the password. The plain password
 * itself is never stored in either field.
 */
package com.pelrivan.goxmldb;

import com.pelrivan.sys.util.Md5;

import java.io.IOException;

public class AuthenticationInfo
{
	private String userName;
	private String encryptedPassword;
  
	public AuthenticationInfo(String userName, String password)
	{
		try
		{
			this.userName = userName;
			// The digest input is userName + password, so two users with the same password get
			// different digests.
			Md5 md5 = new Md5(userName + password);
			encryptedPassword = md5.getDigestString();
		}
		catch(IOException e)
		{
			;
		}
	}
  
	public AuthenticationInfo()
	{
		// Fixed default account used when no credentials are supplied.
		this("administrator", "goxmldb");
	}
  
	public String getEncryptedPassword()
	{
		return encryptedPassword;
	}
  
	public String getUserName()
	{
		return userName;
	}
}
