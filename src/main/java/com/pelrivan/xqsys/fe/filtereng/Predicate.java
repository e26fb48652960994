/*
 * Tests either whether the left expression exists or how each value of its variable compares with
 * the right expression. ANY stops at the first true comparison and ALL at the first false one; the
 * last result is returned. LIKE predicates match the trimmed left text against a chain of
 * LikeState steps instead of comparing.
 */
package com.pelrivan.xqsys.fe.filtereng;

/*
	Predicate = Compare/Exists, Expression [CompareOp Expression]
*/
public class Predicate {
	public static final int ANY = 1;
	public static final int ALL = 2;
	public static final int COMPARE = 1;
	public static final int EXISTS = 2;
	public static final int EQ = 1;
	public static final int NE = 2;
	public static final int GT = 3;
	public static final int LT = 4;
	public static final int GE = 5;
	public static final int LE = 6;
	public static final int LIKE = 7;

	public static final boolean DEBUG = false;

	private String m_strElementName;
	private int m_predType;
	private int m_searchType;

	private Expression m_exprLeft,m_exprRight;
	private int m_compareOp;
	private LikeState m_rootLikeState;
	private BooleanExpr m_be;

	/**
	 * m_predType stays 0 here, so evaluate takes the comparison branch.
	 */
	Predicate(int eAnyAll, Expression exprLeft, Expression exprRight, int compareOp) {
		m_exprLeft = exprLeft;
		m_exprRight = exprRight;
		m_compareOp = compareOp;
		m_searchType = eAnyAll;
	}

	Predicate(int eAnyAll, Expression exprLeft, LikeState lsRoot) {
		m_exprLeft = exprLeft;
		// evaluate still requires this right expression to yield a value, but the LIKE case
		// matches only through m_rootLikeState.
		m_exprRight = new Expression(new Variable(new StringData("LIKE")));
		m_compareOp = LIKE;
		m_searchType = eAnyAll;
		m_rootLikeState = lsRoot;
	}

	Predicate(Expression exprLeft) {
		m_predType = EXISTS;
		m_exprLeft = exprLeft;
	}

	/**
	 * The State argument is not stored and m_exprLeft is null, so getStateVar returns null.
	 */
	Predicate(State s) {
		m_predType =EXISTS;
		m_exprLeft = null;
	}

	public boolean evaluate() {
		boolean fRet=false;
		if (m_predType == EXISTS) {
			if (!m_exprLeft.exists())
				return false;
			else
				return true;
		} else {
			// A left side with no variable makes every comparison predicate false.
			if (m_exprLeft.getVar() == null)
				return false;
			// With a count of zero the loop never runs and the result is false for both ANY and
			// ALL.
			for (int i=0; i < m_exprLeft.getVar().getCount(); i++) {
				XMLData xdLeft = m_exprLeft.evaluate(i,1);
				if (xdLeft == null)
					return false;
				XMLData xdRight = m_exprRight.evaluate(0,1);
				if (xdRight == null)
					return false;
				// The sign of ret drives each case: for GE, ret 0 or above gives true.
				int ret = xdLeft.compareIW(false, xdRight);
				switch (m_compareOp) {
					case EQ:
						if (ret == 0)
							fRet=true;
						else
							fRet=false;
						break;
					case NE:
						if (ret != 0)
							fRet=true;
						else
							fRet=false;
						break;
					case GT:
						if (ret > 0)
							fRet=true;
						else
							fRet=false;
						break;
					case LT:
						if (ret < 0)
							fRet=true;
						else
							fRet=false;
						break;
					case GE:
						if (ret >= 0)
							fRet=true;
						else
							fRet=false;
						break;
					case LE:
						if (ret <= 0)
							fRet=true;
						else
							fRet=false;
						break;
					case LIKE:
						// Leading and trailing whitespace is dropped first, so "  abc " is matched
						// as "abc" against a pattern such as "a%".
						char[] chars = xdLeft.toString().trim().toCharArray();
						if (m_rootLikeState.evaluate(chars,0))
							fRet=true;
						else
							fRet=false;
						break;
					default:
						fRet=false;
				}
				// For values 3, 5, 7 under GT 4: ANY stops at 5 and returns true; ALL stops at 3
				// and returns false.
				if (m_searchType==ANY) {
					if (fRet == true)
						break;
				} 
				else {//AllWise
					// Any search type other than ANY is handled this way.
					if (fRet == false)
						break;
				}
					
			}
			return fRet;
		}
	}

	public void clear() {

		m_exprLeft.clear();
	}	

	public Variable getStateVar() {
		return m_exprLeft != null ? m_exprLeft.getVar() : null;
	}

	/**
	 * The left expression is duplicated but m_exprRight and m_rootLikeState are shared; m_be stays
	 * null in the copy.
	 */
	public Predicate duplicate() {
		// This constructor sets m_predType to EXISTS, which the next lines overwrite with the
		// source's type.
		Predicate left = new Predicate((Expression)null);
		left.m_strElementName = m_strElementName;
		left.m_predType = m_predType;
		left.m_searchType = m_searchType;
		left.m_compareOp = m_compareOp;
		if (m_exprLeft != null) {
			left.m_exprLeft = m_exprLeft.duplicate();
		}
		left.m_exprRight = m_exprRight;
		left.m_rootLikeState = m_rootLikeState;
		return left;
	}

	public String toString() {
		String str = new String();

		String endl = System.getProperty("line.separator");

		str += "-- Predicate Type: ";
		if (m_predType == EXISTS)
			str += "EXISTS";
		else
			str += "COMPARE";

		str += endl;

		str += "Search Type: ";
		if (m_searchType == ALL)
			str += "ALL";
		else
			str += "ANY";
		str += endl;

		str += m_exprLeft.toString();

		// Existence predicates leave m_compareOp at 0, so the CompareOp section is omitted for
		// them.
		if (m_compareOp != 0) {
			str += endl;
			str += "CompareOp: ";
			switch (m_compareOp ) {
				case EQ:
					str += "EQ";
					break;
				case NE:
					str += "NE";
					break;
				case GT:
					str += "GT";
					break;
				case LT:
					str += "LT";
					break;
				case GE:
					str += "GE";
					break;
				case LE:
					str += "LE";
					break;
				case LIKE:
					str += "LIKE";
					break;
			}
			str += endl;
		}
		if (m_exprRight != null)
			str += m_exprRight.toString();
		str += endl;
		return str;
	}

	public void setBooleanExpr(BooleanExpr expr) {
		m_be = expr;
	}

	public BooleanExpr getBooleanExpr() {
		return m_be;
	}

}
