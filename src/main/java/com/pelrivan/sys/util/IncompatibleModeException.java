/*
 * Checked exception with an optional message, adding no state of its own.
 */
package com.pelrivan.sys.util;

public class IncompatibleModeException extends Exception
{
   public IncompatibleModeException()
   {
      super();
   }

   public IncompatibleModeException( String message )
   {
      super( message );
   }
}
