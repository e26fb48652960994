package com.pelrivan.sys.util;

import java.util.Vector;

/**
 * A list of bytes, held as Byte elements.
 */
public class ByteArray extends Vector
{
    public ByteArray(int initialCapacity)
    {
        super(initialCapacity);
    }

    public final synchronized void addElement(byte b)
    {
        super.addElement(new Byte(b));
    }
}
