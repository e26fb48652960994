/*
 * Growable list of primitive floats: the length of m_array is the capacity and m_externalSize is
 * the size reported to callers. addElement and setElementAt grow the array through resize, which
 * copies only the live elements, and removal shifts later elements down without shrinking the
 * array. dataSave writes the int count followed by each float, and dataLoad clears the list before
 * reading the same layout back.
 */
package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FloatVector
   implements DataStreamable
{
   public FloatVector()
   {
      this( 5 );
   }

   public FloatVector( int initialCapacity )
   {
      m_array = new float[ initialCapacity ];
      m_externalSize = 0;
   }

   public float elementAt( int index )
   {
      // Only the upper bound is checked here; a negative index fails in the array access itself.
      if( index >= m_externalSize )
      {
         throw new ArrayIndexOutOfBoundsException();
      }
      else
      {
         return( m_array[ index ] );
      }
   }

   public void addElement( float value )
   {
      if( m_externalSize == capacity() )
      {
         // Doubling from max(size,1) gives capacity 2 for an empty zero-capacity list and 10 for a
         // full list of 5.
         resize( max( m_externalSize, 1 ) * 2 );
      }
      m_array[ m_externalSize ] = value;
      m_externalSize++;
   }

   public void setElementAt( float value, int index )
   {
      if( index >= capacity() )
      {
         // Index 7 on capacity 5 gives capacity 14 and size 8; the slots skipped between the old
         // size and index read 0.0 after a resize.
         int newCapacity = max( index, 1 ) * 2;
         resize( newCapacity );
      }
      m_array[ index ] = value;
      // Size only grows here; setting an index below the size never shrinks it.
      m_externalSize = max( m_externalSize, index + 1 );
   }

   public void removeElementAt( int index )
   {
      if( index >= m_externalSize )
      {
         String msg = "index = " + index +
                         ", size() = " + size();
         throw new ArrayIndexOutOfBoundsException( msg );
      }
      // Shifts later elements left by one; the vacated last slot keeps its old value but falls
      // outside the size.
      for( int i = index; i < m_externalSize - 1; i++ )
      {
         m_array[ i ] = m_array[ i + 1 ];
      }
      m_externalSize--;
   }

   public int size()
   {
      return( m_externalSize );
   }

   public int capacity()
   {
      return( m_array.length );
   }

   public float lastElement()
   {
      // No size check: on an empty list m_array[-1] throws ArrayIndexOutOfBoundsException.
      return( m_array[ m_externalSize - 1 ] );
   }

   public void removeAllElements()
   {
      // Drops the capacity to zero, so the next addElement allocates a 2-element array.
      m_array = new float[ 0 ];
      m_externalSize = 0;
   }

   public int indexOf( float value )
   {
      for( int i = 0; i < m_externalSize; i++ )
      {
         // Uses float ==, so NaN is never found and 0.0f matches -0.0f.
         if( m_array[ i ] == value )
         {
            return( i );
         }
      }
      return( -1 );
   }

   /**
    * For debug purpose, returns examine dump of the FloatVector's
    * internal array.
    *
    */
  
    
   public String toString()
   {
      String result =
         "[size() = " + size() +
         "; capacity() = " + capacity() +
         "; contents = ";
      for( int i = 0; i < m_externalSize; i++ )
      {
         String separator = (i == 0 ? "" : ", ");
         result += separator + m_array[ i ];
      }
      result += "]";
      return( result );
   }

   public void dataSave( DataOutput out ) throws IOException
   {
      int len = size();
      out.writeInt( len );
      for( int i = 0; i < len; ++i )
      {
         out.writeFloat( elementAt( i ) );
      }
   }

   public void dataLoad( DataInput in ) throws IOException
   {
      removeAllElements();
      int len = in.readInt();
      for( int i = 0; i < len; ++i )
      {
         addElement( in.readFloat() );
      }
   }
    
    private int max( int a, int b ) 
    {
        return( a > b? a : b );
    }
    
    /**
     * Resize array to "newCapacity" thereby effecting a change of
     * capacity to that amount as well.  The size of the array itself
     * (m_externalSize) remains the same.
     *
     */
    private void resize( int newCapacity )
    {
        float[] newArray = new float[ newCapacity ];
        // Copies only the first m_externalSize values; everything after them in the new array is
        // 0.0.
        for( int i = 0; i < m_externalSize; ++i )
        {
            newArray[ i ] = m_array[ i ];
        }
        m_array = newArray;
    }
    
    /*************************************************************************
    *   Data members                                                         *
    *************************************************************************/
    private float[] m_array = null;
    private int m_externalSize = 0;
    
}
