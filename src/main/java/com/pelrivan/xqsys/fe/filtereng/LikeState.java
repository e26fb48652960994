package com.pelrivan.xqsys.fe.filtereng;

/*
 * One step of a LIKE pattern; steps are chained through m_lsNext.
 */
public abstract class LikeState {
	public boolean m_fDebug = false;
	protected LikeState m_lsNext;

	public void setDebugOn() {
		m_fDebug = true;
		// Debug mode spreads down the whole chain.
		if(m_lsNext !=null) m_lsNext.setDebugOn();
	}

	/**
	 * True when chars from index i to the end match this step and every later one.
	 */
	public abstract boolean evaluate(char[] chars, int i);

	public String getLikeKeyStr() {
		return null;
	}

}
