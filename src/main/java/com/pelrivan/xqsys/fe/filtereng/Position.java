/*
 * Defines position tracking for positional predicates: subclasses are told when an element starts
 * (pushEnter) and ends (popLeave), collect per-context results and evaluate them. m_aPosition
 * holds the positions to test, stored by reference through setPositions.
 */
package com.pelrivan.xqsys.fe.filtereng;

public abstract class Position {
	
	protected int[] m_aPosition;
    
	//
	//	Called when an element starts.
	//
	public abstract void pushEnter();
    
	//
	//	Called when an element ends.
	//
	public abstract void popLeave();
    
	public abstract void reset();
    
	public abstract void evaluateCollectedContexts();
    
	public abstract boolean evaluatePredResult(boolean result);
    
	public abstract void addPosElement(Object context,boolean result);
    
	public abstract void pushDescData();
    
	public abstract void popDescData();
    
	//
	//	Not supported by default; always throws.
	//
	public boolean fValidPosition() throws Throwable {
		// The base version throws on every call, so callers get an exception unless a subclass
		// overrides it.
		throw new Exception("fValidPosition not supported for Descendant Positional Predicates.");
	}
    
	public void setPositions(int[] posArray) {
		m_aPosition = posArray;
	}
    
	public int[] getPositions() {
		return m_aPosition;
	}
}
