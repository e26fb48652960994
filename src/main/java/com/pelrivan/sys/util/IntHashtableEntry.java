package com.pelrivan.sys.util;

/**
 * A bucket entry of IntHashtable. clone copies the rest of the chain too, so a cloned table
 * shares no entries with the original.
 */
class IntHashtableEntry implements Cloneable
{
	int hash;
	int key;
	Object value;
	IntHashtableEntry next;

	protected Object clone()
	{
		try
		{
			IntHashtableEntry entry = (IntHashtableEntry) super.clone();
			entry.next = (next != null) ? (IntHashtableEntry) next.clone() : null;
			return entry;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}
}
