/*
 * Snapshot pushed by NestCounterState.saveStateData: base state data plus its nesting count.
 */
package com.pelrivan.xqsys.fe.filtereng;

public class NestCounterData {
	StateData m_stateData;
	int m_NestedCount;

	public NestCounterData(StateData d,int nc)
	{
		m_stateData=d;
		m_NestedCount=nc;
	}
}
