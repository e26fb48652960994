/*
 * A package-private IOException subtype that adds no fields or behaviour.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;

class EndOfCacheStreamException extends IOException
{
    void EndOfCacheStreamException()
    {
    }
} // class EndOfCacheStreamException
