/*
 * An IOException that also carries a text report, which XmlCompare.compareExact fills before
 * rethrowing.
 */
package com.pelrivan.sys.xml.util;

import java.io.IOException;

/**
*  XmlCompare Exception class...
*/
public class XmlCompareException extends IOException 
{
 
    // Constructors
    public XmlCompareException() 
    {
        super();
    }
   
    public XmlCompareException(String s) 
    {
        super(s);
    }

    public void setErrorReport (StringBuffer err) 
    {
        sb = err;
    }

    public StringBuffer getErrorReport() 
    {
        return sb;
    }

    /**
     * Starts empty, so getErrorReport gives an empty buffer if no report was set.
     */
    StringBuffer sb = new StringBuffer();
}
