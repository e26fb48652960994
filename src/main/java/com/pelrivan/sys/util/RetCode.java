package com.pelrivan.sys.util;

/**
 *          The purpose of this class is to return information about
 *     what happened to part (or most) of an abstract datatype (ADT)
 *     operation like "find" in one or two bytes.
 */

public class RetCode {
	/** normal successful code */
	public static final short OK = 1; //operation successful
	/** relatively normal erroneous code */
	public static final short EMPTY = 2; //table or list is empty
	public static final short NOT_EMPTY = 3; //table or list is NOT empty
	public static final short DUPLICATE_FOUND = 4; //insert not OK.
	public static final short END_REACHED = 5; //end of table reached
	public static final short NOT_FOUND = 6; //item not in table.
	public static final short DELETED = 7;
	public static final short NO_CURRENT = 8; //property not set for enumeration or key
	public static final short NO_CURRENT_KEY = 9; //key is null
	public static final short ALREADY_OPEN = 10; //resource is already configured

	/* PROGRAM DETECTABLE ERROR*/
	public static final short NOT_APPLICABLE = -1;

	/** Syntax or user input problem.  Requires user action to fix. */
	public static final short COMPILE_ERROR = 11; //sql parse error (likely)
	public static final short ID_DELETED = 12;
	public static final short MAX_REACHED = 13;

	//where strings, bytes, or other simple numeric types are compared we use
	//the c/c++ style testing. compare==0 if equal, <0 if lessThan, >0 if greaterThan.
	/** equals */
	public static final short CR_EQ = 51;
	/** greater than */
	public static final short CR_GT = 52;
	/** less than */
	public static final short CR_LT = 53;

	/**
	 * Maps a compareTo sign to codes 51 to 53, kept apart from status codes 1 to 13. Example: -7
	 * gives CR_LT, 0 gives CR_EQ.
	 */
	static short shortRCFromIntCompare(int i) {
		if (i < 0) {
			return CR_LT;
		} else if (i > 0) {
			return CR_GT;
		} else {
			return CR_EQ;
		}
	}

	/**
	 * Defaults to OK.
	 */
	public RetCode() {
		code = OK;
	}

	public RetCode(short typeIn) {
		code = typeIn;
	}

	/** actually, the receiver of this object has to understand
	 * the context.  In other words, depending on what is being
	 * done the value of this code will mean different things.
	 */
	public short code;
};
