package com.pelrivan.xqsys.fe.filtereng;

import java.util.Vector;

/**
 *	This class stores all the data types along with expression type
 */
public class Variable
{
	private boolean DEBUG = false;
	private	int				m_exprType;
	private	Vector			m_vecData = null;
	/**
	 * Starts at -1; incValueOS only moves it to 0, and clear puts it back to -1.
	 */
	private	int				m_iValueOS = -1;				// position pointer will move by FE
	
	/**
	 * Shared by all instances. Each constructor takes the next value, so ids start at 1 and differ
	 * between variables, copies included.
	 */
	private static int		m_curID = 1;
	private	int				m_varID;
	private	int				m_nsrid;

	private boolean		m_fNull = true;								// default will always be true
	private	String			m_name;								// QName captured in parse phase

	public static final	int		LITERAL = 1;
	public static final	int		ELEMENT = 2;
	public static final	int		ATTRIBUTE = 3;

	/**
	 *		Constructor sets data type as an Element type
	 */
	public Variable()
	{
		m_vecData	= new Vector();				// allocate default size of 10
		m_exprType = Variable.ELEMENT;


		m_varID = m_curID ++;					// increase the cur id
	}

	/**
	 *		Constructor sets name and expression type
	 *
	 *	@param	key			QName from parse
	 *	@param	exprType	is always Element or attribute
	 */
	public Variable(String name, int exprType)
	{
		m_vecData	= new Vector();				// allocate default size of 10

		m_name		= name;						// QName from parse
		m_exprType	= exprType;					// always Element or attribute

		m_varID = m_curID ++;				// increase the cur id
	}


	public void setName(String name)
	{
		m_name		= name;	
	}

	public void setNSRID(int nsrid)
	{
		m_nsrid		= nsrid;	
	}

	public int getNSRID()
	{
		return	m_nsrid;	
	}

	public void setNull(boolean fNull)
	{
		m_fNull		= fNull;	
	}

	public boolean isNull()
	{
		return	m_fNull;	
	}

	/**
	 *		Constructor sets data type as Literal holding the given data
	 *
	 *	@param	data	literal data
	 */
	public Variable(XMLData data)
	{
		m_vecData	= new Vector();				// allocate default size of 10
		m_name		= "LitData";
		m_vecData.addElement(data);
		m_exprType = Variable.LITERAL;

		m_varID = m_curID ++;				// increase the cur id
	}

	/**
	 *		Method returns XMLData at "pos" location
	 *
	 *	@return		XMLData from position "pos"
	 */
	public XMLData getValue(int pos)
	{
		// An empty vector yields null for any pos. Otherwise an index at or past getCount throws,
		// and a slot padded by setSize also yields null.
		if (m_vecData.size() == 0)
		{
			return null;
		}
		else
		{
			return (XMLData)m_vecData.elementAt(pos);
		}
	}

	/**
	 *		Method write string at the "pos" position
	 *
	 *	@param	pos			position to write
	 *	@param	value		Data to write
	 */
	public void setValue(int pos, String value)
	{
		m_fNull = false;

		if (DEBUG) System.out.println("Variable:"+getUniqueName()+".setValue(pos:"+pos+", "+value+")");
		if (m_vecData.size() <= pos)
		{
			// setSize pads with nulls, then the value fills the padded slot at pos.
			// From empty with pos 2 this gives [null, null, value], so getCount reports 3.
			m_vecData.setSize(pos+1);
			m_vecData.setElementAt(new StringData(value), pos);
		}
		else
		{
			m_vecData.setElementAt(new StringData(value), pos);
		}
	}

	/**
	 *		Method write string at the "pos" position
	 *
	 *	@param	pos			position to write
	 *	@param	data		Data to write
	 */
	public void setValue(int pos, StringData data)
	{
		m_fNull = false;

		if (DEBUG) 
		{
			if (data == null)
				System.out.println("Variable:"+getUniqueName()+".setValue(pos:"+pos+", "+"NULL"+")");
			else
				System.out.println("Variable:"+getUniqueName()+".setValue(pos:"+pos+", "+data.toString()+")");
		}
		if (data == null)
		{
			if (m_vecData.size() <= pos)
			{
				m_vecData.setSize(pos+1);
				m_vecData.insertElementAt(null, pos);
			}
			else
			{
				m_vecData.setElementAt(null, pos);
			}
		}
		else if (m_vecData.size() <= pos)
		{
			m_vecData.setSize(pos+1);
			// A new StringData is built from the argument's text, so later changes to the caller's
			// object do not reach the stored value.
			m_vecData.insertElementAt(new StringData(data.toString()), pos);
		}
		else
		{
			m_vecData.setElementAt(new StringData(data.toString()), pos);
		}
	}

