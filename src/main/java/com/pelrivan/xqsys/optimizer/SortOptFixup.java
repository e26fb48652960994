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
			XQExpr ist = distExpr.getSrcExpr();
			if( ist instanceof SortByExpr ) {
				SortByExpr sort_byExpr = (SortByExpr) ist;
				if( sort_byExpr.getOptIndexedRoot() != null ) {
					distExpr.setSrcExpr(sort_byExpr.getSrcExpr());
					sort_byExpr.removeIfIndexed();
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
			
			for( int i=0; i<v.size(); i++ ) {
				XQExpr e = (XQExpr) v.elementAt(i);
				if( e instanceof SortByExpr ) {
					SortByExpr sort_byExpr = (SortByExpr) e;
					if( sort_byExpr.getOptIndexedRoot() != null ) {
						// The list is changed in place, so the parent sees the unwrapped source.
						v.setElementAt(sort_byExpr.getSrcExpr(), i);
						sort_byExpr.removeIfIndexed();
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
			XQExpr o;
			// The in/let slots are read by index until getInLetExpr returns null.
			for( int i=0; (o=flwr.getInLetExpr(i)) != null; i++) {
				if( o instanceof SortByExpr ) {
					SortByExpr sort_byExpr = (SortByExpr) o;
					if( sort_byExpr.getOptIndexedRoot() != null ) {
						flwr.setInLetExpr(sort_byExpr.getSrcExpr(), i);
						sort_byExpr.removeIfIndexed();
					}
				}
			}
			if( ( (o=flwr.getWhereExpr()) != null ) && ( o instanceof SortByExpr ) ) {
				SortByExpr sort_byExpr = (SortByExpr) o;
				if( sort_byExpr.getOptIndexedRoot() != null ) {
					flwr.setWhereExpr(sort_byExpr.getSrcExpr());
					sort_byExpr.removeIfIndexed();
				}
			}
			if( ( (o=flwr.getReturnExpr()) != null ) && ( o instanceof SortByExpr ) ) {
				SortByExpr sort_byExpr = (SortByExpr) o;
				if( sort_byExpr.getOptIndexedRoot() != null ) {
					flwr.setReturnExpr(sort_byExpr.getSrcExpr());
					sort_byExpr.removeIfIndexed();
				}
			}
		}
		else if (expr instanceof XFunctionExpr)
        {
		}
		else if (expr instanceof XIfThenExpr)
		{
			XIfThenExpr ite = (XIfThenExpr) expr;
			XQExpr		o;
			
            if( ( ( o = ite.getThenExpr() ) != null ) && ( o instanceof SortByExpr ) ) {
                SortByExpr sort_byExpr = (SortByExpr) o;
                if( sort_byExpr.getOptIndexedRoot() != null ) {
                    ite.setThenExpr(sort_byExpr.getSrcExpr());
                    sort_byExpr.removeIfIndexed();
                }
            }
			if( ( ( o = ite.getElseExpr() ) != null ) && ( o instanceof SortByExpr ) ) {
                SortByExpr sort_byExpr = (SortByExpr) o;
                if( sort_byExpr.getOptIndexedRoot() != null ) {
                    ite.setElseExpr(sort_byExpr.getSrcExpr());
                    sort_byExpr.removeIfIndexed();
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
		return false;
	}
}
