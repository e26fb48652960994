/*
 * Holds a text node's characters in a FlexStringBuffer and serves them as XDM values or as a
 * single text event to a BXDocHandler. getValue works as a one-shot cursor: FIRST_VALUE re-arms
 * m_bReadyToEmit, that call yields a value and clears the flag, and later calls return null until
 * re-armed.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataOutputStream;

/**
 * XDM representation of an XML text node.
 * 
 * @see XDMNode
 */
public abstract class XDMTextNode extends XDMNode implements Duplicatable {

	protected FlexStringBuffer m_buf = new FlexStringBuffer();

	protected boolean m_bReadyToEmit = true; // value is available - used by getValue()

	/**
	 * The buffer is cleared first so none of the old text remains before text is copied in.
	 */
	public void setBuffer(FlexStringBuffer  text){
		m_buf.clear();
		text.copyToOther(m_buf);
	}
	
	public void appendBuffer(FlexStringBuffer  text){
		// Only the first text.length() characters of text's array are added after the current
		// content, so "abc" with "de" appended becomes "abcde".
		m_buf.append(text.toCharArray(), 0, text.length());
	}
	
	public FlexStringBuffer getBuffer(){
		return m_buf;
	}
	
	// ---------------------------------------------------------------------------
	
	public int getLength(){
		return m_buf.length();
	}
	
	
	/**
	 * The result stays -1 for any other kind of value and for a sequence whose first value is null
	 * or not a text node; nMode is not used by any branch.
	 */
	public int compareTo(XDMValue other, byte nMode){
		int result = -1;
		XDMValue val;
		if(other instanceof XDMSimpleValue){
			XDMSimpleValue otherValue = (XDMSimpleValue) other;
			// The text is wrapped in a StringValue so the simple value is compared by string
			// rules, always with mode 0.
			StringValue sV = new StringValue(m_buf.toString());
			  result = sV.compareTo(otherValue, (byte) 0);
		}else if(other instanceof XDMTextNode){
			XDMTextNode otherText = (XDMTextNode) other;
			result = m_buf.compareTo(otherText.m_buf);
		}else if(other instanceof XDMValueImpl){
			XDMValueImpl otherSeq = (XDMValueImpl) other;
			val = otherSeq.getFirstValue();
			if(val!=null && val instanceof XDMTextNode){
				XDMTextNode firstText = (XDMTextNode)val;
				result = m_buf.compareTo(firstText.m_buf);
			}
			
		}
		return result;
 	}
	
	
	
	public abstract Object duplicate();

	public abstract void copyToOther(XDMValue other);

	public abstract String toString();

	public void toStringBuffer(FlexStringBuffer strbuf, boolean bAppend){
		if(!bAppend){
			strbuf.clear();
		}
		strbuf.append("TEXT NODE: '");
		// With bAppend false and text abc, the buffer ends as TEXT NODE: 'abc'.
		strbuf.append(m_buf.toCharArray(), 0 , m_buf.length());
		strbuf.append("'");
	}

	public int getTypeId(){
		return 0;
	}

	public short getKindId(){
		return XDMValue.XVK_TEXTNODE;
	}

	public void save(DataOutputStream out){
		
	}

	public void clear(){
		super.clear();
		m_buf.clear();
	}

	public void recycle(){
		
	}

	public XDMIterator getIterator(){
		return null;
	}

	public XDMValue getValue(byte valType, int typeId){
		if (valType == FIRST_VALUE) {
			m_bReadyToEmit = true;
		}
		if (m_bReadyToEmit) {
			StringValue sV;
			int targetTypeId =typeId;
			// Cleared before any return, so after FIRST_VALUE with ST_SIMPLE yields a string
			// value, a following NEXT_VALUE call returns null.
			m_bReadyToEmit = false;
			// type id 2 is treated as string (38)
			if(typeId == XmlBaseType.ST_SIMPLE){
				targetTypeId = XmlBaseType.BT_STRING;
			}
			if(targetTypeId == XmlBaseType.BT_STRING){
				return new StringValue(m_buf);
			}else if(XmlBaseType.isConvertible(XmlBaseType.BT_STRING, targetTypeId, null)){
				sV = new StringValue(m_buf);
				return (XDMSimpleValue)XmlBaseType.convert(sV, targetTypeId, null);
			}
			
			
			return this; // not convertible from string: return the node itself
		}
		return null;
	}

	public int emitAll(int typeId, byte docLevel, BXDocHandler docHandler){
		// Only the text event is sent and 1 is reported; typeId and docLevel are not used.
		emitStart(docHandler);
		return 1;
	}
	
	public boolean emitStart(BXDocHandler docHandler){
		docHandler.bxText(m_buf);
		return true;
	}
}
