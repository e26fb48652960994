package com.pelrivan.sys.util;

import java.io.File;
import java.util.Enumeration;

/**
 *  Enumerates the entries of a directory, or a single file.
 */
public class FileEnumerator
    implements Enumeration
{
    /**
     * m_pos is AT_START before the first nextElement, then the index of the last returned entry.
     * It becomes AT_END once exhausted or when the directory is empty.
     */
    private final int AT_END = -99;
    private final int AT_START = -1;

    /**
     * Constructor taking either a directory or a file spec.
     *
     * @param file the directory or file spec.
     */
    public FileEnumerator (File file)
    {
        m_file = file;
        m_filter = null;
        m_pos = AT_START;
        m_bRefreshRequired = true;
    }


    /**
     * Get the file that this enumerator is based on.
     *
     * @return file the file/directory.
     */
    public File getFile ()
    {
        return m_file;
    }


    /**
     * Check whether there are any elements in the enumerator.
     *
     * @return true if there are any,  otherwise false.
     */
    public boolean hasMoreElements ()
    {
        // The list is read lazily, on first use and again after setFilter.
        if (m_bRefreshRequired)
        {
            refresh();
        }

        if (m_pos == AT_END || m_fileList == null)
        {
            return false;
        }
        else if ((m_pos == AT_START) && (m_fileList.length > 0))
        {
            return true;
        }
        else if (m_pos < m_fileList.length - 1)
        {
            return true;
        }

        return false;
    }


    /**
     * Fetch the next element.
     *
     * @return an entry from the file/directory.
     */
    public Object nextElement ()
    {
        File file = null;
        if (m_bRefreshRequired)
            refresh();

        if (m_pos != AT_END)
        {
            m_pos++;

            if (m_fileList != null && m_pos < m_fileList.length)
                file = new File(m_fileList[m_pos]);
            else
                m_pos = AT_END;
        }
        // After the last entry this returns null instead of throwing NoSuchElementException.
        return file;
    }


    /**
     * Reset the enumerator.
     */
    public void reset ()
    {
        // Does not re-read the directory; call refresh to pick up changes.
        m_pos = AT_START;
    }


    /** Set the filter to be used */
    public void setFilter (DirFilter filter)
    {
        m_filter = filter;
        m_bRefreshRequired = true;
    }


    /** Get the filter to be used, or null if none */
    public DirFilter getFilter ()
    {
        return m_filter;
    }



    /**
     * Update the file list from the directory contents, or from the
     * file itself if it is not a directory.
     */
    public void refresh ()
    {
        String[] files = null;

        // A path that is not a directory, including one that does not exist, yields exactly one
        // entry: its own absolute path.
        if (m_file.isDirectory( ))
        {
            if (m_filter == null)
                files = m_file.list( );
            else
                files = m_file.list( m_filter );

            if (files != null && files.length > 0)
            {
                m_fileList = new String[files.length];
                // Entries are stored as absolute paths, so each File built in nextElement does not
                // depend on the working directory.
                for (int i=0; i<files.length; i++)
                    m_fileList[i] =
                        m_file.getAbsolutePath( )
                        + File.separatorChar
                        + files[i];
                m_pos = AT_START;
            }
            else
            {
                m_fileList = null;
                m_pos = AT_END;
            }
        }
        else
        {
            m_fileList = new String[1];
            m_fileList[0] = m_file.getAbsolutePath( );
            m_pos = AT_START;
        }

        m_bRefreshRequired = false;
    }

    // Member data
    private File      m_file = null;        // File/Dir entry to enumerate over
    private DirFilter m_filter = null;         // Filter to apply
    private boolean   m_bRefreshRequired = true;
    private String[]  m_fileList = null;
    private int       m_pos = AT_START;
}
