/*
 * Keeps a mutable character sequence in a reusable char array: m_value holds the characters and
 * m_count says how many are live, so clear, setLength and the set methods change the content
 * without reallocating whenever the array is large enough. The append methods grow the array
 * through getIncrementedCapacity, by a fixed step or by doubling, after m_count already includes
 * the new characters. Comparison and equality work on the trimmed String form. The buffer can be
 * copied into another instance, or written to and read from a data stream whose short length
 * prefix also selects one-byte or two-byte characters.
 */
package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FlexStringBuffer
    implements Duplicatable, DataStreamable
{
    /**
     * Backing array; only the first m_count entries are content, and entries past that may hold
     * characters left from earlier contents.
     */
    private char[] m_value = null;
    private int m_count = 0;
    /**
     * Step added to the length when growing; zero or less means the capacity doubles instead.
     */
    private int m_capacityIncrement = 0;
    
    public FlexStringBuffer( int capacity, int capacityIncrement )
    {
        if( capacity < 0 ) throw new IllegalArgumentException("Illegal Capacity: "+ capacity );
        m_value = new char[ capacity ];
        m_count = 0;
        m_capacityIncrement = capacityIncrement;
    }
    
    public FlexStringBuffer( int capacity )
    {
        this( capacity, 0 );
    }
    
    public FlexStringBuffer()
    {
        this( 10 );
    }
    
    public FlexStringBuffer( String s )
    {
        this( s, 0 );
    }
    
    public FlexStringBuffer( String s, int incrementSize ) 
    {
        // Capacity is the string length plus incrementSize, leaving that much room for appends
        // before the first regrowth; a null s throws NullPointerException from s.length().
        this( s.length()+incrementSize, incrementSize );
        setFromString( s );
    }
    
    public void clear()
    {
        // Keeps the array, so the next set or append reuses its capacity.
        m_count = 0;
    }
    
    public void setFromString( String str )
    {
        m_count = str.length();
        // An empty string leaves m_count at 0 and returns before touching the array.
        if( m_count <= 0 ) 
        {
            return;
        }
        if( m_count > m_value.length )
        {
            // Reallocates to exactly the needed length without copying, since getChars overwrites
            // from index 0.
            m_value = new char[ m_count ];
        }
        str.getChars( 0, m_count, m_value, 0 );
    }
    
    public void append( String str )
    {
        int origCount = m_count;
        int len = str.length();
        
        if( len <= 0 ) return;
        
        // m_count already holds the new length when getIncrementedCapacity runs, so the grown
        // array has room for the whole string.
        m_count += str.length(); 
        
        if( m_count > m_value.length )
        {
            char[] temp = new char[ getIncrementedCapacity() ];
            int minLen = m_value.length;
            // Copies the whole old array, which covers the origCount live characters, before the
            // new text is written starting at origCount.
            System.arraycopy( m_value, 0, temp, 0, minLen );
            m_value = temp;
        }
        
        str.getChars( 0, len, m_value, origCount );
    }
    
    public void append( char ch )
    {
        m_count++;
        // For example, appending to a full array of 10 with increment 0 raises m_count to 11 and
        // grows the array to 22.
        if( m_count > m_value.length )
        {
            char[] temp = new char[ getIncrementedCapacity() ];
            System.arraycopy( m_value, 0, temp, 0, m_count-1 );
            m_value = temp;
        }
        m_value[ m_count-1 ] = ch;
    }
    
    public void setFromBuffer( char[] src, int offset, int len ) 
    {
        // A non-positive len returns before m_count is set, so the current contents stay as they
        // were rather than being emptied.
        if( len <= 0 ) return;
        
        m_count = len;
        if( m_count > m_value.length )
        {
            m_value = new char[ m_count ];
        }
        System.arraycopy( src, offset, m_value, 0, len );
    }
    
    public void append( char[] buffer, int offset, int len )
    {
        if( len <= 0 ) return;
        int origCount = m_count;
        m_count += len;
        if( m_count > m_value.length )
        {
            char[] temp = new char[ getIncrementedCapacity() ];
            System.arraycopy( m_value, 0, temp, 0, m_value.length );
            m_value = temp;
        }
        System.arraycopy( buffer, offset, m_value, origCount, len );
    }
    
    /**
     * Adopts the caller's array without copying, so later writes on either side are seen by the
     * other, and the length becomes the full array length.
     */
    public void fromCharArray( char[] value )
    {
        m_value = value;
        m_count = m_value.length;
    }
    
    public void setLength( int newLength )
    {
        // Growing allocates exactly newLength and copies the old array; shrinking, or growing
        // within capacity, only moves m_count, so newly exposed positions show whatever the array
        // already held.
        if( newLength > m_value.length )
        {
            char[] oldVal = m_value;
            m_value = new char[ newLength ];
            System.arraycopy( oldVal, 0, m_value, 0, oldVal.length );
        }
        m_count = newLength;
    }
    
    public char[] toCharArray()
    {
        // Returns the backing array itself, which may be longer than length(), and changes to it
        // change this buffer.
        return( m_value );
    }
    
    public char charAt( int index )
    {
        // Checked only against the array size, not length(), so an index between length() and
        // capacity reads leftover characters.
        return( m_value[ index ] );
    }
    
    public int length()
    {
        return( m_count );
    }
    
    public int IndexOf( int fromIndex, String substring )
    {
        if( fromIndex < 0 ) return -1;
        int subLen = substring.length();
        boolean match;
        
        // Start positions stop where the substring no longer fits; searching "ab" in "abcab" from
        // 1 fails at 1 and 2 and matches at 3.
        for( int start = fromIndex; (start < m_count) && (start+subLen-1) < m_count; ++start )
        {
            if( m_value[ start ] == substring.charAt( 0 ) )
            {
                int bufPos = start + 1;
                match = true;
                for( int subPos = 1; (bufPos < m_count) && (subPos < subLen); ++bufPos, ++subPos )
                {
                    if( m_value[ bufPos ] != substring.charAt( subPos ) )
                    {
                        match = false;
                        break;
                    }
                }
                if( match )
                {
                    return( start );
                }
            }
        }
        return( -1 );
    }
    
    public int IndexOf( String substring )
    {
        return( IndexOf( 0, substring ) );
    }
    
    /**
     * Copies into dest only the first run of non-trimmable characters: leading characters that
     * StringUtil.isTrimmable accepts are skipped, and copying stops at the next such character, so
     * "  ab cd " gives "ab".
     */
    public void trimCopy( FlexStringBuffer dest )
    {
        int i, j;
        i = j = 0;
        // growArray reallocates, without copying, only when dest holds fewer than m_count
        // characters; otherwise dest's array is already at least that long.
        dest.growArray( m_count );
        char[] destBuf = dest.m_value;
        
        for( i = 0; i < length(); ++i )
        {
            if( !StringUtil.isTrimmable( m_value[ i ] ) )
            {
                break;
            }
        }
        for( j = 0; i < length(); ++i )
        {
            char ch = m_value[ i ];
            if( StringUtil.isTrimmable( ch ) )
            {
                break;
            }
            destBuf[ j++ ] = ch;
        }
        dest.m_count = j;
    }
    
    public void trimCopyTo( FlexStringBuffer dest )
    {
        // String.trim removes only the characters up to U+0020 at both ends and keeps inner
        // spaces, so "  ab cd " gives "ab cd".
        String dstStr = toString().trim();
        FlexStringBuffer buf = new FlexStringBuffer( dstStr );
        buf.copyToOther( dest );        
    }
    
    public int compareTo( Object obj ) throws ClassCastException
    {
        // Throws ClassCastException when obj is not a FlexStringBuffer.
        return compareTo( (FlexStringBuffer) obj );
    }
    
    public int compareTo( FlexStringBuffer strBuf ) throws ClassCastException
    {
        // Both sides are trimmed, so " abc" and "abc " compare as equal.
        String mine = toString().trim();
        String theirs = strBuf.toString().trim(); 
        return mine.compareTo( theirs );
    }
    
    public boolean equals( FlexStringBuffer strBuf ) 
    {
        return( compareTo( strBuf ) == 0 );
    }
    
    public String toString()
    {
        return( new String( m_value, 0, m_count ) );
    }
    
    public void copyToOther( Object other )
    {
        // Any other type throws ClassCastException; the target keeps its array when it is large
        // enough.
        FlexStringBuffer buf = (FlexStringBuffer) other;
        
        if( buf.m_value.length < m_count )
        {
            buf.m_value = new char[ m_count ];
        }
        System.arraycopy( m_value, 0, buf.m_value, 0, m_count );
        buf.m_count = m_count;
    }
    
    public Object duplicate()
    {
        // The copy starts with capacity 10 and increment 0, so it grows by doubling whatever this
        // buffer's increment is.
        FlexStringBuffer str = new FlexStringBuffer();
        copyToOther( str );
        return str;
    }
    
    /**
     * Case insensitive compare for two strings where maxLen is a given limit.
     * 
     * @param s1 first string
     * @param s2 second string
     * @param maxLen the number of characters to compare
     * @return negative, zero or positive as obtained with a compareTo() method 
     */
    public static int prefixCompareI( 
        FlexStringBuffer s1, FlexStringBuffer s2, int maxLen )
    {
        int s1Len = s1.length();
        int s2Len = s2.length();
        // For "abc" against "ABD" with maxLen 2, both compared characters match, so the method
        // returns 0.
        int shortest = Math.min( Math.min( s1Len, s2Len ), maxLen );

        for( int i=0; i < shortest; ++i )
        {
            if( Character.toLowerCase( s1.charAt( i ) ) -
                Character.toLowerCase( s2.charAt( i ) ) 
                    != 0 )
            {
                // Returns the difference of the lowercased chars; 'b' against 'd' gives -2.
                return( Character.toLowerCase( s1.charAt( i ) ) -
                        Character.toLowerCase( s2.charAt( i ) ) );
            } 
        }
        
        // Reaching maxLen means the whole compared prefix matched, so the total lengths do not
        // matter.
        if( shortest == maxLen )
        {
            return( 0 );
        } 
        else
        {
            // Otherwise one string ran out first: "ab" against "abc" with maxLen 5 returns 2-3 =
            // -1.
            return( s1Len != s2Len? (s1Len - s2Len) : 0 );
        }
    }
    
    public void dataLoad( DataInput in ) throws IOException
    {
        short len = in.readShort();
        // A negative length marks two-byte chars; its absolute value is the count.
        boolean ascii = len >= 0;
        if( !ascii ) len = (short) -len;
        // When m_count is already at least len, the array is at least that long and is reused.
        if( m_count < len )
        {
            m_value = new char[ len ];
        }
        m_count = len;
        
        if( ascii )
        {
            for( int i = 0; i < len; ++i )
            {
                // readByte is signed, so only bytes 0..127 map back to the same chars; dataSave
                // uses this form only when every char is at most 127.
                m_value[ i ] = (char) in.readByte();
            }
        }
        else
        {
            for( int i = 0; i < len; ++i )
            {
                m_value[ i ] = in.readChar();
            }
        }
    }
    
    public void loadCompact( DataInput in ) throws IOException
    {
        StringUtil.readCompactFSB( this, in );
    }
    
    public void saveCompact( DataOutput out ) throws IOException
    {
        StringUtil.writeCompactFSB( this, out );
    }
    
    public void dataSave( DataOutput out ) throws IOException
    {
        boolean ascii = true;
        // A single char above 127 selects the char form: "hé" is written as -2 followed by two
        // chars, four bytes in all.
        for( int i = 0; i < m_count; ++i ) 
        {
            if( m_value[ i ] > 127 )
            {
                ascii = false; 
                break;
            }
        }
        
        if( ascii ) 
        {
            // The prefix is a short, so the stream reads back through dataLoad only for lengths up
            // to 32767; an empty buffer writes just 0.
            out.writeShort( m_count );
            for( int i = 0; i < m_count; ++i )
            {
                out.writeByte( m_value[ i ] );
            }
        }
        else 
        {
            out.writeShort( -m_count );    
            for( int i = 0; i < m_count; ++i )
            {
                out.writeChar( m_value[ i ] );
            }
        }        
    }
    
    /**
     * Allocates a fresh array without copying and sets m_count; the caller must fill the content
     * and fix m_count, as trimCopy does.
     */
    private void growArray( int newLength )
    {
        if( newLength > m_count )
        {
            m_value = new char[ newLength ];
            m_count = newLength;
        }
    }
    
    /**
     * Runs after m_count already covers the new data; for m_count 12 it returns 17 with increment
     * 5, or 24 with no increment.
     */
    private int getIncrementedCapacity()
    {
        if( m_capacityIncrement > 0 ) 
        {
            return( m_count + m_capacityIncrement );
        }
        return( m_count * 2 );
    } 
    
}
