/*
 * Builds one attribute from a child expression. emit reads the child's next item as a string and
 * sends it, with the stored name, to the registered document handler as an attribute event. It
 * does this once, then reports end-reached, and getValue returns null until reset clears the flag
 * and resets the child. getValue gets its result by running emit through XExprUtil.emitIntoXDM.
 * The child must be set with setExpr before registerDefaultDocHandler, which forwards the handler
 * to it unchecked.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class XAttribCtorExpr extends XExpr implements XQExpr, XQExprQryPlan {

	String m_name;
	XQExpr m_expValue;
	/**
	 * Set after the single attribute is emitted and cleared only by reset, so emit and getValue
	 * share one pass.
	 */
	boolean m_fEOF;
	/**
	 * Passed unchanged to bxAttribute; this class never assigns it, so here it holds its default
	 * of 0.
	 */
	int m_nsInfo;
	FlexStringBuffer m_fsb;
	
	public XAttribCtorExpr(String name){
		m_name = name;
	}

	public void reset() {
		if (m_expValue != null) {
			m_expValue.reset();
		}
		m_fEOF = false;
	}
	
	public void registerDefaultDocHandler(BXDocHandler docHandler) {
		m_expValue.registerDefaultDocHandler(docHandler);
		m_docHandler = docHandler;
	}
	
	public void setExpr(XQExpr expr) {
		m_expValue = expr;		
	}
	
	public int emit(byte scope, int emitType) throws XDBException {
		int rc = 0;
		if (m_fEOF) {
			return XQRC_ENDREACHED;
		}
		
		if (DEBUG) {
			verifyEmit(scope, emitType, null);
			preTraceEmit("XAttribCtorExpr", scope, emitType, null);
		}
		emitAttribute();
		
		// Set only after emitAttribute returns, so if that call throws, a later emit tries again.
		m_fEOF = true;
		
		if (DEBUG) {
			postTraceEmit("XElemConstructExpr", rc);
		}
		
		return rc;
	}

	private void emitAttribute() throws XDBException{
		// Precondition: the child yields an item for next-value scope; only the first value of
		// that item, read as a string, becomes the attribute value.
		String attrValue = ((StringValue)m_expValue.getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null).getValue(XDMValue.FIRST_VALUE, XmlBaseType.BT_STRING)).getData();
		FlexStringBuffer fsbVal = new FlexStringBuffer(attrValue);
		// Without a handler the child is still advanced and its value computed, but no event is
		// sent.
		if (m_docHandler != null) {
			m_docHandler.bxAttribute(m_name,	m_nsInfo, null, fsbVal);
		}
	}

	public void initialize() throws XDBException{
		if (m_expValue != null) {
			m_expValue.initialize();
		}
	}

	public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
		if (m_fEOF)
			return null;
		XDMValue xdmv = null;
		
		if (m_xdm == null)
			m_xdm = new XDMValueImpl();
		if (XExprUtil.emitIntoXDM(this, scope, m_xdm) != XQRC_OK)
			return null;
		xdmv = m_xdm.getValue(m_nvFlag, 0);
		// The first call reads with the inherited flag's current value and every later call with
		// 2.
		m_nvFlag = 2;

		return xdmv;
	}
	

	public void saveToFile(BufferedWriter bw, int iLevel) throws IOException {
		QryPlanUtil.writeExpr(bw, "XAttribCtorExpr", m_name, iLevel);
		writeBase(bw, iLevel);
		if (m_expValue != null)
			((XQExprQryPlan)m_expValue).saveToFile(bw, iLevel+1);
	}
	
	/**
	 * Visits this node, then the child; a true result returns at once without popping, so the
	 * stack still holds this node.
	 */
	public boolean accept(XQExprVisitor visitor, Stack stkParent, Object obj) {
		int nChildren = 0;
		
		if (stkParent != null)
			stkParent.push(this);
		
		if (visitor.visitExpr(this, stkParent, obj))
			return true;

		if (m_expValue != null) {
			if (m_expValue.accept(visitor, stkParent, obj))
				return true;
		}
		
		if (stkParent != null)
			stkParent.pop();
		return false;
	}
	
}
