/*
 * Tracks an element's position among matches for a descendant step and checks it against the
 * requested positions in m_aPosition. pushEnter counts the element, evaluatePredResult takes the
 * count back when the predicate fails, and pushDescData and popDescData save and restore the
 * validity flag around nested work.
 */
package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.sys.util.FailUtil;

import java.util.Stack;

public class DescPosition extends Position 
{
	private Dispatcher m_dp;
	private int m_iPosition;
	private int m_iAscPosition;
	private Stack m_stkDescData;

	private boolean m_fValidPos;

	private class DescPosData 
    {
		public boolean m_fValidPos;

		DescPosData(boolean fValidPos) 
        {
			m_fValidPos = fValidPos;
		}
	}

	public void pushEnter() 
    {
		m_iPosition++;
		m_iAscPosition = m_iPosition;
		// With m_aPosition {2}, the first counted element is invalid and the second valid.
		m_fValidPos = fValidPosition();
	}

	public void popLeave() 
    {
		m_iAscPosition--;
	}

	public void reset() 
    {
		m_iPosition = 0;
	}

	public boolean evaluatePredResult(boolean result) 
    {
		if (result) 
        {
			return m_fValidPos;
		} 
        else 
        {
			// A failed predicate undoes pushEnter's increment, so the element takes no position.
			m_iPosition--;
			return false;
		}
	}

	public void setPosHandler(FilterState fs, int[] aPosition) 
    {
	}

	public void addPosElement(Object context, boolean result) 
    {
	}

	public void evaluateCollectedContexts() 
    {
		FailUtil.internalAssert(
			false,
			"DescPosition.evaluateCollectedContexts()");
	}

	public boolean fValidPosition() 
    {
		// No requested positions means every position is valid.
		if (m_aPosition == null)
			return true;

		int i;
		for (i = 0; i < m_aPosition.length; i++)
			if (m_iAscPosition == m_aPosition[i])
				return true;
		return false;
	}

	public void pushDescData() 
    {
		if (m_stkDescData == null)
			m_stkDescData = new Stack();
		DescPosData dpd = new DescPosData(m_fValidPos);
		m_stkDescData.push(dpd);
	}

	/**
	 * Needs an earlier pushDescData, which creates the stack.
	 */
	public void popDescData() 
    {
		DescPosData dpd = (DescPosData) m_stkDescData.pop();
		m_fValidPos = dpd.m_fValidPos;
	}
}
