/*
 * Visitor that runs after SortOptimizer and looks for sorts carrying an optimized indexed root.
 * For each parent type it handles, it checks every child slot. A matching sort is spliced out by
 * writing its source into the parent's slot and then calling removeIfIndexed on the sort. Because
 * the splice is always done from the parent, a sort at the very top of the tree is not reached
 * here; XQEPOptimizer removes that one itself.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.xqsys.xqep.DistinctExpr;
import com.pelrivan.xqsys.xqep.SortByExpr;
import com.pelrivan.xqsys.xqep.XAndExpr;
import com.pelrivan.xqsys.xqep.XAttribCtorExpr;
import com.pelrivan.xqsys.xqep.XCompareExpr;
import com.pelrivan.xqsys.xqep.XConstantExpr;
import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XElemConstructExpr;
import com.pelrivan.xqsys.xqep.XExprListExpr;
import com.pelrivan.xqsys.xqep.XFLWRExpr;
import com.pelrivan.xqsys.xqep.XFileRootExpr;
import com.pelrivan.xqsys.xqep.XFilterExpr;
import com.pelrivan.xqsys.xqep.XFunctionExpr;
import com.pelrivan.xqsys.xqep.XIfThenExpr;
import com.pelrivan.xqsys.xqep.XNotExpr;
import com.pelrivan.xqsys.xqep.XOrExpr;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XPosExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;
import java.util.Vector;

/**
 * Removes sorts that SortOptimizer matched to an index (getOptIndexedRoot set). The parent's link to
 * the sort is replaced by the sort's source. This covers the source of a distinct, members of an
 * expression list, the in/let, where and return parts of a FLWR, and the then/else branches of an
 * if. Other expression types are left unchanged.
 */
public class SortOptFixup implements XQExprVisitor 
{
	private CollectionResolver m_cr;

	SortOptFixup() {
	}
	
	
	public boolean visitExpr(XQExpr expr, Stack ctx, Object visitorInfo)
    {
		if (expr instanceof DistinctExpr)
        {
			DistinctExpr distExpr  = (DistinctExpr) expr;
			XQExpr srcExpr = distExpr.getSrcExpr();
			// Only the distinct's direct source is checked, so a sort wrapped in another
			// expression is not matched here.
			if( srcExpr instanceof SortByExpr ) {
				SortByExpr sortExpr = (SortByExpr) srcExpr;
				if( sortExpr.getOptIndexedRoot() != null ) {
					// The distinct now reads the sort's source directly, and the order recorded on
					// the indexed root stands in for the sort.
					distExpr.setSrcExpr(sortExpr.getSrcExpr());
					sortExpr.removeIfIndexed();
				}
			}
		}
		else if (expr instanceof SortByExpr)
        {

		}
		else if (expr instanceof XAndExpr)
        {

		}
		else if (expr instanceof XAttribCtorExpr)
        {

		}
		else if (expr instanceof XCompareExpr)
        {

		}
		else if (expr instanceof XConstantExpr)
        {

		}
		else if (expr instanceof XDBRootExpr)
        {

		}
		else if (expr instanceof XElemConstructExpr)
        {

		}
		else if (expr instanceof XExprListExpr)
        {
			XExprListExpr listExpr = (XExprListExpr)expr;
			Vector v = listExpr.getExprs();
			
			// Elements are replaced in place with setElementAt, so the list keeps its size and
			// order. Only the indexed sorts become their sources.
			for( int i=0; i<v.size(); i++ ) {
				XQExpr e = (XQExpr) v.elementAt(i);
				if( e instanceof SortByExpr ) {
					SortByExpr sortExpr = (SortByExpr) e;
					if( sortExpr.getOptIndexedRoot() != null ) {
						v.setElementAt(sortExpr.getSrcExpr(), i);
						sortExpr.removeIfIndexed();
					}
				}
			}
			return false;
		}
		else if (expr instanceof XFileRootExpr)
        {

		}
		else if (expr instanceof XFilterExpr)
        {
		}
		else if (expr instanceof XFLWRExpr)
        {
			XFLWRExpr flwr = (XFLWRExpr) expr;
			XQExpr childExpr;
			// In/let clauses are read by index until getInLetExpr returns null, so the first null
			// ends the scan.
			for( int i=0; (childExpr=flwr.getInLetExpr(i)) != null; i++) {
				if( childExpr instanceof SortByExpr ) {
					SortByExpr sortExpr = (SortByExpr) childExpr;
					if( sortExpr.getOptIndexedRoot() != null ) {
						flwr.setInLetExpr(sortExpr.getSrcExpr(), i);
						sortExpr.removeIfIndexed();
					}
				}
			}
			// The where and return parts are single slots, and each is replaced only when it is an
			// indexed sort.
			if( ( (childExpr=flwr.getWhereExpr()) != null ) && ( childExpr instanceof SortByExpr ) ) {
				SortByExpr sortExpr = (SortByExpr) childExpr;
				if( sortExpr.getOptIndexedRoot() != null ) {
					flwr.setWhereExpr(sortExpr.getSrcExpr());
					sortExpr.removeIfIndexed();
				}
			}
			if( ( (childExpr=flwr.getReturnExpr()) != null ) && ( childExpr instanceof SortByExpr ) ) {
				SortByExpr sortExpr = (SortByExpr) childExpr;
				if( sortExpr.getOptIndexedRoot() != null ) {
					flwr.setReturnExpr(sortExpr.getSrcExpr());
					sortExpr.removeIfIndexed();
				}
			}
		}
		else if (expr instanceof XFunctionExpr)
        {
		}
		else if (expr instanceof XIfThenExpr)
		{
			XIfThenExpr ite = (XIfThenExpr) expr;
			XQExpr		childExpr;
			
            // The condition of the if is not rewritten here; only the then and else branches are
            // checked.
            if( ( ( childExpr = ite.getThenExpr() ) != null ) && ( childExpr instanceof SortByExpr ) ) {
                SortByExpr sortExpr = (SortByExpr) childExpr;
                if( sortExpr.getOptIndexedRoot() != null ) {
                    ite.setThenExpr(sortExpr.getSrcExpr());
                    sortExpr.removeIfIndexed();
                }
            }
			if( ( ( childExpr = ite.getElseExpr() ) != null ) && ( childExpr instanceof SortByExpr ) ) {
                SortByExpr sortExpr = (SortByExpr) childExpr;
                if( sortExpr.getOptIndexedRoot() != null ) {
                    ite.setElseExpr(sortExpr.getSrcExpr());
                    sortExpr.removeIfIndexed();
                }
            }
            
        }
		else if (expr instanceof XNotExpr)
        {

		}
		else if (expr instanceof XOrExpr)
        {
		}
		else if (expr instanceof XPathExpr)
        {
		}
		else if (expr instanceof XPosExpr)
        {
		}
		else
        {
        }
		// Every branch, including the type-specific ones, ends with a false result.
		return false;
	}
}
