/*
 * Matches a % step by trying the next step at each offset from i up to the last character of
 * chars; with no next step, any remainder matches.
 */
package com.pelrivan.xqsys.fe.filtereng;

/*
 * LIKE pattern step matching any run of characters (%).
 */
public class LikeStateAny extends LikeState {
	String m_strSrch;

	public LikeStateAny(LikeState ls) {
		m_lsNext = ls;
	}

	public boolean evaluate(char[] chars, int i) {
		int k=i;
		if (m_fDebug)
			System.out.println("LikeStateAny.evaluate(%)");
		if (m_lsNext == null)
			return true;
		int l = chars.length - i;
		for (int j = 0; j < l; j++) {
			if (m_lsNext.evaluate(chars, k))
				return true;
			k++;
		}
		return false;
	}
	
}
