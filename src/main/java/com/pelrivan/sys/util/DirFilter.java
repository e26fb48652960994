/*
 * Filters file names against a pattern that FileUtil splits into a primary part and an extension.
 * Each part is compared case-insensitively, and a part equal to "*" matches anything.
 */
package com.pelrivan.sys.util;

import java.io.File;
import java.io.FilenameFilter;

public class DirFilter
        implements FilenameFilter {
        
    String m_filterStr;
    String m_primaryFilter;
    String m_extFilter;
    
    public DirFilter (String str) {
        m_filterStr = new String (str);
        m_primaryFilter = FileUtil.getPrimary(m_filterStr);
        m_extFilter = FileUtil.getExt (m_filterStr);
    }
    
    public boolean accept (File dir, String str) {
        
        String primary = FileUtil.getPrimary(str);
        String ext = FileUtil.getExt(str);
        
        // A part is a wildcard only when it is exactly "*", so "rep*" is compared literally. A
        // name passes only when both parts match.
        if (m_primaryFilter.equalsIgnoreCase("*") == false && 
            m_primaryFilter.equalsIgnoreCase(primary) == false) {
            return false;
        }
        
        if (m_extFilter.equalsIgnoreCase("*") == false && 
            m_extFilter.equalsIgnoreCase(ext) == false) {
            return false;
        }
        
        return true;
    }
    
}
