/*
 * Records which fixed-size regions of a byte area were written, one BitSet bit per region, and
 * turns those marks into FlushRegion offset and length pairs. setRegionsOn marks every region a
 * byte range touches. getFlushRegions lists the marked regions, or a single span covering all
 * regions past the threshold. The marks stay set until reset is called.
 */
package com.pelrivan.streamstore.pagemanager;

import java.util.BitSet;
import java.util.Vector;

class FlushMonitor
{
    private BitSet                 m_bitSet;
    private int                    m_regionNum;
    private int                    m_regionSize;

    static final int THRESHHOLD_SHIFT = 2;

    FlushMonitor( int regionNum, int regionSize )
    {
        m_bitSet = new BitSet( regionNum );
        m_regionNum = regionNum;
        m_regionSize = regionSize;
        this.reset();
    }

    /**
     *  A whole flush is done once more than (m_regionNum >>> THRESHHOLD_SHIFT)
     *  regions are marked, i.e. a quarter of them with THRESHHOLD_SHIFT == 2;
     *  the shift avoids a floating type calculation
     */
    private boolean isWholeFlushNecessary() {

        if ( (m_regionNum >>> THRESHHOLD_SHIFT ) < this.getFlushableCount() )
            return true;
        else
            return false;

    }

    private int getFlushableCount() {

        int count = 0;
        for ( int i = 0; i < m_regionNum; i++ )
        {
            if ( m_bitSet.get( i ) == true ) // regionAtPos
                count++;
        }
        return count;
    }

    void reset()
    {
        // XOR with itself clears every bit.
        m_bitSet.xor( m_bitSet );
    }

    void setRegionsOn( int sPos2Operate, int size2Operate )
    {
        int sRegion = sPos2Operate / m_regionSize;
        // This is the region of the last byte. For example, start 1000, size 100 and region size
        // 1024 give regions 0 through 1099 / 1024 = 1.
        int eRegion = ( sPos2Operate + size2Operate - 1 ) / m_regionSize;


        for ( int i = sRegion; i <= eRegion; i++ )
            m_bitSet.set( i );
    }

    Vector getFlushRegions() {

        Vector flushRegionVector = new Vector();
        if ( !isWholeFlushNecessary() )
        {
            for ( int i = 0; i < m_regionNum; i++ )
            {
                if ( m_bitSet.get( i ) )
                    flushRegionVector.addElement( new FlushRegion( i * m_regionSize, m_regionSize ));
            }
        }
        else // handle overall flush situation
        {
            // One span from 0 covering regionNum * regionSize bytes replaces the per-region list.
            flushRegionVector.addElement( new FlushRegion( 0, m_regionSize * m_regionNum ));
        }

        return flushRegionVector;
    }

}
