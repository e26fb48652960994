/*
 * Creates XDMSortItem rows for the sort system, and every row shares this factory's
 * ascending/descending flag array. Call setAscArray before createSortObject, because each row
 * copies the array reference in its constructor.
 */
package com.pelrivan.sys.xml.xdm.sort;

import com.pelrivan.sys.util.SortObject;
import com.pelrivan.sys.util.SortObjectContext;
import com.pelrivan.sys.util.SortObjectFactory;

import java.util.Vector;

public class SortItemFactory implements SortObjectFactory 
{
	
	private Vector m_vKeyClasses;
	private Class m_dataClass;
	private boolean[] m_aAsc;

	public
	SortItemFactory(Vector a_keyClasses, Class a_dataClass)
	{
		m_vKeyClasses = a_keyClasses;
		m_dataClass = a_dataClass;
	}
	
//  Used for making 'ascending' vs 'descending' sort decisions.
	public
	void
	setAscArray(boolean[] a_aAscending)
	{
		m_aAsc = a_aAscending;
	}
	
	public
	boolean[]
	getAscArray()
	{
		return m_aAsc;	
	}


	public
	SortObject
	createSortObject(SortObjectContext a_ctx)
	{
		// The context argument is ignored, so every row gets this same factory and flag array.
		return new XDMSortItem(this);
	}
}
