/*
 * Mutable holder for one public short, which defaults to zero.
 */
package com.pelrivan.sys.util;

public class ShortWrap {
	public 	short	s;
	public ShortWrap( short s )
	{
		this.s = s;
	}
	public ShortWrap()
	{
		s = 0;
	}
}
