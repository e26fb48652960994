package com.pelrivan.xqsys.fe.filtereng;

/**
 *	This class seems very similar with XMLData class, where it contains all the 
 *	data types along with it's constants declared
 */
public class XMLType {

	// data types
	final static int	STRING	= 1;
	final static int	BINARY	= 2;
	final static int	DATE	= 3;
	final static int	INTEGER	= 4;
	final static int	FLOAT	= 5;			/* 4 byte */
	/**
	 * Codes are not contiguous; 6 and 7 are unassigned.
	 */
	final static int	DOUBLE	= 8;			/* 8 byte */
}
