/*
 * Receives document events as a BXDocHandler, hands each to the current State, and forwards the
 * events that state lets through to an RSCollector. pushState and popState move between states
 * with a stack: the outgoing state gets pushLeave and is pushed, the new one gets pushEnter, and
 * popState reverses this with popLeave and popEnter. Each text chunk is also appended to every
 * registered StateVarSynch. When a document ends in filter mode, the current state's child
 * position handler evaluates the contexts it collected.
 */
package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.SAXToBXConverter;
import com.pelrivan.sys.xml.util.XmlUtil;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.fe.rsc.RSCollector;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Dispatcher implements BXDocHandler 
{
	private boolean DEBUG = false;

	public static final int FILTER_MODE = 1;
	public static final int INSERT_MODE = 2;
	public static final int REPLACE_MODE = 3;

	//relative insert position
	public static final int NEXT_SIBLING = 4;
	public static final int PREVIOUS_SIBLING = 5;

	/**
	 * State receiving events; setRoot and setState both assign it, and bxStartDocument calls it
	 * without a null check, so a root must be set first.
	 */
	private State m_curState = null;

	/**
	 * Incremented once per bxEndDocument.
	 */
	private int m_iStateOS;
	private int m_iStateCount;

	private Stack m_StateStack = null;
	private Stack m_EvalStack = null;

	/**
	 * Trace output; while null, emit writes nothing.
	 */
	private Writer m_out = null;

	private Vector m_vecStaticVars = null;
	private Vector m_vecDynVars = null;

	private int m_currMode = FILTER_MODE;

	private int m_relativeInsertPos = 0; 

	private RSCollector m_RSCollector = null;

	private RSCollector m_EditCollector = null;

	private boolean m_bEditTextEmitted = false;
	private char m_editBuf[]=null;
	private char m_attrName[]=null;

	private boolean m_EditCollectorEmitted = false;

	private Object m_root = null;

	/**
	 * Collector context of the last entered state with getLastPosition set; cleared at each
	 * document start.
	 */
	private Object m_lpContext = null;

	private Stack m_stkPrefixMap = null;

	/**
	 * Created on the first addDescTextElement; each entry receives every text chunk.
	 */
	private Vector m_vecDescText;

	public Dispatcher() 
	{
		m_StateStack = new Stack();
		m_EvalStack = new Stack();
		m_RSCollector = new RSCollector();
		m_vecStaticVars = new Vector();
		m_vecDynVars = new Vector();
	}

	public void setMode(int mode) 
	{
		m_currMode = FILTER_MODE;
	}

	public void setRelativeInsertPosition(int pos) 
	{
		m_relativeInsertPos = pos;
	}

 	/**
 	 * Parses strEdit as XML into a fresh RSCollector whose handler is m_RSCollector. If strEdit is
 	 * not well-formed, its raw characters go to m_editBuf and m_EditCollector becomes null; other
 	 * failures go to FailUtil.assertFailure.
 	 */
 	public void setEditString(String strEdit)
 	{
		// Get ready to receive and resolve the edit text.
	 	InputSource is = 
		    	new InputSource(new StringReader(strEdit));

		m_EditCollector = new RSCollector();

		SAXToBXConverter sbc = 
			new SAXToBXConverter(m_EditCollector, true);

		m_EditCollector.registerDocHandler(m_RSCollector);

		XMLReader xmlReader = null;
		Object oCtx=null;

		xmlReader = XmlUtil.getSAXParser();
		XmlUtil.setPreferences(xmlReader, sbc, sbc, new DefaultHandler());

	 	try 
	 	{
	 		xmlReader.parse(is);
	 		m_EditCollector.setFlushTree();
	 	}
	 	catch (SAXParseException saxpe)
	 	{
	 		m_editBuf = strEdit.toCharArray();
			m_EditCollector = null;
	 	}
	 	catch (Exception e)
	 	{
	 		FailUtil.assertFailure(e.getMessage());
	 	}
	}

  	public void setAttrName(String attrName)
  	{
  		this.m_attrName = attrName.toCharArray();
  	}

	public BXDocHandler getDocHandler() 
	{
		return this;
	}

	public void setRoot(State state) 
	{
		m_curState = state;
	}

	public State getRoot() 
	{
		return m_curState;
	}

	public void setOut(Writer out) 
	{
		m_out = out;
	}

	public void setState(State state) 
	{
		m_curState = state;

		if (m_out != null) 
		{
			emit("Setting State to " + state.getName());
		}
	}

	public String getCurrentNSPrefix()
	{
		String pfx = null;
		if ((m_stkPrefixMap == null) || (m_stkPrefixMap.empty()))
			return pfx;

		// lastElement of a Stack is its top, the most recently pushed prefix.
		pfx = (String)m_stkPrefixMap.lastElement();
		return pfx;
	}

	public void validateRS(Object context, byte state) 
	{
		emit("Discarding result set *** NYI !");

		m_RSCollector.setEmitState(context, state);
	}

	public RSCollector getRSCollector() 
	{
		return m_RSCollector;
	}

	public Stack getEvalStack() 
	{
		return m_EvalStack;
	}

	public void pushState(int nsId, String name, State state, boolean fEmit, boolean fSuppressStart) 
	{
		State temp = m_curState;
		// The outgoing state is told first and kept on the stack so popState can return to it.
		m_curState.pushLeave();

		m_StateStack.push(m_curState);

		if ((m_currMode == FILTER_MODE)) 
		{
			if (state.fEmitRS() || fEmit) 
			{
				// When a last-position context is already recorded and the new state is also
				// last-position, the collector is reset before the new start element.
				if ((m_lpContext != null) && state.getLastPosition()) 
				{
					m_RSCollector.reset();
				}

				int typeId = XmlBaseType.BT_STRING;
				int flags = 0;

				if (!fSuppressStart) 
				{
					m_RSCollector.bxStartElement(name, nsId, typeId, flags);
				}

				// For position-calculating states, the node just started gets the state's step
				// level and a nest level one above its self-nest level.
				if (state.fPosCalcEmit()) 
				{
					m_RSCollector.setNodeProperties(
														m_RSCollector.getContext(),
														true,
														true,
														state.getStepLevel(),
														state.getSelfNestLevel() + 1,
														RSCollector.NOTHING);
				}
			}
		}

		// Paired with restoreStateData in popState under the same condition, so the state's data
		// survives a self-nested entry.
		if (state.m_iSelfNestedCount >= 1) 
		{
			state.saveStateData();
		}

		if (fEmit) 
		{
			state.setRuntimeEmitState(State.EMITDEEP);
		}

		if (state.fRSContextCollected()) 
		{
			// Read after any start element above has been sent to the collector.
			Object curCtx = getRSCollector().getContext();
			state.setContext(curCtx);

			if (state.getLastPosition()) 
			{
				m_lpContext = curCtx;
			}
		}

		setState(state);

		emit("from push");

		state.pushEnter(name);

		// Attribute-only states send attribute 0's value as text right after entry; if reading it
		// fails, nothing is sent.
		if ((m_currMode == FILTER_MODE) && state.getNdEmit(State.NDEMIT_ATTRIBONLY)) 
		{
			if ((m_lpContext != null) && state.getLastPosition()) 
			{
				m_RSCollector.clear();
			}

			try 
			{
				char attrValue[] = state.getAttributeValue(0).toCharArray();
				FlexStringBuffer fsb = new FlexStringBuffer();
				fsb.setFromBuffer(attrValue, 0, attrValue.length);

				m_RSCollector.bxText(fsb);

			} 
			catch (Exception e) 
			{
			}
		}
	}

	public State popState() 
	{
		State temp = m_curState;

		// Mirrors pushState in reverse: leave and restore the current state, then pop the previous
		// one and re-enter it; an empty stack makes pop throw EmptyStackException.
		m_curState.popLeave();

		if (m_curState.m_iSelfNestedCount >= 1) 
		{
			m_curState.restoreStateData();
		}

		State ret = (State) m_StateStack.pop();
		ret.popEnter();
		setState(ret);

		emit("from pop");

		return ret;
	}

	public void addStaticVar(Variable var) 
	{
		m_vecStaticVars.addElement(var);
	}

	public void addDynVar(Variable var) 
	{
		m_vecDynVars.addElement(var);
	}

	public Stack getStateStack() 
	{
		return m_StateStack;
	}

	private void emit(String str) 
	{
		if (m_out == null)
			return;
		try 
		{

			// A line separator goes before each message; write errors are ignored.
			String newLine = System.getProperty("line.separator");
			m_out.write(newLine);
			m_out.write(str);
			m_out.flush();
		}
		catch (IOException ioe) {}
	}

	public boolean isStateOnStack(State fsState) 
	{
		if (m_StateStack == null)
			return false;

		// Only FilterState entries are compared, using equals.
		for (int i = 0; i < m_StateStack.size(); i++) 
		{
			Object inStack = m_StateStack.elementAt(i);
			if (inStack instanceof FilterState)
				if (((FilterState) inStack).equals(fsState))
					return true;
		}

		return false;
	}

	private void Log(String sMessage, String sFileName) 
	{
		FileWriter logFile;
		try 
		{
			// Opens the file in append mode and closes it on each call; errors go to standard
			// output.
			logFile = new FileWriter(sFileName, true);
			logFile.write(sMessage);
			logFile.flush();
			logFile.close();
		} 
		catch (Exception e) 
		{
			System.out.println("Log Error:  " + e.getMessage());
		}
	}

	public void addDescTextElement(StateVarSynch se) 
	{
		if (m_vecDescText == null)
			m_vecDescText = new Vector();

		m_vecDescText.addElement(se);
	}

	public void removeDescTextElement(StateVarSynch se) 
	{
		// Needs an earlier addDescTextElement, which creates the vector.
		m_vecDescText.removeElement(se);
	}

	public void bxStartDocument(DocumentInfo docInfo) 
	{
		m_root = null;
		
		m_lpContext = null;

		m_curState.bxStartDocument(docInfo);
		
		m_RSCollector.bxStartDocument(new DocumentInfo(docInfo));

	}

	public void bxEndDocument() 
	{

		m_curState.bxEndDocument();
		m_RSCollector.bxEndDocument();

		if (m_currMode == FILTER_MODE) 
		{
			// In filter mode the current state must be a FilterState; its child position handler,
			// if any, runs its deferred evaluation after the document has ended.
			Position ph = ((FilterState) m_curState).getChildPosHandler();
			if (ph != null)
				ph.evaluateCollectedContexts();
		}

		m_iStateOS++;
	}

	public void bxStartElement(String name, int nsInfo, int typeId, int flags) 
	{
		// Events arriving before any state is set are ignored.
		if (m_curState == null) 
		{
			return;
		}

		// processStart runs first; its return value can keep the start tag from reaching the
		// collector.
		boolean suppressEnter =
			m_curState.processStart(nsInfo, name);

		if ((m_currMode == FILTER_MODE)
			&& (!suppressEnter)
			&& (m_curState.fEmitRS())) 
		{
			m_RSCollector.bxStartElement(name, nsInfo, typeId, 0);
		}
	}

	public void bxEndElement(String name) 
	{
		// The emit check uses the state that is current before processEnd runs.
		if ((m_currMode == FILTER_MODE) && m_curState.fEmitRS()) 
		{
			m_RSCollector.bxEndElement(null);
		}

		m_curState.processEnd(null);
	}

  	public void bxAttribute(String name, int nsInfo, XDMValue typedValue, FlexStringBuffer rawValue)
  	{
  		boolean fEmit = m_curState.fEmitAttrib( name, nsInfo, typedValue, rawValue);
  		if (fEmit)
		    m_RSCollector.bxAttribute(name, nsInfo, typedValue, rawValue);
	}

	public void bxText(FlexStringBuffer fsb) 
	{
		// The state sees the text before the descendant-text entries and the collector do.
		m_curState.processCharData(fsb.toCharArray(), 0, fsb.length());


		// Append value to past descendent texts.
		if (m_vecDescText != null) 
		{
			StateVarSynch se;
			for (int i = 0; i < m_vecDescText.size(); i++) 
			{
				se = (StateVarSynch) m_vecDescText.elementAt(i);
				se.appendStateData(
					new String(fsb.toCharArray(), 0, fsb.length()));
			}
		}

		// Text is not forwarded while getNdEmit(NDEMIT_ATTRIBONLY) holds. In that case pushState sends attribute
		// 0's value instead.
		if ((m_currMode == FILTER_MODE)
			&& m_curState.fEmitRSData()
			&& !m_curState.getNdEmit(State.NDEMIT_ATTRIBONLY)) 
		{
			m_RSCollector.bxText(fsb);
		}

	}

	public void bxSimpleValue(XDMSimpleValue val) 
	{
		// Simple values go to the collector without any state or mode check.
		m_RSCollector.bxSimpleValue(val);
	}

  	public void bxComment(FlexStringBuffer fsb)  
  	{
  		// Comments and processing instructions need both state checks but no mode check.
  		if (m_curState.fEmitRS() && m_curState.fEmitComment())
  		{
			m_RSCollector.bxComment(fsb);
  		}
	}

  	public void bxProcessingInstruction(String target, String pi_data)  
  	{
  		if (m_curState.fEmitRS() && m_curState.fEmitProcInst())
			m_RSCollector.bxProcessingInstruction(target,pi_data);
	}
}
