/*
 * Lets an object expose and change a boolean needed flag.
 */
package com.pelrivan.sys.util;

public interface KeyNeeded {
	public void setNeeded(boolean aNeeded);
	public boolean isNeeded();

}
