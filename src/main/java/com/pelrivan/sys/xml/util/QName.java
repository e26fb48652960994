package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FailUtil;

/**
 * An instance of a QName represents a qualified name.  
 * A qualified name is "qualified" by the namespace to which 
 * it belongs.  The namespace is represented by a prefix.  
 * For example, in 'ns:docId', the prefix is 'ns' and the 
 * name is 'docId'.
 */
public class QName
{
    /**
     * Static helpers only; no instances.
     */
    private QName() {}

    /**
     * Answer the prefix of the qualified name.
     * @param qName A QName
     * @return String The QName's prefix
     */
    public static String getPrefix(String qName)
    {
        // Only the first colon splits the name: "a:b:c" has prefix "a".
        int i = qName.indexOf(":");
        if (i == -1)
        {
            // Illegal:  no colon character.
            FailUtil.assertFailure("Invalid QName: " + qName + ".");   
        }
        
        return qName.substring(0, i);
    }

    /**
     * Answer the unqualified portion of the qualified name.
     * @param qName A QName
     * @return String The unqualified portion of qName
     */ 
    public static String getBaseName(String qName)
    {
        // Everything after the first colon is kept: "a:b:c" has base name "b:c".
        int i = qName.indexOf(":");
        if (i == -1)
        {
            // Illegal:  no colon character.
            FailUtil.assertFailure("Invalid QName: " + qName + ".");   
        }
        
        return qName.substring(i+1);
    }
    
}
