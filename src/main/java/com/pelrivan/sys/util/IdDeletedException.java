package com.pelrivan.sys.util;

/**
 * A more specific type of DeletedException for Ids.
 */
public class IdDeletedException extends DeletedException
{
    /**
     * Handlers catching DeletedException also receive this more specific type.
     */
    public IdDeletedException()
    {
        super();
    }

    public IdDeletedException( String message )
    {
        super( message );
    }
}
