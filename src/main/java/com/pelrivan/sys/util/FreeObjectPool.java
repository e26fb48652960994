package com.pelrivan.sys.util;

import java.util.Vector;

/**
 * A pool of free objects kept in a Vector.  NOTE: This object is not thread safe.
 */
public class FreeObjectPool
{
   public FreeObjectPool( ObjectFactory objFactory )
   {
      m_objFactory = objFactory;
   }

   /**
    * Removes and returns the most recently added free object, or creates
    * a new one with the factory when the pool is empty.
    *
    */
   public Object removeFreeObject()
      throws EmptyException
   {
      Object freeObject = null;
      int freeCount = m_vFreeObjects.size();
      if( freeCount > 0 )
      {
         // Taking from the end makes the pool last-in, first-out and avoids shifting elements.
         freeObject = m_vFreeObjects.elementAt( freeCount - 1 );
         m_vFreeObjects.removeElementAt( freeCount - 1 );
      }
      else
      {
         // Without a factory, an empty pool throws EmptyException instead of creating an object.
         if( m_objFactory == null )
         {
            throw new EmptyException();
         }
         freeObject = m_objFactory.createNewObject();
      }
      return( freeObject );
   }

   /**
    * Adds an object to the pool of free objects.
    *
    */
   public void addFreeObject( Object freeObject )
   {
      m_vFreeObjects.addElement( freeObject );
   }

   /**
    * Adds only elements at index maxSize and above and leaves objVec unchanged. With maxSize 3 and
    * five elements, elements 3 and 4 are added.
    */
   public void addFreeObjectVector( int maxSize, Vector objVec )
   {
      for( int i = maxSize; i < objVec.size(); ++ i )
      {
         m_vFreeObjects.addElement( objVec.elementAt( i ) );
      }
   } // end addFreeObjectVector

   ObjectFactory m_objFactory = null;
   Vector m_vFreeObjects = new Vector( 100, 100 );

} // end Class FreeObjectPool
