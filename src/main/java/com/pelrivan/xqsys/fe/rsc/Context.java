/*
 * Packs four boolean flags into one byte, each flag on its own bit, with static helpers that
 * either return a new byte with one bit set or cleared, or test one bit. The byte lives with the
 * caller, who must store the returned value, as the state node classes do with their m_Flags
 * field.
 */
package com.pelrivan.xqsys.fe.rsc;

public class Context
{
	// FLAGS
	private static final byte SUB_PATH_TRUTH	= 0x01;
	private static final byte SUBTREE_COLLECTED	= 0x02;
	private static final byte SUBTREE_EMITTED	= 0x04;
	private static final byte PREDICATE_TRUTH	= 0x08;

	// METHODS
	public static byte setSubPathTruth( byte in, boolean enable )
	{
		if( enable )
			return (byte)(in | SUB_PATH_TRUTH);
		else
			return (byte)(in & ~SUB_PATH_TRUTH);
	}

	public static byte setPredTruth( byte in, boolean enable )
	{
		if( enable )
			return (byte)(in | PREDICATE_TRUTH);
		else
			return (byte)(in & ~PREDICATE_TRUTH);
	}

	public static byte setSubtreeCollected( byte in, boolean enable )
	{
		if( enable )
			return (byte)(in | SUBTREE_COLLECTED);
		else
			return (byte)(in & ~SUBTREE_COLLECTED);
	}

	public static byte setSubtreeEmitted( byte in, boolean enable )
	{
		if( enable )
			return (byte)(in | SUBTREE_EMITTED);
		else
			return (byte)(in & ~SUBTREE_EMITTED);
	}

	public static boolean getSubPathTruth( byte in )
	{
		// The masked result can only be zero or the mask itself, and every mask is positive, so ">
		// 0" tests the bit; for example 0x09 & 0x01 gives 1, which is true.
		return ((in & SUB_PATH_TRUTH) > 0);
	}

	public static boolean getPredTruth( byte in )
	{
		return ((in & PREDICATE_TRUTH) > 0);
	}

	public static boolean getSubtreeCollected( byte in )
	{
		return ((in & SUBTREE_COLLECTED) > 0);
	}

	public static boolean getSubtreeEmitted( byte in )
	{
		return ((in & SUBTREE_EMITTED) > 0);
	}
}
