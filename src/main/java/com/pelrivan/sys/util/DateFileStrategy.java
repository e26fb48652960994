/*
 * Names rotated log files by day. Each nextFile call joins the prefix, the current date in the
 * form _yyyy_MM_dd, a dot and the extension, and places the name inside the base directory.
 */
package com.pelrivan.sys.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log.output.io.rotate.FileStrategy;

public class DateFileStrategy implements FileStrategy {
  private File m_baseDirectory = null;
  private String m_prefix = null;
  private String m_extension = null;

  public DateFileStrategy (File baseDirectory, String prefix, String extension) {
      m_baseDirectory = baseDirectory;
      m_prefix = prefix;
      m_extension = extension;
  }

  public File nextFile () {
      // The date has day precision, so every call made on the same day yields the same file.
      String filename = m_prefix + getSuffix() + "." + m_extension;
      return new File (m_baseDirectory, filename);
  }

  private String getSuffix () {
      Date dateObj = new Date();
      SimpleDateFormat formatter = new SimpleDateFormat("_yyyy_MM_dd");
      return formatter.format(dateObj);
  }
}
