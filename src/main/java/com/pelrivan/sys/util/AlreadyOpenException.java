/*
 * IOException subtype, so catch blocks for I/O errors also catch it; optional detail message.
 */
package com.pelrivan.sys.util;

import java.io.IOException;

public class AlreadyOpenException extends IOException
{
    public AlreadyOpenException()
    {
        super();
    }

    public AlreadyOpenException(String details)
    {
        super(details);
    }
}
