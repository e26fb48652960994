package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.goxmldb.qryplan.FilterStateNode;
import com.pelrivan.goxmldb.qryplan.QryPlanNode;

public class StateQryPlan {
	
	State		m_st;

	public QryPlanNode buildQryPlan(State st)
	{
		if (st == null) return (null);
		
		m_st = st;
		return buildPlans(m_st);
	}
	
	// Builds a plan in the form of tree.
	private QryPlanNode buildPlans(State st)
	{
		QryPlanNode qpn = null;
		QryPlanNode qpnNext;
		
		if (st instanceof FilterState) {
			FilterState fs = (FilterState)st;
			State stChild = st.getNextState();
			
			// Marked before recursing, so a state reachable twice is planned once. The flag is
			// never cleared, so a second build over the same states yields null.
			if (fs.getPlanSaved()) return null; // The running states may share the same plan. No dupes.
			fs.setPlanSaved();
			
			qpnNext = buildPlans(stChild);
		
			// Add the predicate states of the filter state to the plan.
			qpn = new FilterStateNode(fs.getQualifiedName(),fs.getDesc(),qpnNext);
									
			for (int i = 0; i < fs.getStates().size(); i++) {
				QryPlanNode qpnChild = buildPlans((State)fs.getStates().elementAt(i));
				((FilterStateNode)qpn).addPred(qpnChild);
			}
		} else qpn = null;
		
		return qpn;		
	}
}
