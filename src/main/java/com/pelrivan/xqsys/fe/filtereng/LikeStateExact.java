/*
 * Matches a _ step by consuming the character at i and handing i+1 to the next step; as the last
 * step it succeeds only when exactly one character remains.
 */
package com.pelrivan.xqsys.fe.filtereng;

/*
 * LIKE pattern step matching exactly one character.
 */
public class LikeStateExact extends LikeState {
	String m_strSrch;

	public LikeStateExact(LikeState ls) {
		m_lsNext = ls;
	}

	public boolean evaluate(char[] chars, int i) {
		int k = i;
		if (m_fDebug)
			System.out.println("LikeStateExact.evaluate");

		int l = chars.length - i;
		if (l < 1)
			return false;

		if (m_lsNext == null) {
			if (l != 1)
				return false;
			else
				return true;
		} else
		    return m_lsNext.evaluate(chars, i+1);
	}
	
}
