package com.pelrivan.xqsys.fe.filtereng;

//
// Data that represents a filter position. It has the state current innermost
// RS context, and the also sign that represents if the state tree should be
// fully emitted.
//

class StateData
{
	Object m_RSContext;
	
	int m_EmitRSType;
	int m_iPosition;
	
	Variable m_varCurName;
	Variable m_varText;
		
	StateData(int iPosition, Object rsContext, int iEmitRSType, Variable varNodeName, Variable varText)
	{
		m_iPosition = iPosition;
		m_RSContext = rsContext;
		m_EmitRSType = iEmitRSType;
		// Duplicated so later appends to the live variables leave this snapshot unchanged; null
		// inputs leave the fields null.
		if (varNodeName != null) m_varCurName = varNodeName.duplicate();
		if (varText != null) m_varText = varText.duplicate();
	}
}
