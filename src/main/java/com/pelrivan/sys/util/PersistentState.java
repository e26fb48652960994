package com.pelrivan.sys.util;

/**
 *          Represents the state of persistent, managed objects.
 *          These objects might be inserted, updated, deleted or
 *     unchanged.
 */
public class PersistentState {
	/** An exception or other failure has invalidated this object.  The
	 * programmer cannot guarantee the state of this object.
	 */
	public static final byte INVALID = 0;
	/**
	 * This object will need to be stored persistently because
	 * it is new.
	 */
	public static final byte NEW = 1;
	/**
	 * This object matches an existing persistent memory object.
	 * This object may or may not have changed since last storage.
	 */
	public static final byte EXISTING = 2;
	/**
	 * This object matches an existing persistent memory object,
	 * and the programmer has requested that the persistent data be
	 * deleted during the next commit/flush.
	 */
	public static final byte DELETED = 3;

	/**
	 * the current state of the persistible object
	 */
	public byte state = PersistentState.INVALID;
}
