/*
 * File-name filter that accepts names ending in a dot plus the stored extension.
 */
package com.pelrivan.sys.xml.schema;

import java.io.File;
import java.io.FilenameFilter;

public class FilenameExtFilter implements FilenameFilter {
  public FilenameExtFilter() {
  }

  public FilenameExtFilter(String ext) {
    this.ext = ext;
  }
  /**
   * Only the name is upper-cased, so ext must be upper case: "XSD" accepts "bib.xsd", but "xsd"
   * accepts nothing.
   */
  public boolean accept(File f, String s) {
    if (s.toUpperCase().endsWith("." + ext)) {
      return true;
    } else {
      return false;
    }
  }
  private String ext;
}
