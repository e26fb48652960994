/*
 * Marks sorts whose single key path starts at a database root and matches an index that can serve
 * an ascending order, so the index order can replace the sort. For each marked sort it records the
 * path on the root's indexed-root expression with setOrderedIndexKey and stores that indexed root
 * on the sort. SortOptFixup later splices out every sort that carries it.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.IndexView;
import com.pelrivan.xqsys.xqep.SortByExpr;
import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XIndexedRootExpr;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;
import java.util.Vector;

public class SortOptimizer implements XQExprVisitor 
{
	private CollectionResolver m_cr;

	SortOptimizer(CollectionResolver cr) {
		m_cr = cr;
	}
	
	
	public boolean visitExpr(XQExpr expr, Stack ctx, Object visitorInfo)
    {
		if (expr instanceof SortByExpr)
        {
			// The resolver argument is passed as null, and setIndexedRoot does not read it.
			setIndexedRoot((SortByExpr) expr, null);
		}
		return false;
	}

	/**
	 * Only a sort with a single key is considered; with no key, the source expression is used as
	 * the key. The sort is marked as indexed only if that path starts at an XDBRootExpr and an index
	 * on the same path exists.
	 */
	public void setIndexedRoot(SortByExpr expr, CollectionResolver cr) {
		String xpath = "";
		String keyStr = "";
		XPathExpr pathExpr = null;
		XQExpr otherExpr = null;
		XDBRootExpr rootExpr = null;
		
		XQExpr key = expr.getKeyExpr(0);
		if( key == null )
			key = expr.getSrcExpr();
		else if( expr.getKeyCount() > 1 )
			return;
		
		if( key instanceof XPathExpr) {
			XPathExpr pe = (XPathExpr) key;
			pathExpr = pe;
			otherExpr = pe;			
		}

		if (pathExpr == null) {
			return;
		}

		Stack ctx = new Stack();
		pathExpr.getExprStack(ctx);
		// As in RootOptimizer.buildBNPred, a path with no step above its database root is not
		// considered.
		if (ctx.size() > 1) {
			XQExpr e = (XQExpr) ctx.elementAt(0);
			if (!(e instanceof XDBRootExpr)) {
				return;
			} else {
				rootExpr = (XDBRootExpr) e;
			}
		}

		if (rootExpr == null) {
			return;
		}

		
		xpath = (RootOptimizer.getExprPath(ctx));

		if (rootExpr != null) {
			XIndexedRootExpr indexedRoot = rootExpr.getIndexedRootExpr();
			// Only the direction of the first key is checked, which is enough because sorts with
			// more keys returned earlier.
			boolean indexeable = isIndexeable(indexedRoot, xpath, expr.isKeyAsc(0));
			if( !indexeable )
				return;
			
			indexedRoot.setOrderedIndexKey(xpath);
			expr.setOptIndexedRoot(indexedRoot);
		}
	}




	/**
	 * Looks for an index whose path equals the sort path, ignoring case, so an index on "/a/b"
	 * matches "/A/B". A match counts only for an ascending sort, so a descending sort always gets
	 * false.
	 */
	private boolean isIndexeable(XIndexedRootExpr indexedRoot, String xpath, boolean isAsc) {
		int i;

		boolean rc = false;
		Vector v = indexedRoot.getIndexes();
		
		for( i=0; i<v.size(); i++ ) {
			IndexView iv = (IndexView)v.elementAt(i);
			if( iv.getIndexImpl().getXPath().equalsIgnoreCase(xpath) ) {
				if( isAsc ) {
					if( ! isAsc ) {
						continue;
					}
					return true;
				}
				else {
					continue;
				}
			}
		}
		return rc;
	}

}
