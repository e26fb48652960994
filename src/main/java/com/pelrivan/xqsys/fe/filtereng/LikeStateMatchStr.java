/*
 * Matches a literal step case-insensitively at offset i, then passes the offset just past the
 * literal to the next step; as the last step the literal must end exactly at the end of chars.
 */
package com.pelrivan.xqsys.fe.filtereng;

/*
 * LIKE pattern step matching a literal string, ignoring case.
 */
public class LikeStateMatchStr extends LikeState {
	String m_strSrch;

	public LikeStateMatchStr(LikeState ls, String pStr) {
		m_strSrch = pStr;
		m_lsNext = ls;
	}

	public boolean evaluate(char chars[], int i) {
		if (m_fDebug)
			System.out.println("LikeStateMatchStr.evaluate(" + m_strSrch + ")");
		String str;
		try {
			// valueOf throws when fewer than m_strSrch.length() characters remain from i, and that
			// is treated as no match.
			str = String.valueOf(chars, i, m_strSrch.length());
		} catch (Exception e) {
			return false;
		}
		if (str.compareToIgnoreCase(m_strSrch) == 0) {
			if (m_lsNext == null) {
				if (i+m_strSrch.length() == chars.length)
					return true;
				else
					return false;
			}
			else
				return m_lsNext.evaluate(chars, i+m_strSrch.length());
		} else
			return false;
	}

	public String getLikeKeyStr() {
		return m_strSrch;
	}

}
