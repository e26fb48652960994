/*
 * Holds the byte offset and length of one area to flush.
 */
package com.pelrivan.streamstore.pagemanager;

class FlushRegion
{
    int m_seekingOffset = 0;
    int m_fLength = 0;

    FlushRegion( int offset, int length )
    {
        m_seekingOffset = offset;
        m_fLength = length;
    }
}
