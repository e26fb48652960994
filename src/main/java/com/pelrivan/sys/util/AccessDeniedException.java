/*
 * Checked exception for denied access, with an optional detail message.
 */
package com.pelrivan.sys.util;

public class AccessDeniedException extends Exception
{
    public AccessDeniedException()
    {
        super();
    }

    public AccessDeniedException(String details)
    {
        super(details);
    }
}
