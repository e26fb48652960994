package com.pelrivan.sys.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Helper class for finding some common system files
 */
public class FileFinder
{

    /**
     * These names are matched case-insensitively as suffixes of class path entries, so
     * "lib/XdbServer.jar" also matches.
     */
    public static Vector getJarNames ()
    {    	
        Vector vTargets = new Vector();
        vTargets.addElement("streamstoreClasses.jar");
        vTargets.addElement("xdbServer.jar");
        vTargets.addElement("xdbClient.jar");
        vTargets.addElement("xdbMonoClient.jar");

        return vTargets;
    }
    
	public static String makePath(String token) {
            
        String OS_name=System.getProperty("os.name").toLowerCase();
 		// Stripping one part drops the jar file name and leaves its directory with a trailing
 		// separator.
 		String answer = getStrippedJarFilePath(1);
		if (answer == null) {
			// JAR FILE not found
            answer = System.getProperty("xdb.home");
            // Falls back first to the xdb.home property and then, on Windows only, to a fixed
            // drive root.
            if (answer == null && (OS_name.indexOf("windows") != -1)) answer="v:\\";
            if (answer == null) answer = "";
		}

		// Now add the passed in token to it.
		answer = appendPathPart(answer, token);

		return answer;
    }
    
	public static String getJarFilePath() {
	    return getJarFilePath(getJarNames());
	}

	/**
	 * Return the path to the last directory part in the jar file location.
	 */
	public static String getStrippedJarFilePath(int numParts) {
		String jarFileName = getJarFilePath();
		if (jarFileName== null) return null;
        
        return stripPathParts(jarFileName, numParts);
	}
    
    /**
	 * find the path to one of the titles in vTargets.
	 * @param vTargets vector of elements of type java.lang.String
	 * @return the path to one of the titles in vTargets vector.
	 */
	public static String getJarFilePath(Vector  vTargets) {

        String fs = System.getProperty("file.separator");

        if (vTargets == null) {
            // A null vector ends in AssertionFailureError; an empty one just yields null.
            FailUtil.assertCondition (false, "vTargets empty.");
        }

        String ps = System.getProperty("path.separator");
        String jarFileName = null;
        String classes = System.getProperty("java.class.path");

        String OS_name=System.getProperty("os.name").toLowerCase();

        StringTokenizer stk = new StringTokenizer(classes,ps);
        boolean found = false;
        String path = null;
        // The first class path entry matching any target wins. It is returned in its original
        // case.
        while (!found && stk.hasMoreTokens()) {
            String entry = stk.nextToken();
            String entryLower = entry.toLowerCase();

            for ( int j=0; j<vTargets.size() && !found; j++) {
                if (entryLower.endsWith(((String)vTargets.elementAt(j)).toLowerCase())) {
                    found = true;
                    path = entry;
                }
            }
        }
        return path;

	}
    
    /**
     * Each pass drops one trailing path part, ignoring a trailing separator.
     * "/opt/x/lib/xdbServer.jar" gives "/opt/x/lib/" for 1 and "/opt/x/" for 2. With no separator
     * at all the result is "".
     */
    public static String stripPathParts (String jarPath, int numParts)
    {
		for (int i=1; i<=numParts; i++) {
			int lastSep = getLastSeparator(jarPath);
			if (lastSep == (jarPath.length()-1)) {
				jarPath = jarPath.substring(0, lastSep);
				lastSep = getLastSeparator(jarPath);
			}
			jarPath = jarPath.substring(0, lastSep + 1);
		}
        
        return jarPath;
    }
    
    /**
     * Joins with file.separator unless basePath already ends in a separator, so "/opt/x/" plus
     * "conf" gives "/opt/x/conf". An empty basePath gives newPart alone, because -1 equals
     * length-1.
     */
    public static String appendPathPart (String basePath, String newPart)
    {
        
        String sep = System.getProperty("file.separator");
		String answer;
		
		// First check if there is an end separator
		int lastSep = getLastSeparator(basePath);
		// If the end separator is at the end of the strings, then there IS an end sep
		if (lastSep != (basePath.length()-1)) {
			answer = basePath + sep;
		} else answer = basePath;

		// Now add the passed in token to it.
		answer += newPart;
        
        return answer;
    }
    
    static int getLastSeparator(String location) {
        
        String fs = System.getProperty("file.separator");
        
        String Path = location;
        String OS_name=System.getProperty("os.name").toLowerCase();
        
        int lastSep = Path.lastIndexOf(fs);
        // "/" is tried only when no native separator occurs at all, so for "C:\a/b" the backslash
        // position is returned.
        if ( (lastSep == -1) && (OS_name.indexOf("windows") != -1)) {
           fs = "/";
            lastSep = Path.lastIndexOf(fs);
        }

        return lastSep;
        
    }
}
