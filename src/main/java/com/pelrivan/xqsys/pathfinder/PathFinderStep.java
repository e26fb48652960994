/*
 * Holds one step of a path for PathFinder: whether it names an attribute, its local name, and the
 * namespace registry id of its prefix, 0 when no prefix was given. Fields are public and read
 * directly.
 */
package com.pelrivan.xqsys.pathfinder;

import com.pelrivan.sys.xml.util.NameSpaceRegistry;

//---------------------------------------------------
// Class PathFinderStep
// Holds information the path step
//---------------------------------------------------    
public class PathFinderStep {

    public PathFinderStep(boolean fAttrib, String name, int nsrid) {
        m_fAttrib = fAttrib;
        m_name = name;
        m_nsrid = nsrid;
    }

    public void setNSR(NameSpaceRegistry nsr) {
        m_nsr = nsr;
    }

    public boolean m_fAttrib;
    public String m_name = null;
    public int m_nsrid = 0;
    private NameSpaceRegistry m_nsr;

    private static final int INITIAL_STATE = -1;

}
// end class PathFinderStep
