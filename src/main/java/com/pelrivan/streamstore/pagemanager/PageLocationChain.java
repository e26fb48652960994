/*
 * Writes a Vector of PageLocation objects to a CacheStream as a short count followed by each
 * location in order, and load reads the same layout back. A null or empty vector is written as a
 * count of 0 alone. calcPersistSize follows the same layout: 2 bytes for a null chain, otherwise
 * the counter size plus one fixed location size per element.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;
import java.util.Vector;

class PageLocationChain
{
    public static void save( Vector vChain, CacheStream stream )
    {
        try {
            if (vChain == null || vChain.size()==0)
            {
                stream.writeShort(0);
                return;
            }

            PageLocation pageLocation = null;
            int length = vChain.size();
            stream.writeShort(vChain.size());
            for (int Index = 0; Index<length;Index++)
            {
                pageLocation = (PageLocation) vChain.elementAt(Index);
                // Each location checks its own type and sub-page number and may throw
                // PageSystemCorruptError before writing.
                pageLocation.dataSave(stream);
            }

        } catch (IOException e) {
            String errorMsg = "PageLocationChain::save()";
            throw new PageSystemCorruptError(errorMsg);
        }
    }

    public static void load( Vector vResult, CacheStream stream )
    {
        if (vResult != null)
        {
           // Clears the caller's vector so that the loaded locations replace what it held before.
           vResult.removeAllElements();
        }
        else
        {
           vResult = new Vector();
        }

        int chainLength = 0;
        try {
          chainLength = stream.readShort();
          // A zero count means an empty chain, and nothing more is read.
          if (chainLength == 0) return;
          for (int Index = 0; Index < chainLength; Index++ )
          {
            // Each location starts at block -1 and is filled by dataLoad, which can throw
            // PageSystemCorruptError or LoadError on bad data.
            PageLocation pageLocation = new PageLocation(-1);

            pageLocation.dataLoad(stream);
            vResult.addElement(pageLocation);
          }

        }

        catch (IOException e) {
            String errorMsg = "PageLocationChain::load";
            throw new PageSystemCorruptError(errorMsg);
        }
    }

    public static  int calcPersistSize( Vector vChain )
    {
        if ( isNull( vChain ))
        {
            // This matches the lone count short that save writes for an empty chain.
            return 2;
        }
        else
        {
            return (vChain.size()*Constant.PageLocation_PERSIST_SIZE)+Constant.PageLocationChain_Counter_PERSIST_SIZE;
        }
    }

    static boolean isNull( Vector vChain )
    {
        if (vChain == null || vChain.size() == 0)
          return true;
        else return false;
    }

    static PageLocation getHead(Vector vChain)
    {
        // The caller must make sure the chain is not empty, because elementAt(0) throws on an
        // empty vector.
        return (PageLocation) vChain.elementAt(0);
    }

    private Vector vChain;
}
