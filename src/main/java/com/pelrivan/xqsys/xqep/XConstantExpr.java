/*
 * Yields a fixed string once. emit sends it to the handler as text, and getValue returns it or
 * writes it into the caller's reuse object. emit and getValue share one end flag, so either call
 * uses up the value for both until reset. There are no children, and initialize does nothing.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class XConstantExpr extends XExpr implements XQExpr, XQExprQryPlan {

	XDMValue m_xdmv;
	boolean m_fEOF = false;

	public XConstantExpr(String value)
	{			
		super();
		// Stored as a StringValue, which is why getValue accepts only string or same-type
		// requests.
		m_xdmv = new StringValue(value);
	}
	
	public void reset() {
		m_fEOF = false;		
	}
	
	public int emit(byte scope, int emitType) throws XDBException {
		int nRet = 0;	
		
		if (DEBUG) {
			verifyEmit(scope, emitType, null);
			preTraceEmit("XConstantExpr", scope, emitType, null);
		}
		
		if (m_fEOF) {
			if (DEBUG)
				postTraceEmit("XConstantExpr", 1);
			return XQRC_ENDREACHED;
		}
		
		FlexStringBuffer fsb = new FlexStringBuffer();
		fsb.setFromString(m_xdmv.toString());
				
		if (m_docHandler != null) {
			m_docHandler.bxText(fsb);
		}
		
		if (DEBUG)
			postTraceEmit("XConstantExpr", nRet);
			
		// Set after the handler call, so a throwing handler leaves the value available.
		m_fEOF = true;
		return nRet;
	}
	
	public void initialize() throws XDBException{
		
	}
	
	public void registerDefaultDocHandler(BXDocHandler docHandler) {
		super.registerDocHandler(docHandler);		
	}

	public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
		XDMValue xdmv = null;
		
		if (typeId != XmlBaseType.BT_STRING &&
			typeId != ST_SAME)
				FailUtil.assertFailure();
		
		if (scope == SCP_ALLVALUES)
			FailUtil.assertFailure();
		
		if (m_fEOF)
			return null;
		
		// With a reuse object the value is written into it through copyToOther and that object is
		// returned; otherwise the stored instance itself is returned.
		if (reuse != null) {
			m_xdmv.copyToOther(reuse);
			xdmv = reuse;
		}
		else
			xdmv = m_xdmv;
		
		m_fEOF = true;
		return xdmv;
	}

	public void saveToFile(BufferedWriter bw, int iLevel) throws IOException {
		QryPlanUtil.writeExpr(bw, "XConstantExpr", m_xdmv.toString(), iLevel);
		writeBase(bw, iLevel);
	}

	public boolean accept(XQExprVisitor visitor, Stack stkParent, Object obj) {
		if (stkParent != null)
			stkParent.push(this);
		
		if (visitor.visitExpr(this, stkParent, obj))
			return true;
		
		if (stkParent != null)
			stkParent.pop();
		
		return false;
	}

}
