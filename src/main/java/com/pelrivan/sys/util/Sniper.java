/*
 * When the public flag m_isOn is true, fire calls destroy on the calling thread.
 */
package com.pelrivan.sys.util;

public class Sniper 
{
	public static void fire()
	{
		if ( m_isOn )
			Thread.currentThread().destroy();
	}
	public static boolean m_isOn = false;
}
