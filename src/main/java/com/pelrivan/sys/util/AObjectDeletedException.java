/*
 * DeletedException subtype for a deleted AObject, with optional detail text.
 */
package com.pelrivan.sys.util;

public class AObjectDeletedException extends DeletedException
{
    public AObjectDeletedException()
    {
    }
    
    public AObjectDeletedException(String details)
    {
        super(details);
    }
}
