package com.pelrivan.sys.util;

/**
 * Tracing utilities for development only. Output goes to <code>System.err</code>.
 */
public class Tracer
{
    /*
     * Trace Message Format constants
     */
    final static int TR_EXCEPTION = 1;
    final static int TR_DEBUG = 2;
    final static int TR_MESSAGE = 3;
    final static int TR_TRACE = 4;

    /**
     * Pause.
     * The application waits for a user input character
     */
    public static void pause()
    {
        try
        {
                byte[] b = new byte[1];
                System.out.println("....Pause");
                // This blocks until standard input has at least one byte. Only one byte is read;
                // the rest of a typed line stays buffered and satisfies later pauses at once.
                System.in.read(b);
        } 
        catch (Exception e)
        {
            //onerror
            trMeMe(e.getMessage());
        }
    }

    /**
     * Pause.
     * The application waits for a user input character
     */
    public static void pause(String szLoc)
    {
        try 
        {
            byte[] b = new byte[1];
            System.out.println("....Pause for " + szLoc);
            System.in.read(b);
        } 
        catch (Exception e)
        {
            //onerror
            trMeMe(e.getMessage());
        }
    }

    /**
     * Trace at.
     * Format a <code>System.err</code> trace message.
     *
     * @param szClass The name of the class from which the trace is called
     * @param szMeth The name of the method from which the trace is called
     * @param nTag The type of message (from the externally defined TR_XXXX list)
     * @param szMsg The text to write to <code>System.err</code>
     */
    public static void trA(String szClass, String szMeth, int nTag, String szMsg)
    {
        // Every trace method is a no-op until setIsOn(true), because m_isOn starts false.
        if (m_isOn)
        {
            String szHeader, szUser;

            szUser = "U";

            switch (nTag)
            {
                case TR_EXCEPTION : szHeader = "EX";
                case TR_DEBUG :     szHeader = "DE";
                case TR_MESSAGE :   szHeader = "ME";
                case TR_TRACE :     szHeader = "TR";
            }

            // The line looks like "[Foo::bar](U)<hello>", and the user tag is always "U".
            System.err.println(
                "[" + szClass + "::" + szMeth +
                "](" + szUser + ")<" + szMsg + ">");
        }
    }

    /**
     * Trace Me message with integer.
     * Writes a message to the <code>System.err</code> file with
     * a heading and a value
     * @param szMsg The text to write to <code>System.err</code>
     * @param i The integer value to be written after the text
     */
    public static void trMeInt(String szMsg, int i)
    {
        if (m_isOn)
        {
            // The value follows the text directly with no separator, so ("count=", 5) prints
            // "count=5".
            System.err.println(szMsg + i);
        }
    }

    /**
     * Trace Me message.
     * Writes a message to the <code>System.err</code> file
     * @param szMsg The text to write to <code>System.err</code>
     */
    public static void trMe(String szMsg)
    {
        if (m_isOn)
        {
            System.err.println(szMsg);
        }
    }

    /**
     * Trace Me message w/o formatting.
     * Writes a message to the <code>System.err</code> file.
     *
     * @param szMe The text to write to <code>System.err</code>
     */
    public static void trMeMe(String szMe)
    {
        if (m_isOn)
        {
            System.err.println(szMe);
        }
    }

    /**
     *  Trace call
     */
    public static void trC(String szClass, String szMeth)
    {
        // This prints just the location, e.g. "[Foo::bar]".
        if (m_isOn)
            System.err.println("[" + szClass + "::" + szMeth + "]");
    }

    public static void setIsOn(boolean isOn)
    {
        m_isOn = isOn;
    }

    static boolean m_isOn = false;
}
