/*
 * Turns a path or a wildcard pattern into a directory File and an optional DirFilter, and hands
 * out FileEnumerators over that directory with the filter set.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.DirFilter;
import com.pelrivan.sys.util.FileEnumerator;

import java.io.File;

public class FilesDataSource {
	
	public FilesDataSource(File file) {
		init(file.getAbsolutePath());
	}
	
	public FilesDataSource(String arg) {
		init(arg);
	}
	
	private void init(String arg) {
		m_filterSpec = null;
		m_filter = null;
		if (arg.indexOf("*") != -1) {
			String ds = arg.replace('/', File.separatorChar);
			ds = ds.replace('\\', File.separatorChar);
			int fileSep = ds.lastIndexOf(File.separatorChar);
			if (fileSep == -1) {
				// use default directory
				m_fileSpec = System.getProperty("user.dir");
				m_file = new File(m_fileSpec);
				m_filterSpec = ds.substring(ds.indexOf("=") + 1);
				m_filter = new DirFilter(m_filterSpec);
			}
			else {
				m_fileSpec = ds.substring(0, fileSep);
				m_file = new File(m_fileSpec);
				m_filterSpec = ds.substring(fileSep + 1);
				m_filter = new DirFilter(m_filterSpec);
			}
		}
		else {
			m_fileSpec = arg;
			m_file = new File(m_fileSpec);
		}
	}
	
	public File getFile() {
		return m_file;
	}
	
	public FileEnumerator getFileEnumerator() {
		FileEnumerator fe = new FileEnumerator(m_file);
		fe.setFilter(m_filter);
		return fe;
	}
	
	private String m_fileSpec = null;
	private File m_file = null;
	private String m_filterSpec = null;
	private DirFilter m_filter = null;
}
