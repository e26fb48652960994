package com.pelrivan.sys.util;

/**
 * Enumeration-like interface for float values.
 */
public interface FloatEnumeration 
{
    /**
     * Inquire if more elements are available.
     * 
     * @return true iff nextElement can provide a legal return value
     * @see nextElement
     */
    public boolean hasMoreElements();
    
    /**
     * Returns the next element as float value.
     * 
     * @return the next available element
     * @see hasMoreElements
     */
    public float nextElement();
}
