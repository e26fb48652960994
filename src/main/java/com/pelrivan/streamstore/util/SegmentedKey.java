/*
 * A composite B-tree key made of an ordered list of component keys, each itself a Key. It is
 * written as a count followed by each component. It is read back by asking the subclass, through
 * getEmptySegmentInstance, for an empty key of the right type at each position. Ordering is
 * lexicographic: components are compared in turn and the first difference decides.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Key;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public abstract class SegmentedKey implements Key
{
	public void dataSaveKey(Object objCntx, DataOutput output)
		throws IOException
	{
		output.writeInt(m_vKeys.size());
		for (int i = 0; i < m_vKeys.size(); i++)
		{
			Key key = (Key)m_vKeys.elementAt(i);
			key.dataSaveKey(objCntx, output);
		}
	}

	public void dataLoadKey(Object objCntx, DataInput input)
		throws IOException
	{
		// Clears old components so a reused key holds only what is read.
		m_vKeys.removeAllElements();

		int nKeys = input.readInt();

		for (int i = 0; i < nKeys; i++)
		{
			// The subclass must return a key of the type written at position i, or the following
			// bytes would be read wrongly.
			Key key = getEmptySegmentInstance(i);
			key.dataLoadKey(objCntx, input);
			m_vKeys.addElement(key);
		}
	}

	public int compareTo(Object objB)
	{
		SegmentedKey keyB = (SegmentedKey)objB;

		int nKeys = m_vKeys.size();

		// Keys with different component counts cannot be ordered; for keys (1, "a") and (1, "b")
		// the first components tie and the second gives -1.
		FailUtil.assertCondition(nKeys == keyB.m_vKeys.size(),
			"Segmented Key lengths must be equal");

		for (int i = 0; i < nKeys; i++)
		{
			int diff = ((Key)m_vKeys.elementAt(i)).compareTo(keyB.m_vKeys.elementAt(i));

			// Any nonzero component result is reduced to -1 or 1.
			if (diff != 0)
				return (diff < 0) ? -1 : 1;
		}

		return 0;
	}

	/***************************************************************/
	/*                Specific Methods                             */
	/***************************************************************/

	public abstract Key getEmptySegmentInstance(int i);

	/**
	 * Returns the live vector, so changes to it alter this key.
	 */
	public Vector getValue()
	{
		return m_vKeys;
	}

	public void setValue(Vector vKeys)
	{
		// Empties the list, then adds duplicates, so later changes to the caller's keys do not
		// reach this one.
		m_vKeys.setSize(0);

		copyKeys(m_vKeys, vKeys);
	}

	public void copyKeys(Vector dstVector, Vector srcVector)
	{
		for (int i = 0; i < srcVector.size(); i++)
		{
			Key key = (Key)srcVector.elementAt(i);
			dstVector.addElement((Key)key.duplicate());
		}
	}

	public Object duplicate()
	{
		Class clazz = getClass();

		SegmentedKey key = null;

		try
		{
			// The subclass needs an accessible no-argument constructor for this to succeed.
			key = (SegmentedKey)clazz.newInstance();
		}
		catch (Exception e)
		{
			FailUtil.assertCondition(false, "cannot create instance");
		}

		// A fresh vector, so the copy shares no list with the original.
		key.m_vKeys = new Vector();

		copyKeys(key.m_vKeys, m_vKeys);

		return key;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < m_vKeys.size(); i++)
		{
			sb.append(m_vKeys.elementAt(i).toString());
			sb.append(" ");
		}

		return sb.toString();
	}

	private Vector m_vKeys = new Vector();
}
