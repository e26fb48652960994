/*
 * Turns comparison and text-search predicates whose path operand starts at a database root into
 * index condition nodes (BMENode) and attaches them to that root's indexed-root expression. As a
 * visitor, visitExpr sends each compare to buildBNPred and each text search to buildBNTextSearch
 * with standAlone false, so the results are registered. The static builders can also be called
 * with standAlone true to get the node without registering it. Both builders reduce the operand's
 * expression stack to a path string with getExprPath and read each key expression once as a
 * string.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.fe.filtereng.LikeState;
import com.pelrivan.xqsys.xqep.DotExpr;
import com.pelrivan.xqsys.xqep.TextSearchExpr;
import com.pelrivan.xqsys.xqep.XCompareExpr;
import com.pelrivan.xqsys.xqep.XConstantExpr;
import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XFilterExpr;
import com.pelrivan.xqsys.xqep.XNotExpr;
import com.pelrivan.xqsys.xqep.XOrExpr;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;
import com.pelrivan.xqsys.xqep.XVarExpr;

import java.util.Stack;
import java.util.Vector;

public class RootOptimizer implements XQExprVisitor
{
	IdxOptimizer m_io;
	CollectionResolver	m_cr;

	RootOptimizer(CollectionResolver cr, IdxOptimizer io)
    {
		m_cr = cr;
		m_io = io;
	}


	/**
	 * Comparisons and text searches are handled here, and every other type passes through
	 * unchanged. An OR or NOT reaching this visitor raises a RuntimeException.
	 */
	public boolean visitExpr(XQExpr expr, Stack ctx, Object visitorInfo)
    {
		if (expr instanceof XCompareExpr)
        {
			buildBNPred((XCompareExpr) expr, false, m_cr);
		}
		else if (expr instanceof XOrExpr)
        {
			throw new RuntimeException();
		}
		else if (expr instanceof XNotExpr)
        {
			throw new RuntimeException();
		}
		else if (expr instanceof TextSearchExpr)
        {
			buildBNTextSearch((TextSearchExpr) expr, false, m_cr);
		}
		return false;
	}

	/**
	 * Concatenates the stack's steps from bottom to top: each path step adds "//" when descending,
	 * else "/", and then its name, while filters, dots and database roots add nothing. For example
	 * [root, descending a, b] gives "//a/b". An empty stack gives "", and any other expression
	 * type makes the result null.
	 */
	public static String getExprPath(Stack ctx)
    {
		String xpath = "";
		int 	state = 0;
		for (int i=0; i<ctx.size(); i++)
        {
			XQExpr expr = (XQExpr) ctx.elementAt(i);
			if (expr instanceof XPathExpr)
            {
				XPathExpr p = (XPathExpr) expr;
				if (p.isDescending() == true)
                {
					xpath = xpath + "//";
				}
				else
                {
					xpath = xpath + "/";
				}

				xpath += p.getName();
				state = 1;
			}
			else if (expr instanceof XFilterExpr)
            {
			}
			else if ((expr instanceof DotExpr) || (expr instanceof XDBRootExpr) )
            {
			}
			else
            {
				return null;
			}
		}

        return xpath;
	}

	public static BMENode buildBNPred(XCompareExpr expr, boolean standAlone, CollectionResolver cr) {
		XPathExpr pathExpr = null;
		XConstantExpr constExpr = null;
		XQExpr otherExpr = null;
		XDBRootExpr rootExpr = null;
		BMENode result = null;
		int compareType = expr.getCompareType();
		if (expr.getLeftExpr() instanceof XPathExpr) {
			pathExpr = (XPathExpr) expr.getLeftExpr();
			otherExpr = expr.getRightExpr();
			// A LIKE comparison carries no right operand, so its key string, when present, becomes
			// the constant to match.
			if (otherExpr == null) {
				LikeState ls = expr.getLikeState();
				if (ls != null) {
					String likeKeyStr = ls.getLikeKeyStr();
					if (likeKeyStr != null) {
						otherExpr = new XConstantExpr(likeKeyStr);
					}
				}
			}
		} else if (expr.getRightExpr() instanceof XPathExpr) {
			pathExpr = (XPathExpr) expr.getRightExpr();
			otherExpr = expr.getLeftExpr();
			// The path is the right operand, so the ordering comparison is reversed.
			switch (compareType) {
			case XCompareExpr.CT_GT: compareType = XCompareExpr.CT_LT; break;
			case XCompareExpr.CT_GE: compareType = XCompareExpr.CT_LE; break;
			case XCompareExpr.CT_LT: compareType = XCompareExpr.CT_GT; break;
			case XCompareExpr.CT_LE: compareType = XCompareExpr.CT_GE; break;
			}
		}

		if (pathExpr == null) {
			return null;
		}

		// The path's stack must hold a database root as its first entry plus at least one step. A
		// one-entry stack leaves rootExpr null, so the method returns null.
		Stack ctx = new Stack();
		pathExpr.getExprStack(ctx);
		if (ctx.size() > 1) {
			XQExpr firstExpr = (XQExpr) ctx.elementAt(0);
			if (!(firstExpr instanceof XDBRootExpr)) {
				return null;
			} else {
				rootExpr = (XDBRootExpr) firstExpr;
			}
		}

		if (rootExpr == null) {
			return null;
		}

		// Only constant keys can become index bounds, so a path compared to any other expression
		// yields null.
		if (!(otherExpr instanceof XConstantExpr))
			return null;
		constExpr = (XConstantExpr) otherExpr;

		String xpath = "";
		String keyStr = "";
		if (constExpr == null) {
			constExpr = new XConstantExpr("PA");
			System.out.println("Like Optimization NYI !");
		}

		// The constant is reset and then read once as a string, and that string becomes the index
		// key.
		constExpr.reset();
		XDMValue keyValue = null;
		try {
			keyValue = constExpr.getValue(XQExpr.SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
		} catch (XDBException xe) {
			// should never happen
			throw new RuntimeException(xe.getMessage());
		}
		keyStr = keyValue.toString();

		xpath = getExprPath(ctx);

		// compare type 7 is a LIKE comparison
		if (expr.getCompareType() == XCompareExpr.CT_LIKE) {
			// LIKE is tested on the original compare type, because the swap above only touches the
			// ordering operators.
			result = createOptLike(cr, rootExpr, keyStr, xpath);
		} else {
			result = createOptPred(cr, rootExpr, keyStr, xpath, compareType);
		}

		if (rootExpr != null) {
			// Only non-standalone calls register the node with the root's indexed-root expression.
			if (!standAlone) {
				rootExpr.getIndexedRootExpr().addBMECond(result);
			}
		}
		return result;
	}

	public static BMENode buildBNTextSearch(TextSearchExpr expr, boolean standAlone, CollectionResolver cr){

		XPathExpr pathExpr = null;
		XVarExpr varExpr = null;
		XQExpr otherExpr = null;
		XDBRootExpr rootExpr = null;
		Stack ctx = null;
		// A variable source contributes the expression stack stored with its variable, so the
		// search can still be traced back to its root.
		XQExpr srcExpr = expr.getSrcExpr();
		if (srcExpr instanceof XPathExpr) {
			pathExpr = (XPathExpr) srcExpr;
			ctx = new Stack();
			pathExpr.getExprStack(ctx);
		} else if (srcExpr instanceof XVarExpr) {
			varExpr = (XVarExpr) srcExpr;
			ctx = varExpr.getVar().getExprStack();
		} else {
			return null;
		}

		XQExpr firstExpr = (XQExpr) ctx.elementAt(0);
		if (!(firstExpr instanceof XDBRootExpr)) {
			return null;
		} else {
			rootExpr = (XDBRootExpr) firstExpr;
		}

		if (rootExpr == null) {
			return null;
		}


		Vector keyExprs = expr.getKeyExprs();
		BNTextSearch textResult = new BNTextSearch();

		// Each key expression is reset and read as one string key. A failure while evaluating a
		// key becomes a RuntimeException.
		for (int i = 0; i < keyExprs.size(); i++) {
			XQExpr keyExpr = (XQExpr) keyExprs.elementAt(i);
			keyExpr.reset();
			XDMValue keyValue = null;
			try {
				keyValue = keyExpr.getValue(XQExpr.SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
			} catch (XDBException xe) {
				// should never happen
				throw new RuntimeException(xe.getMessage());
			}
			textResult.addKey(keyValue.toString());
		}

		// Any Throwable while setting up the node drops the optimization and returns null.
		try {
			textResult.setQualifiedXPath(getExprPath(ctx));
			textResult.init(rootExpr);
		} catch (Throwable t) {
			return null;
		}


		BMENode result = textResult;

		if (rootExpr != null) {
			if (!standAlone) {
				rootExpr.getIndexedRootExpr().addBMECond(result);
			}
		}
		return result;
	}

	/**
	 * Maps the comparison to an index range in which a null bound is open. For key "10", EQ gives
	 * [10,10], GT gives (10, open), GE gives [10, open), LT gives (open, 10) and LE gives (open,
	 * 10]. NE and all other types have no range and return null.
	 */
	private	static BMENode createOptPred( CollectionResolver cr, XDBRootExpr optRoot, 	String constKey,
										  String xpathKey, int compareType) {
		BNPred optPred = new BNPred();
		boolean fIncludeLow = true;
		boolean fIncludeHigh = true;
		String lowKey = constKey;
		String highKey = null;
		Root root;

		switch (compareType)
		{
		case XCompareExpr.CT_EQ:
			fIncludeHigh = true;
			highKey = lowKey;
			break;
		case XCompareExpr.CT_NE:
			return null;
		// GT excludes the low bound and then falls through to GE, which leaves the high bound
		// open. LT likewise falls through to LE after excluding the high bound, and LE's
		// fIncludeLow only affects the null low bound.
		case XCompareExpr.CT_GT:
			fIncludeLow = false;
		case XCompareExpr.CT_GE:
			highKey = null;
			break;
		case XCompareExpr.CT_LT:
			fIncludeHigh = false;
		case XCompareExpr.CT_LE:
			fIncludeLow = true;
			highKey = lowKey;
			lowKey = null;
			break;
		default:
			return null;
		}

		String indexName = null;

		// A failing root lookup returns null. The index name stays null when it is passed to init.
		try {
			root = cr.getRoot(optRoot.getDSNName(), optRoot.getRootName());
			indexName = null;
		}
		catch (Exception e)
		{
			return null;
		}

		try {
			optPred.init(optRoot, indexName, lowKey, fIncludeLow, highKey, fIncludeHigh);
			optPred.setQualifiedXPath(xpathKey);
		}
		catch (Throwable t)
		{
			return null;
		}
		return optPred;
	}

	/**
	 * Builds a LIKE node from the pattern key and the resolved root. It returns null if the root
	 * lookup or the node setup fails.
	 */
	private static BMENode  createOptLike(  CollectionResolver cr, XDBRootExpr optRoot, String likeKeyStr, String xpath) {
		BNLike  bnLike = new BNLike();
		Root root;
		String indexName = null;

		try {
			root = cr.getRoot(optRoot.getDSNName(), optRoot.getRootName());
			indexName = null;
		}
		catch (Exception e)
		{
			return null;
		}

		try {
			bnLike.init(optRoot, root, indexName, likeKeyStr);
			bnLike.setQualifiedXPath(xpath);
		}
		catch (Throwable t)
		{
			return null;
		}
		return bnLike;
	}
}
