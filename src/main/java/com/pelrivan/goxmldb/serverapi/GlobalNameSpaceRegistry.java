/*
 * Keeps one process-wide namespace registry that is backed by a file whose path comes from
 * DistInfo. The registry is filled from that file when getRegistry first creates it and can be
 * written back through save. The add and lookup accessors each check m_fLoaded and, on the first
 * such call, read the file once more before delegating to the inherited NameSpaceRegistry methods.
 * The inherited dataLoad and dataSave do the binary encoding over data streams. Read and write
 * errors surface as FailUtil assertion failures rather than as checked exceptions.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GlobalNameSpaceRegistry extends NameSpaceRegistry
{
	/**
	 * Resolved from DistInfo.getGlobalNSRFile on the first load or save, then reused for every
	 * later file access.
	 */
	private String m_pathNSR = null;
	/**
	 * Only the five accessors set this, so the first call to any of them triggers exactly one file
	 * load; getRegistry and load leave it false.
	 */
	private boolean m_fLoaded = false;
	/**
	 * Created lazily by getRegistry and then returned to every caller.
	 */
	private static GlobalNameSpaceRegistry ms_globNSR = null;

	/**
	 * Private, so the only way to get an instance is getRegistry.
	 */
	private GlobalNameSpaceRegistry()
	{
	}

	static public GlobalNameSpaceRegistry getRegistry()
	{
		if (ms_globNSR == null) {

			ms_globNSR = new GlobalNameSpaceRegistry();
			ms_globNSR.loadFromNSRFile();
		}
		return ms_globNSR;
	}

	public int addNS(String prefix, String name)
	{
		// The flag is set before loading, so if the load fails, later calls do not try again.
		if (!m_fLoaded) {
			m_fLoaded = true;
			loadFromNSRFile();
		}
		return super.addNS(prefix, name);
	}
	
	public String getName(int id)
	{
		if (!m_fLoaded) {
			m_fLoaded = true;
			loadFromNSRFile();
		}
		return super.getName(id);
	}
	
	public String getPrefix(int id)
	{
		if (!m_fLoaded) {
			m_fLoaded = true;
			loadFromNSRFile();
		}
		return super.getPrefix(id);
	}
	
	public int getIDFromName(String name)
	{
		if (!m_fLoaded) {
			m_fLoaded = true;
			loadFromNSRFile();
		}
		return super.getIDFromName(name);
	}
	
	public int getIDFromPrefix(String prefix)
	{
		if (!m_fLoaded) {
			m_fLoaded = true;
			loadFromNSRFile();
		}
		return super.getIDFromPrefix(prefix);
	}
	
	/**
	 * Reloads the name spaces from the persistent file.
	 */
	public void load()
	{
		loadFromNSRFile();
	}

	/**
	 * This method is called when a transaction commits.  It will
	 * save the name space information to persistent storage.
	 */
	public void save()
	{
		saveToNSRFile();
	}

	private void saveToNSRFile()
	{
		try {

			if (m_pathNSR == null) {
				m_pathNSR = DistInfo.getGlobalNSRFile();
			}
			// Opening a FileOutputStream without append truncates the file, so each save replaces
			// the whole file with the current contents.
			File f = new File(m_pathNSR);
			if (!f.exists()) {
				// An empty file is created first so that canWrite is checked against a real file.
				f.createNewFile();
			}
			if (!f.canWrite()) {
				FailUtil.assertFailure("Unable to write to file: " + m_pathNSR +'.');
			}
			FileOutputStream fos = new FileOutputStream(f);
			try {
				DataOutputStream dos = new DataOutputStream(fos);
				dataSave(dos);
				// DataOutputStream has no buffer of its own, so flushing and closing fos is enough
				// to push out everything dataSave wrote.
				fos.flush();
			}
			finally {
				fos.close();
			}
		}
		catch (Exception e) {
			// Every exception, including those from createNewFile or the stream, becomes an
			// assertion failure that names the file path.
			FailUtil.assertFailure("GlobalNSRegistry error: " + m_pathNSR + '.');
		}
	}
	
	private void loadFromNSRFile()
	{
		try {

			if (m_pathNSR == null) {
				m_pathNSR = DistInfo.getGlobalNSRFile();
			}
			File f = new File(m_pathNSR);
			if (!f.exists()) {
				// With no file, the entries already held in memory are left untouched.
				return;	// Nothing to load.
			}
			if (!f.canRead()) {
				FailUtil.assertFailure("GlobalNSRegistry: Unable to read file: "
							+ m_pathNSR + '.');
			}
			FileInputStream fis = new FileInputStream(f);
			try {
				DataInputStream dis = new DataInputStream(fis);
				// Reads into the inherited registry, on top of whatever it already holds.
				dataLoad(dis);
			}
			finally {
				fis.close();
			}
		}
		catch (Exception e) {
			FailUtil.assertFailure("GlobalNSRegistry error: " + m_pathNSR + '.');
		}
	}

	public void dump()
	{
		System.out.println ("\nNameSpaceRegistry Contents:");
		for(int i=0; i<m_vecNSInfo.size(); i++)
		{
			NSInfo nsInfo = (NSInfo)m_vecNSInfo.elementAt(i);
			String prefix = nsInfo.m_nsPrefix;
			String name = nsInfo.m_nsName;
			// Numbering starts at 1, so element 0 of m_vecNSInfo prints as "  1.  prefix:name".
			System.out.println("  " +(i+1)+".  " +prefix +":" +name);
		}
		System.out.println ("---------------------------------------\n");
	}

} // End of class GlobalNameSpaceRegistry
