/*
 * Display node that keeps its name in m_symbol instead of m_name and ignores cardinality and
 * simple type. Its text display is the name, and toString is a single space.
 */
package com.pelrivan.sys.xml.schema.display;

import com.pelrivan.sys.xml.schema.Cardinality;

public class DisplayNodeAdapter extends DisplayNode {

	String m_symbol = null;
	
	public DisplayNodeAdapter() {
		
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
		return " ";
	}
	public String getTextDisplay() {
		return m_symbol;
	}

}
