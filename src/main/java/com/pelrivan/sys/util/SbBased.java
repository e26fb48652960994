package com.pelrivan.sys.util;

/**
 * Lets implementers append to the buffer before converting it to a string.
 */
public interface SbBased {
	/** should return a StringBuffer for neater implementation of toString */
	StringBuffer getSb();
}
