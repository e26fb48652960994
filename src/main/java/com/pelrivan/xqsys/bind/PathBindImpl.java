/*
 * Implements PathBind by passing every document event to a PathFinder built from the path's steps,
 * and collecting values wherever it reports a match. A matched element's text is gathered until
 * its end tag and stored as one StringValue, while a matched attribute or simple value is stored
 * at once, either duplicated or wrapped. setPath must run first, and eventsBegin must supply a
 * target vector or find one already set; it empties that vector before each pass.
 */
package com.pelrivan.xqsys.bind;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.pathfinder.PathFinder;

import java.util.Vector;

public 
class
PathBindImpl implements PathBind
{
	private final static String DATA_OP_STR = "data()";
	/**
	 * Static flag; when on, events are logged into m_sb and printed at the end of the document.
	 */
	private static boolean DEBUG_EMIT = false;
	
	private Vector m_vResults;
	private FlexStringBuffer m_fsbText;
	/**
	 * True from the start tag of a matched element until its end tag, or until an attribute or
	 * simple value matches.
	 */
	private boolean m_bCollectingText;
	private String m_origPath = null;
	private String m_loc = null;
	private Vector m_vSteps=null;
	private PathFinder m_pf;
	private NameSpaceRegistry m_nsr ;

	public
	PathBindImpl()
	{
		m_origPath = null;
		m_loc = null;
		m_vSteps=null;
		m_pf = new PathFinder();
		
		m_vResults = null;
		m_fsbText = new FlexStringBuffer();
		m_sb = new StringBuffer();
		m_bCollectingText = false;
	}

	public
	void
	setNSR(NameSpaceRegistry nsr) 
	{
             m_nsr = nsr;
 	}
	public
	void
	setPath(String path) throws RuntimeException {
		// The data() suffix check ignores case, but the original path is kept as given.
		String lc = path.toLowerCase();
		if (!lc.endsWith(DATA_OP_STR)) {
			throw new RuntimeException("PathBind:  Invalid path = ["+path+"].");
		}
		// Cuts off the data() suffix and the one character before it, so '/a/b/data()' gives
		// '/a/b'. Math.max keeps the end index at zero when data() starts the string.
		m_loc = path.substring(0, Math.max(0, lc.lastIndexOf(DATA_OP_STR)-1));
		m_vSteps = m_pf.makeStepVector(m_loc);
		// A path with no steps before data() is rejected.
		if (m_vSteps.size() == 0) {
			throw new RuntimeException("PathBind:  Invalid path = ["+path+"].");
		}
		m_origPath = path;

		m_pf.setStepVector(m_vSteps);
	}

	public
	String
	getPath()
        {
            return m_origPath;
        }

	public
	void
	setTarget(Vector a_vResults)
	{
		m_vResults = a_vResults;
	}

	public
	BXDocHandler
	getInputDocHandler()
	{
		return this;
	}
	
	public
	void
	eventsBegin(Vector a_vResults)
	{
		// A null argument keeps the target set earlier by setTarget.
		if (a_vResults != null) m_vResults = a_vResults;
		
		FailUtil.assertCondition(m_vResults != null, "PathBindImpl.eventsBegin:  target vector can not be null.");
		// Previous results are cleared, so the vector holds only the matches from this pass.
		m_vResults.removeAllElements();
		m_pf.reset();
	}

	public
	void
	eventsEnd()
	{
	}

	public
	void
	bxStartDocument(DocumentInfo a_di)
	{
		m_pf.bxStartDocument(a_di);
		if (DEBUG_EMIT) {
			System.out.println("PathBinder starts....");
			m_sb.setLength(0);
		}
	}
	
	public
	void
	bxEndDocument()
	{
		m_pf.bxEndDocument();
		if (DEBUG_EMIT) {
			System.out.println("PathBinder Results:  "+m_sb.toString());
		}
	}
	
	public
	void
	bxStartElement(String a_name, int a_nsInfo, int a_typeId, int a_flags)
	{
		// A child element opening inside a matched element would make data() span complex content,
		// so binding stops with an Error.
		if (m_bCollectingText) 
                {
			throw new java.lang.Error("Cannot apply data() to complex Element content.");
		}
		
		String name = a_name;
			
		m_pf.bxStartElement(name, a_nsInfo, a_typeId, a_flags);

		if (DEBUG_EMIT) {
			m_sb.append("start:  "+name);
			if (m_pf.isValid()) m_sb.append("  <--- XPath Target");
			m_sb.append("\n");
		}
		
		// isValid is checked after the PathFinder has seen this start tag, so a match begins
		// collecting with an empty buffer.
		if (m_pf.isValid()) 
        	{
			m_bCollectingText = true;
			m_fsbText.clear();
		}
	}
	
	public
	void
	bxEndElement(String a_name)
	{
		if (DEBUG_EMIT) {
			m_sb.append("  end:  "+a_name+"\n");
		}
		
		// Checked before the PathFinder processes the end tag, while it still reports the matched
		// element; for example, <b>x</b> matching /a/b yields the StringValue 'x'.
		if (m_bCollectingText && m_pf.isValid()) 
        	{
			StringValue sv = new StringValue(m_fsbText);
			m_vResults.addElement(sv);
		}
		
		// Reset on every end tag, whether it matched or not.
		m_bCollectingText = false;
		m_pf.bxEndElement(a_name);
	}
	
	public
	void
	bxAttribute(String a_name, int a_nsInfo, XDMValue a_val, FlexStringBuffer a_fsb)
	{
		m_pf.bxAttribute(a_name, a_nsInfo, a_val, a_fsb);
		
		if (DEBUG_EMIT) {
			m_sb.append(" attr:  "+a_name+"='"+a_fsb.toString()+"'");
			if (m_pf.isValidAttribute()) 
		        {
				m_sb.append("  <--- XPath Target");
			}
			
			m_sb.append("\n");
		}
		
		// A matched attribute keeps a copy of its typed value if one is given; otherwise its text
		// is wrapped as a string.
		if (m_pf.isValidAttribute()) {
			if (a_val != null) {
				XDMSimpleValue sv = (XDMSimpleValue) a_val.duplicate();
				m_vResults.addElement(sv);
			}
			else {
				StringValue sv = new StringValue(a_fsb);
				m_vResults.addElement(sv);
			}

			// Stops text collection for the enclosing element, so its later text and end tag add
			// nothing.
			m_bCollectingText = 
				false;
		}
	}

	public
	void
	bxText(FlexStringBuffer a_fsb)
	{
		m_pf.bxText(a_fsb);
		
		if (DEBUG_EMIT) {
			m_sb.append(" text:  "+a_fsb.toString()+"\n");
		}
		
		// Text pieces are appended to one buffer, so split text nodes produce a single value.
		if (m_bCollectingText && m_pf.isValid()) {
			m_fsbText.append(a_fsb.toCharArray(), 0, a_fsb.length());
		}
	}
	
	public
	void
	bxSimpleValue(XDMSimpleValue a_sv)
	{
		m_pf.bxSimpleValue(a_sv);
		
		// Typed content replaces text collection, so the element yields only the duplicated value
		// and no string at its end tag.
		if (m_pf.isValid()) {
			XDMSimpleValue sv = (XDMSimpleValue) a_sv.duplicate();
			m_vResults.addElement(sv);
			
			m_bCollectingText = false;
		}

		if (DEBUG_EMIT) {
			m_sb.append(" data:  "+a_sv.toString()+"\n");
		}
	}
	
	public
	void
	bxComment(FlexStringBuffer a_fsb)
	{
		m_pf.bxComment(a_fsb);
		
		if (DEBUG_EMIT) {
			m_sb.append(" comm:  "+a_fsb.toString()+"\n");
		}
	}
	
	public
	void
	bxProcessingInstruction(String a_target, String a_data)
	{
		m_pf.bxProcessingInstruction(a_target, a_data);
		
		if (DEBUG_EMIT) {
			m_sb.append(" proc:  "+a_target+" -- "+a_data+"\n");
		}
	}
	

	/*****************************************************************************************
	 * Utility
	 */
	private	StringBuffer m_sb;
	public 
	String 
	toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_loc+"--[");
		// Each value is preceded by a comma, so the list opens with one, as in '/a/b--[,x,y]'.
		for (int i=0; i<m_vResults.size(); i++) {
			XDMSimpleValue xdmSV = (XDMSimpleValue)m_vResults.elementAt(i);
			String sVal = xdmSV.toString();
			sb.append(","+sVal);
		}
		sb.append("]");
		return sb.toString();
	}
}