	/**
	 *		Method appends string at the "pos" position
	 *
	 *	@param	pos			position to append
	 *	@param	value		Data to append 
	 */
	public void appendValue(int pos, String value)
	{
		m_fNull = false;
		if (DEBUG) System.out.println("Variable:"+getUniqueName()+".AppendValue(pos:"+pos+", "+value+")");
		// A position past the end appends at the next free index, not at pos. With two elements,
		// pos 5 stores at index 2.
		if (m_vecData.size() <= pos)
		{
			m_vecData.addElement(new StringData(value));
		}
		else
		{
			// Appends in place to the stored object; copies made by duplicate hold their own. A
			// null slot here throws NullPointerException.
			XMLData valTmp = (XMLData)m_vecData.elementAt(pos);
			valTmp.appendData(value);
		}
	}

	/**
	 *		Method clears the whole vector 
	 */
	public void clear()
	{
		if (DEBUG) System.out.println("Variable:"+getUniqueName()+".clear()");
		m_vecData.removeAllElements();

		m_iValueOS = -1;
		m_fNull = true;
	}

	/**
	 *		Method returns the current position 
	 */
	public int getValueOS()
	{
		return m_iValueOS;
	}

	/**
	 *		Method moves the pointer pointing to the current value
	 */
	public void incValueOS()
	{
		if (DEBUG) System.out.println("Variable:"+getUniqueName()+".incCurrentPosition()");
		// Moves only while negative, so repeated calls leave it at 0.
		if (m_iValueOS < 0)
			m_iValueOS ++;
	}

	/**
	 *		Method returns the orignal name
	 */
	String getName()
	{
		return m_name;
	}

	/**
	 *		Method returns the unique name, combination of orignal name and variable id 
	 */
	String getUniqueName()
	{
		return m_name+":"+m_varID;
	}

	/**
	 *		Method returns count how many elements are stored in it
	 */
	public int getCount()
	{
		return m_vecData.size();
	}

	/**
	 *		Method returns a duplicate of this object
	 */
	public Variable duplicate()
	{
		// The no-arg constructor gives the copy a fresh id. The namespace id and value offset are
		// not copied.
		Variable varNew = new Variable();

		varNew.m_name 		= m_name;
		varNew.m_exprType	= m_exprType;
		varNew.m_fNull		= m_fNull;
		
		if (m_vecData == null)
		{
			return varNew;
		}
		else
		{
			varNew.m_vecData = new Vector();
			for (int i = 0; i < m_vecData.size(); i ++)
			{
				// Each element is duplicated, so appends to this variable leave the copy unchanged.
				XMLData data = (XMLData)m_vecData.elementAt(i);
				varNew.m_vecData.addElement(data == null ? null : data.duplicate());
			}

			return	varNew;
		}
	}

	/**
	 *		Method returns the string representation of this object
	 */
	public String toString()
	{
		String newline = System.getProperty("line.separator");

		String str = "-- Variable --" + newline;

		// name		
		if (m_name != null)
		{
			str += "Name: " + m_name + newline;
		}

		// type
		str += "Type: ";
			
		switch (m_exprType)
		{
			case LITERAL:
				str += "LITERAL";
				break;
			case ELEMENT:
				str += "ELEMENT";
				break;

			case ATTRIBUTE:
				str += "ATTRIBUTE";
				break;
		} // end switch

		str += newline + "Data: ";

		// value
		if (m_vecData != null)
		{
			XMLData	valTmp = null;

			// Only the first element is shown. A null first slot leaves the data field empty.
			if (m_vecData.size() > 0)
				valTmp = (XMLData)m_vecData.elementAt(0);

			if (valTmp != null)
			{
				str += valTmp.toString();
			}
		}
			
		return str;
	}
}
