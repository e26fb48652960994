/*
 * Display node for an element, rendered like an attribute node but with an E marker in its text
 * display.
 */
package com.pelrivan.sys.xml.schema.display;

import com.pelrivan.sys.xml.schema.Cardinality;

public class ElementDN extends DisplayNode {
	String m_cardSymbol = null;
	String m_simpleType = null;

	public ElementDN() {
	}

	public void setCardSymbol(String s) {
		m_cardSymbol = s;
	}

	@Override
	public void setCard(Cardinality card) {
		// Only a cardinality other than the Cardinality.ONE constant sets a symbol, and a null
		// card leaves any earlier symbol in place.
		if ((card != null) && (card.getValue() != Cardinality.ONE)) {
			m_cardSymbol = card.getValue();
		}
	}


	/**
	 * With no symbol, name e and type t give "e t", or just "e" when the type is also null.
	 */
	public String toString() {
		String s = new String();
		if (m_cardSymbol == null)  {
			s = m_name + " " + m_simpleType;
			// Display only element name
			if (m_simpleType == null) {
				s = m_name;
			}
		} else {
			if (m_simpleType == null) {
				s = m_name + " " + m_cardSymbol;
			} else {
				s = m_name + " " + m_cardSymbol + " " + m_simpleType;
			}
		}
		return s;
	}

	@Override
	public String getTextDisplay() {
		String s = "E " + m_name + " " + m_cardSymbol + " " + m_simpleType;
		return s;
	}

	@Override
	public void setSimpleType(StringBuffer simpleType) {
		m_simpleType = simpleType.toString();
	}

	
	@Override
	public String getCard() {
		return m_cardSymbol;
	}
	@Override
	public String getSimpleType() {
		return m_simpleType;
	}
	

}
