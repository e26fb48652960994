/*
 * Static entry point that reads the queryplan and trace properties, then builds an XQEP, gives it
 * the namespace registry and prepares the query.
 */
package com.pelrivan.xqsys;

import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.PropertyManager;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;

/**
    This class provides a handle to the XQuery Engine and associated entry points

 */

public class XQEngine
{

    /**
     * Each new XQEP reads this when it is constructed; getDfltProps refreshes it on every
     * prepareStatement call.
     */
    static boolean m_fDisplayQryPlan = false;
    static boolean m_fTrace = false;
    /**
     * Instance registry set by setGlobalNSR; the static prepareStatement takes its registry as an
     * argument instead.
     */
    NameSpaceRegistry m_nsr ;

    public void setGlobalNSR(NameSpaceRegistry nsr)
    {
        m_nsr = nsr;
    }
    
    private static void getDfltProps()
    {
      m_fDisplayQryPlan = PropertyManager.isEnabled("queryplan");
      Trace.setIsOn( PropertyManager.isEnabled("trace"));
    }


    public static XQEP prepareStatement(CollectionResolver colresolver,
                                        String query, NameSpaceRegistry nsr)
        throws
                CompileException
    {
        getDfltProps();
        XQEP pq = new XQEP();
        pq.setGlobalNSR(nsr);
        pq.prepareStatement(colresolver, query);
        return pq;
    }

}
