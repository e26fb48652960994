package com.pelrivan.sys.util;

/*
 * Low overhead enumeration of shorts.
 */
public interface ShortEnumeration {
	/**
	 * Like java.util.Enumeration, but yields primitive shorts, so no wrapper object is made per
	 * element.
	 */
	public boolean hasMoreElements();
	public short nextElement();
}
