/*
 * Byte flag constants; the nonzero values are distinct bits, so they can be combined with OR.
 */
package com.pelrivan.sys.util;

public class UtilConstants
{
    private UtilConstants()
    {
    }

    public static final byte OM_DEFAULT = 0;
    public static final byte OM_WRITE = 1;
    public static final byte OM_EXCLUSIVE = 2;
    public static final byte OM_NOSYNC = 4;
}
