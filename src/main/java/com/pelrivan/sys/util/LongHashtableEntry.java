package com.pelrivan.sys.util;

/**
 * A bucket entry of LongHashtable. clone copies the rest of the chain too, so a cloned table
 * shares no entries with the original.
 */
class LongHashtableEntry implements Cloneable
{
	long hash;
	long key;
	Object value;
	LongHashtableEntry next;

	protected Object clone()
	{
		try
		{
			LongHashtableEntry entry = (LongHashtableEntry) super.clone();
			entry.next = (next != null) ? (LongHashtableEntry) next.clone() : null;
			return entry;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}
}
