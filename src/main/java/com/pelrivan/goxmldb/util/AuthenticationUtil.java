package com.pelrivan.goxmldb.util;

import com.pelrivan.goxmldb.AuthenticationInfo;

import java.awt.Frame;

/** Utilities for authentication interactions */
public class AuthenticationUtil 
{	
	/**
	 * Shows the modal dialog over a new, never-shown Frame. Returns null if the user cancelled.
	 */
	public static AuthenticationInfo getAuthenticationInfo()
	{
		AuthenticationInfoDialog dialog = new AuthenticationInfoDialog(new Frame());
		
		dialog.show();  // call not returned until dialog has been closed
		
		AuthenticationInfo info = dialog.getAuthenticationInfo();
		
		return info;
	}
}
