/*
 * Defers positional predicates: each context is stored with its predicate result and nesting
 * level, and evaluateCollectedContexts later numbers the true results in level order and marks
 * only those at a requested position. The constructor sets the collector's store mode to
 * STORE_DOCUMENT before any context is collected.
 */
package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.xqsys.fe.rsc.RSCollector;
import java.util.Vector;

public class DescPredPosition extends Position
{
	private Dispatcher m_dp = null;
	public Vector m_vecPos = null; 
	/**
	 * Count of true results already numbered; carried over from one evaluateCollectedContexts call
	 * to the next.
	 */
	private int m_lastPosCount = 0;
	private int m_iPosition;
	private int m_iAscPosition;

  	private class PosCounter  // A convenience struct
  	{
  		public boolean m_fResult;
  		public Object m_Context;
  		public int m_ascPosition;

  		PosCounter(Object context, boolean fResult, int ascPosition)
  		{
  			m_ascPosition = ascPosition;
  			m_Context = context;
  			m_fResult = fResult;
  		}

  		public void setResult(boolean fResult)
  		{
  			m_fResult = fResult;
  		}
  	}

	public DescPredPosition(Dispatcher dp)
	{
		m_dp = dp;
		m_dp.getRSCollector().setStoreMode(RSCollector.STORE_DOCUMENT);
	}

	public void pushEnter()
	{
	  	m_iPosition++;
		m_iAscPosition = m_iPosition;
	}

	public void popLeave()
	{
	  	m_iAscPosition--;
	}


	public void reset()
	{
	}


	/**
	 * Keeps m_vecPos sorted by m_ascPosition. The new entry goes before the first entry with a larger
	 * level, so equal levels stay in arrival order: levels 1,2,3 plus a new 2 become 1,2,2,3.
	 */
	public void addPosElement(Object context, boolean result)
	{
		PosCounter posCntr = new PosCounter(context, result, m_iAscPosition);

		if (m_vecPos == null)
			m_vecPos = new Vector();

		int i;
		for (i=0; i<m_vecPos.size(); i++)
			if (((PosCounter)m_vecPos.elementAt(i)).m_ascPosition > m_iAscPosition)
				break;
		
		m_vecPos.insertElementAt(posCntr, i);
	}


	public boolean evaluatePredResult(boolean result)
	{
		// Always true: the position test waits until the collected contexts are evaluated.
		return true; 
	}

	public void evaluateCollectedContexts()
	{
		int step = 1;
		boolean emitState;
		boolean result = false;
		int posCount = m_lastPosCount;

		for (int i = 0; i < m_vecPos.size(); i++)
		{  
			result = ((PosCounter)m_vecPos.elementAt(i)).m_fResult;
			emitState = false;

			// With m_aPosition {2} and results true, false, true, the count goes 1, 1, 2, so only
			// the third context is marked.
			if (result)
		 	{
		 		posCount++;
			 	for ( int j = 0; j < m_aPosition.length; j++)
				{
		  			if (posCount == m_aPosition[j])
		   			{
		   				emitState = true;
		   				break;
		   			}
		  		}
	  		}

   			// A context keeps its sub-path truth only at a requested position, so emitAll sends
   			// only those.
   			m_dp.getRSCollector().setSubPathTruth(((PosCounter)m_vecPos.elementAt(i)).m_Context, emitState);
		}
		m_lastPosCount = posCount;
		try
		{
			m_dp.getRSCollector().emitAll(1,
										  (byte) 0, 
									      m_dp.getRSCollector().getDocHandler());
			// The list is emptied on success and on failure, where the exception is rethrown
			// wrapped in RuntimeException.
			m_vecPos.removeAllElements();
		}
		catch(Exception e)
		{
			m_vecPos.removeAllElements();	
			throw new RuntimeException(e);
		}
	}


	public void pushDescData() {}
	public void popDescData() {}
}
