/*
 * Records one SAX parse event, which is a start tag with a copy of its attributes, an end tag, or
 * a run of characters, and renders it either as a tagged debug line (print) or as indented markup
 * (toString). The indent depth lives in the static m_iNest, which every instance shares and only
 * toString changes, so toString must be called in document order: each start raises the depth and
 * each end lowers it. An element marked m_invalid is tagged by print and yields null from
 * toString.
 */
package com.pelrivan.xqsys.fe.filtereng;

import org.xml.sax.AttributeList;
import org.xml.sax.helpers.AttributeListImpl;

public class HistoryElement {
	final static int StartToken = 1;
	final static int EndToken = 2;
	final static int DataToken = 3;

	String m_name;
	/**
	 * Shared nesting depth across all instances; it is never decremented below zero.
	 */
	static int m_iNest;
	AttributeListImpl m_attrs;
	int m_iType;
	char m_buf[];
	int m_offset, m_len;
	boolean m_invalid;

	HistoryElement(String name, AttributeList attrs) {
		m_name = name;
		m_attrs = new AttributeListImpl(attrs);
		m_iType = StartToken;
	}

	HistoryElement(String name) {
		m_name = name;
		m_iType = EndToken;
	}

	/**
	 * Only the array reference is kept, so the text is read from buf when printed and reflects any
	 * later change to that range.
	 */
	HistoryElement(char buf[], int offset, int len) {
		m_buf = buf;
		m_offset = offset;
		m_len = len;
		m_iType = DataToken;
	}

	String print() {
		String s = new String();

		if (m_invalid) {
			s += "<***INV***> ";
		}

		switch (m_iType) {
			case StartToken:
				s += "<Start> ";
				s += "Element:" + m_name;
				break;

			case EndToken:
				s += "<End> ";
				s += "Element:" + m_name;
				break;

			case DataToken:
				s += "<Data> ";
				StringBuffer buf = new StringBuffer(m_len);
				buf.append(m_buf,m_offset,m_len);
				String str = buf.toString();
				// A run holding just one newline prints as an empty "<Data> " entry.
				if (!(m_len == 1  &&  "\n".equals(str))) 
					s += str;
				break;
		}

		return s;
	}
	
	public String toString() {
		String s = new String();

		if (m_invalid) {
			return null;
		}

		switch (m_iType) {
			case StartToken:
				for (int i=0 ; i < m_iNest ; i++) {
					s += "\t";
				}
				s += "<";
	
				s += m_name;
				if (m_attrs != null) {
					for (int i=0; i< m_attrs.getLength(); i++) {
						String s2 = m_attrs.getName(i);
						s += " " + s2;
						s2 = m_attrs.getValue(i);
						s += "=" + s2;
					}
				}
				s += ">\n";
				m_iNest++;
				break;

			case EndToken:
				// Keeps the depth at zero when more ends than starts have been printed.
				if (m_iNest > 0) {
					m_iNest--;
				}

				for (int i=0 ; i < m_iNest ; i++) {
					s += "\t";
				}
				s += "</";
	
				s += m_name;
				s += ">\n";
				break;

			case DataToken:
				// Whitespace-only runs trim to an empty string and print nothing.
				String str = new String(m_buf,m_offset,m_len).trim();
				if (str.length()==0)
					break;
				// Text gets one tab more than the current depth: after "<a>" at depth 0 sets the
				// depth to 1, its text gets two tabs while a child tag gets one.
				for (int i=0 ; i < m_iNest+1 ; i++) {
					s += "\t";
				}
				s += str;
				s += "\n";
				break;
		}

		return s;
	}
}
