/*
 * Error raised on assertion failure; the detail constructor echoes the message to standard output
 * before the error propagates.
 */
package com.pelrivan.sys.util;

public class AssertionFailureError extends Error
{
    public AssertionFailureError()
    {
        super();
    }

    public AssertionFailureError(String details)
    {
        super(details);
        System.out.println("" + details);
    }
}
