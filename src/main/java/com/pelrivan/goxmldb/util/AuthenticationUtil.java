package com.pelrivan.goxmldb.util;

import com.pelrivan.goxmldb.AuthenticationInfo;

import java.awt.Frame;

/** Utilities for authentication interactions */
public class AuthenticationUtil 
{	
	/**
	 * Shows the modal dialog over a new, never-shown Frame, disposed afterwards so it does not
	 * keep the program running. Returns null if the user cancelled.
	 */
	public static AuthenticationInfo getAuthenticationInfo()
	{
		Frame frame = new Frame();
		AuthenticationInfoDialog dialog = new AuthenticationInfoDialog(frame);
		
		dialog.show();  // call not returned until dialog has been closed
		frame.dispose();
		
		return dialog.getAuthenticationInfo();
	}
}
