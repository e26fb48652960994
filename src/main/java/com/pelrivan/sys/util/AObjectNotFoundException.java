/*
 * NotFoundException subtype with optional detail text; the no-argument form carries no message.
 */
package com.pelrivan.sys.util;

public class AObjectNotFoundException extends NotFoundException
{
    public AObjectNotFoundException()
    {
        super();
    }

    public AObjectNotFoundException(String details)
    {
        super(details);
    }
}
