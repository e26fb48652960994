/*
 * Builds the path of a file kept beside the application's jars, and checks product-code lists.
 * makePath first uses the directory set through setLicenseDirectory and held in cm_licenseDir.
 * While that is empty, it looks for a class path entry ending in one of the given jar names and
 * places the file in that entry's directory. Product lists are checked two letters at a time
 * against the fixed codes in prodCodes.
 */
package com.pelrivan.sys.util;

import java.util.StringTokenizer;
import java.util.Vector;

//==================================================================================
public class LicenseHelper {
//==================================================================================

	private static String cm_licenseDir = "";

	//----------------------------------------------------------------------------------
	public static Vector getJarNames() {
		//----------------------------------------------------------------------------------
		Vector ret = new Vector();
		// These names are matched, ignoring case, against the end of each class path entry.
		ret.addElement("xdbServer.jar");
		ret.addElement("xdbClient.jar");
		ret.addElement("xdbMonoClient.jar");
		return ret;
	}

	//----------------------------------------------------------------------------------
	public static String makePath(Vector jarNames, String filename) {
		//----------------------------------------------------------------------------------
		String fileSep = System.getProperty("file.separator");

		// if licence directory specified, use it
		if (cm_licenseDir.length() > 0)
			return cm_licenseDir + fileSep + filename;

		// if jarNames are not specified, return file name
		if (jarNames == null)
			return filename;

		String pathSep = System.getProperty("path.separator");
		String retPathName = null;
		String classpath = System.getProperty("java.class.path");
		String osName = System.getProperty("os.name").toLowerCase();

		// The first class path entry ending in any listed jar name wins: "/opt/lib/xdbClient.jar"
		// with "lic.dat" gives "/opt/lib/lic.dat". An entry with no separator gives the bare file
		// name, since the cut index becomes zero.
		StringTokenizer st = new StringTokenizer(classpath, pathSep);
		boolean foundId = false;
		while (!foundId && st.hasMoreTokens()) {
			String dirName = st.nextToken();
			String dirLcName = dirName.toLowerCase();

			for (int i = 0; i < jarNames.size() && !foundId; i++) {
				String jarName = (String) jarNames.elementAt(i);
				String jarLcName = jarName.toLowerCase();
				if (dirLcName.endsWith(jarLcName)) {
					foundId = true;
					int index = dirName.lastIndexOf(fileSep);
					// On Windows an entry may use forward slashes, so '/' is tried when the
					// platform separator is absent.
					if (index == -1 && osName.indexOf("windows") != -1)
						index = dirName.lastIndexOf("/");
					String path = dirName.substring(0, index + 1);
					retPathName = path + filename;
				}
			}
		}
		// With no match, the result is the file name, except on Windows, where a fixed drive path
		// is used.
		if (retPathName == null)
			retPathName = osName.indexOf("windows") != -1 ? "V:\\" + filename : filename;
		return retPathName;
	}

	public static final String SYSTEM_STREAMSTORE	= "SS";
	public static final String SYSTEM_XSTREAMUTIL	= "XU";
	public static final String SYSTEM_XSTREAMDB		= "XD";
	/**
	 * prodCodes and prodNames are parallel arrays, and MAX_PRODUCTS is their shared length, used
	 * as the search bound.
	 */
	public static final String[] prodCodes			= {SYSTEM_STREAMSTORE, SYSTEM_XSTREAMUTIL, SYSTEM_XSTREAMDB};
	public static final String[] prodNames			= {"StreamStore", "XStreamUtils", "XStreamDB"};
	public static final int      MAX_PRODUCTS		= 3;


    //----------------------------------------------------------------------------------
    public static boolean isValidProductList(String aProductList) {
        //----------------------------------------------------------------------------------
        int l = aProductList.length();
        // The format is one code, then groups of any separator character plus a code: "SS;XD"
        // passes, "SS;XDX" fails on length, and "S" fails outright. Repeated codes are accepted.
        if (l < 2)
            return false;
        boolean r;
        r = isValidProductCode(aProductList.substring(0, 2));
        if (l > 2) {
            //- if there are more than 2 chars, the rest must be div by 3; each group of 3 is a separator char followed by a product code -
            String rest = aProductList.substring(2);
            if ((rest.length() % 3) != 0) {
                r = false;
            }
            else {
                // n starts at 1 to skip each group's separator, and the loop stops at the first
                // invalid code.
                for (int n = 1; (r && n+2 <= l); n += 3) {
                    r = isValidProductCode(rest.substring(n, n+2));
                }
            }
        }
        return r;
    }

    //----------------------------------------------------------------------------------
    public static boolean isValidProductCode(String aProductCode) {
        //----------------------------------------------------------------------------------
        for (int i=0; i< LicenseHelper.MAX_PRODUCTS; i++) {
            // The match is exact and case-sensitive, so "ss" is rejected.
            if (LicenseHelper.prodCodes[i].compareTo(aProductCode) == 0)
                return true;
        }
        return false;
    }


    //----------------------------------------------------------------------------------
	public static void setLicenseDirectory(String licenseDir) {
		//----------------------------------------------------------------------------------
		cm_licenseDir = licenseDir;
	}

}
