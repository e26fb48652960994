package com.pelrivan.sys.util;

/**
 * Enumeration-like interface for int values.
 */
public interface IntEnumeration 
{
    /**
     * Inquire if more elements are available.
     * 
     * @return true iff nextElement can provide a legal return value
     * @see nextElement
     */
    public boolean hasMoreElements();
    
    /**
     * Returns the next element as int value.
     * 
     * @return the next available element
     * @see hasMoreElements
     */
    public int nextElement();
}
