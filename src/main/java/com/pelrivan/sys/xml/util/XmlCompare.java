/*
 * Checks that two XML strings give the same text line for line once each has been written through
 * XMLFormatter.printXML, returning normally on a match and throwing XmlCompareException on the
 * first difference. compareExact reads the two formatted texts in step, and its catch block
 * attaches a report from getContext, taken from the first input's formatted text around the
 * failing line, before rethrowing. While DEBUG is set, both raw inputs and both formatted texts
 * also go to Log.print first.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
*   XmlCompare - compare two XML Strings
**/
public class XmlCompare 
{
    /**
     * Number of lines shown before and after the failing line in the report.
     */
    private static final int CONTEXT_WIDTH = 5;

    public static void compareExact(String input1, String input2) 
                          throws XmlCompareException
    {
        BufferedReader br1, br2;

        // One-based number of the line being compared. After the loop it is one past the last
        // matching line, which is the line that the length messages and the report point at.
        int lineNumber = 0;

        StringBuffer buf1 = new StringBuffer();
        StringBuffer buf2 = new StringBuffer();

        try
        {
            XMLFormatter.printXML (input1, buf1, false);
            XMLFormatter.printXML (input2, buf2, false);

            br1 = new BufferedReader (new StringReader(buf1.toString()));
            br2 = new BufferedReader (new StringReader(buf2.toString()));

            String s1 = br1.readLine();
            String s2 = br2.readLine();
            lineNumber++;

            // Ends when either text runs out, and if both end together nothing is thrown. Example:
            // 3 formatted lines against 4 leaves s1 null, s2 set and lineNumber 4, giving the
            // "shorter" message.
            for (; (s1 != null && s2 != null); s1 = br1.readLine(), 
                                       s2 = br2.readLine(), lineNumber++)
            {
                if (s1.compareTo(s2) != 0)
                    throw new XmlCompareException("Mismatch at line " + 
                                                                lineNumber);
            }

            String ln = Integer.toString(lineNumber);
            
            if (s1 == null && s2 != null)
            {
                throw new XmlCompareException( 
                                   "Candidate shorter than Reference length, line " + ln);
            }
            else if (s1 != null && s2 == null)
            {
                throw new XmlCompareException( 
                                  "Candidate exceeds Reference length, line " + ln);
            }
        }
        catch (XmlCompareException xce)
        {
            if (DEBUG)
            {
                Log.print (input1, "CompareInput1.txt");
                Log.print (input2, "CompareInput2.txt");
                Log.print (buf1.toString(), "ComparePP1.txt");
                Log.print (buf2.toString(), "ComparePP2.txt");
            }

            xce.setErrorReport (getContext(buf1.toString(), lineNumber));

            throw xce;
        }
        catch (IOException ioe)
        {
           // Only read errors arrive here, because XmlCompareException, though an IOException, is
           // taken by the clause above.
           throw new XmlCompareException (ioe.getMessage());
        }
    }

    private static StringBuffer getContext(String toBreak, int lineNumber)
    {
        StringBuffer returnSB = new StringBuffer ();
        BufferedReader br = new BufferedReader(new StringReader(toBreak));
        int line = 1;
        String lineString = null;
        String cr = System.getProperty ("line.separator");
        int firstContextLine = lineNumber - CONTEXT_WIDTH;
        int lastContextLine = lineNumber + CONTEXT_WIDTH;
        try
        {
            while( true )
            {
                lineString = br.readLine();
                if( lineString == null )
                {
                    break;
                }

                if (line == lineNumber)
                    returnSB.append (lineString + 
                                      "       <==== Mismatch begins" + cr);
                else if ((line >= firstContextLine) && 
                                    (line <= lastContextLine))
                {
                    returnSB.append( lineString + cr );
                }
                // Stops reading once past the window. If the text has fewer lines than lineNumber,
                // as when the first input ran out first, the report has no marked line.
                if( ++line > lastContextLine )
                {
                    break;
                }
            }
        }
        catch( Exception ioe )
        {
            System.out.println( "getContext:  " + ioe.getMessage() );
        }

        return returnSB;
    }

    /**
     * Static and not final, so the logging in compareExact runs on every failed comparison while
     * this stays true.
     */
    private static boolean   DEBUG = true;
}
