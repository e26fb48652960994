package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.sys.util.StringUtil;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;

import java.util.Stack;

/*
		Counts nested elements until one matches a valid next filter state,
		which is then pushed; when the count drops back to the entry level
		this state pops itself.
*/

public class NestCounterState extends State {

	private int m_NestedCount;
	private Stack m_dataStack;

	public NestCounterState(State nextState, Dispatcher dp) {
		m_type = 3;
		m_dp = dp;
		m_nextState = nextState;
		m_name = "NestCounter";
	}

	public void bxStartDocument(DocumentInfo docInfo) {
	}

	public void bxEndDocument() {
	}

	/**
	 * iOffset is the element's namespace id, matched as FilterState matches a child step. Only the
	 * first next state whose namespace and name match and whose context is valid is pushed;
	 * then the count is left alone. With no match the depth grows by one. Returns true only when a
	 * state was pushed.
	 */
	public boolean processStart(int nsId, String strName) {
		boolean fState = false;
		FilterState fsNext = null;
		boolean fConstructRS = false;
		boolean fDoPush = true;
		if (m_vecStates != null) {
			for (int i = 0; i < m_vecStates.size(); i++) {
				fsNext = (FilterState) m_vecStates.elementAt(i);
				if (NameSpaceInfo.isIDEquiv(fsNext.getNSID(), nsId) &&
					(StringUtil.compare(false, strName, fsNext.getName()) == 0) &&
					fsNext.fIsContextValid()) {
					if (m_RuntimeEmitRSType == EMITDEEP)
						fConstructRS = true;
					m_dp.pushState(nsId, strName, fsNext, fConstructRS, false);
					fDoPush = false;
					fState = true;
					break;
				}
			}
		}
		if (fDoPush)
			m_NestedCount++;
		return fState;
	}

	public boolean processEnd(String s) {
		boolean fState = false;
		// A count of 1 means the element that entered this state is ending, so this state pops
		// itself; always returns false.
		if (m_NestedCount <= 1) {
			m_NestedCount = 0;
			m_dp.popState();
		} else {
			m_NestedCount--;
		}
		return fState;
	}

	public void saveStateData() {
		NestCounterData nestData = new NestCounterData(initStateData(),	m_NestedCount);
		if (m_dataStack == null)
			m_dataStack = new Stack();
		m_dataStack.push(nestData);
	}

	public void restoreStateData() {
		// Must follow a matching saveStateData: an empty Stack throws EmptyStackException, and a
		// null one throws NullPointerException.
		NestCounterData nestData = (NestCounterData) m_dataStack.pop();
		resetStateData(nestData.m_stateData);
		m_NestedCount = nestData.m_NestedCount;
	}

	protected boolean pushEnter(String strName) {
		m_iSelfNestedCount++;
		// The entering element counts as depth 1, so its own end tag pops this state.
		m_NestedCount = 1;
		return true;
	}

	protected boolean popLeave() {
		m_iSelfNestedCount--;
		return true;
	}

	public String toString() {
		String str = new String();
		State stNext;
		NestCounterState thisState = this;
		String newline = System.getProperty("line.separator");
		// Prints nothing when there are no next states.
		if (thisState.m_vecStates != null) {
			str = str + "State type: NestCounterState" + newline;
			for (int i = 0; i < thisState.m_vecStates.size(); i++) {
				stNext = (State) thisState.m_vecStates.elementAt(i);
				str = str + "NextState: ";
				str = str + stNext.getName();
				str = str + newline;
			}
		}
		return str;
	}
}
