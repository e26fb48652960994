package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;

import java.io.IOException;
import java.util.Enumeration;

/**
 * FigureGround builds the initial page mark and rebuilds the global
 * free page list and the free page list of every group.
 */

class FigureGround
{
    private PageManagerImpl m_pageManagerImpl;

    FigureGround( PageManagerImpl pageManagerImpl )
    {
        FailUtil.internalAssert( pageManagerImpl != null );
        m_pageManagerImpl = pageManagerImpl;
    }

    /**
     * Builds the page mark first, then rebuilds the global free page list, then each group's list.
     */
    void start() throws IOException
    {
        // build initial check point for next PageMark

        m_pageManagerImpl.buildPageMark( null, null );

        m_pageManagerImpl.rebuildGlobalFreePageList();

        Enumeration groupEnumeration =
            m_pageManagerImpl.getGroupMaster().getGroupEnumeration();

        Group group = null;
        while ( groupEnumeration.hasMoreElements( ) )
        {
            group = ( Group ) groupEnumeration.nextElement();
            // Null entries from the group enumeration are skipped.
            if ( group != null )
                group.rebuildGroupFreePageList();
        }

    }  // start
}
