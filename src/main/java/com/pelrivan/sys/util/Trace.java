package com.pelrivan.sys.util;

/**
 * The query engine's tracing calls, written through Tracer: nothing is printed until
 * setIsOn(true) (the "trace" property).
 */
public class Trace extends Tracer
{
    public static void trace(String msg)
    {
        trMe(msg);
    }

    public static void traceEnter(String szClass, String szMeth)
    {
        trC(szClass, szMeth + " enter");
    }

    public static void traceExit(String szClass, String szMeth)
    {
        trC(szClass, szMeth + " exit");
    }
}
