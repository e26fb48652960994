/*
 * Unchecked Error for denied access; the detail constructor also prints its message to standard
 * output.
 */
package com.pelrivan.sys.util;

public class AccessDeniedError extends Error
{
    public AccessDeniedError()
    {
        super();
    }

    public AccessDeniedError(String details)
    {
        super(details);
        System.out.println("" + details);
    }
}
