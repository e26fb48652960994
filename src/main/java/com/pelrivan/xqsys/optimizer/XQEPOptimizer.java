/*
 * Runs the optimizer passes over a query plan in a fixed order and returns the plan root, which
 * may be a new one. Predicates become index conditions first, and OR groups are then attached to
 * their roots. Indexed roots are built next from the IdxOptimizer shared with the first pass, and
 * finally sorts are matched to indexes and spliced out.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.xqsys.xqep.SortByExpr;
import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XIndexedRootExpr;
import com.pelrivan.xqsys.xqep.XQExpr;

import java.util.Stack;

public class XQEPOptimizer
{
	CollectionResolver m_cr;

	public XQEPOptimizer( CollectionResolver cr) {
		m_cr = cr;
	}

	public XQExpr optimize( XQExpr rootExpr ) {

		m_rootExpr = rootExpr;

		// With optimization disabled, the plan is returned untouched.
		if( m_fDisableOpt == true )
			return m_rootExpr;
		
		Stack ctx = new Stack();
		IdxOptimizer io = new IdxOptimizer();
		m_rootExpr.accept(new RootOptimizer( m_cr, io ), ctx, null);
		
		OrOptInfo oi = new OrOptInfo(null);
		m_rootExpr.accept( new OrOptimizer( m_cr ), ctx, oi );

		addORRoots( oi );
		m_rootExpr.accept( new IndexedRootBuilder( io ), ctx, null );
		m_rootExpr.accept( new SortOptimizer( m_cr ), ctx, null );
		m_rootExpr.accept( new SortOptFixup( ), ctx, null );
		m_rootExpr.accept( new IndexedRootFixup(), ctx, null );

		// A top-level sort has no parent for SortOptFixup to rewrite, so it is removed here. A
		// null result keeps the sort.
		if( m_rootExpr instanceof SortByExpr ) {
			XQExpr r = ((SortByExpr)m_rootExpr).removeIfIndexed();
			if( r != null ) {
				m_rootExpr = r; 
			}

		}

		return m_rootExpr;
	}

	private void addORRoots(OrOptInfo oi) {
		// The two vectors are parallel: entry i of the OR nodes belongs to entry i of the source
		// roots.
		for(int i=0; i<oi.m_vecRootORs.size(); i++) {
			XDBRootExpr rootExpr = (XDBRootExpr) oi.m_vecSrcRootExprs.elementAt(i);
			BMENode node = (BMENode) oi.m_vecRootORs.elementAt(i);

			XIndexedRootExpr ie = rootExpr.getIndexedRootExpr();
			ie.addBMECond(node);
		}

	}



	// Fields
	private boolean m_fDisableOpt = false;

	private XQExpr m_rootExpr;
}
