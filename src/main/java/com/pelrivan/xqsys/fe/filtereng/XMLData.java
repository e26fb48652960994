package com.pelrivan.xqsys.fe.filtereng;

/**
 *	This class defines all operations that should be implemented by doc elements, atomic types and 
 *	document elements helper
 */
public abstract class XMLData {

	/**
	 * Package-private with no initializer, so it stays 0 until assigned; 0 matches none of the
	 * XMLType codes.
	 */
	int	XMLType;

	/**
	 *		Every data must implement this method to get this method rightly implement to support "java" type
	 *
	 *	@return		java type
	 */
	abstract	XMLData convert(int targetType);

	/**
	 *		To be able to compare XMLData with other XMLData
	 *
	 *	@param	reverse		indication to do a normal comparison or inversed
	 *	@param	dat			Data to compare with
	 */
	abstract	int compare(boolean reverse, XMLData dat);

	/**
	 *		It also compare XMLData with other XMLData, but this is ignoring the ID (element or attribute)
	 *
	 *	@param	reverse		indication to do a normal comparison or inversed
	 *	@param	dat			Data to compare with
	 */
	abstract	int compareIW(boolean reverse, XMLData dat);

	/**
	 *		Implement the append method on each data type, as they are written in \doc element
	 *
	 *	@param	value		data to append
	 */
	abstract	void appendData(String value);

	/**
	 *		Clone itself
	 *
	 *	@return		a clone of this object
	 */
	abstract	XMLData		duplicate();

	abstract	void		setData(XMLData data);

}
