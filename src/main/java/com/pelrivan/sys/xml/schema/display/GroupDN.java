/*
 * Display node for group constructs that keeps its name in m_symbol and ignores cardinality and
 * simple type. Both toString and getTextDisplay return the name.
 */
package com.pelrivan.sys.xml.schema.display;

import com.pelrivan.sys.xml.schema.Cardinality;

public class GroupDN extends DisplayNode {

	String m_symbol = null;
	
	public GroupDN() {
		
	}
	@Override
	public String getName() {
		return m_symbol;
	}

	@Override
	public void setName(String name) {
		this.m_symbol = name;
	}
	@Override
	public void setCard(Cardinality card) {

	}

	@Override
	public String getCard() {
		return "";
	}

	@Override
	public void setSimpleType(StringBuffer simpleType) {

	}

	@Override
	public String getSimpleType() {
		return "";
	}

	@Override
	public String toString() {
		return getName();
	}
	
	public String getTextDisplay() {
		return m_symbol;
	}
}
