package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.FileUtil;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The schemas of a server. Each schema is the file <name>.<ext> in the server schema
 * directory; its name, extension, target URI and original location are registered in the
 * server configuration file.
 */
public class SrvSchemaMgrImpl implements SrvSchemaMgr
{
	/**
	 * Reference to the configuration manager that this object is a part of
	 */
	SrvServerConfigMgrImpl m_configMgrImpl = null;

	/**
	 * The registered schemas (SrvSchemaInfo)
	 */
	Vector m_srvSchemaInfos = new Vector();

	public SrvSchemaMgrImpl(SrvServerConfigMgrImpl configMgrImpl)
	{
		m_configMgrImpl = configMgrImpl;
	}

	/**
	 * Returns the full path of the schema file.
	 */
	public static String getSchemaFileLocation(String name, String ext) throws XDBException
	{
		return DistInfo.appendPathPart(DistInfo.getServerSchemaDir(), name + "." + ext);
	}

	/**
	 * Loads the schemas registered in the server configuration file. A schema that fails to
	 * load is reported and skipped.
	 *
	 * @param elements the schema elements of the config file
	 */
	public void loadFromDOM(NodeList elements)
	{
		for(int i=0; i<elements.getLength(); i++)
		{
			Element el = (Element)elements.item(i);
			String name = el.getAttribute("name");
			try
			{
				m_srvSchemaInfos.addElement(new SrvSchemaInfo(name, el.getAttribute("ext"),
					el.getAttribute("targetURI"), el.getAttribute("origLoc"), this));
			}
			catch(XDBException e)
			{
				System.err.println("cannot load the schema: " + name);
			}
		}
	}

	/**
	 * Returns the schema of that name, or null if there is none.
	 */
	public SrvSchemaInfo getSchemaInfo(String schemaName) throws XDBException
	{
		int i = findSchemaByName(schemaName);
		if(i < 0)
			return null;
		return (SrvSchemaInfo)m_srvSchemaInfos.elementAt(i);
	}

	public void getInfoXML(FlexStringBuffer fbuf) throws XDBException
	{
		fbuf.append("<manager>");
		for(int i=0; i<m_srvSchemaInfos.size(); i++)
		{
			saveHead((SrvSchemaInfo)m_srvSchemaInfos.elementAt(i), fbuf);
		}
		fbuf.append("</manager>");
	}

	/**
	 * Returns the text of the named schema.
	 */
	public void getSchemaText(String name, FlexStringBuffer fbuf) throws XDBException
	{
		SrvSchemaInfo si = getKnownSchema(name);
		try
		{
			fbuf.append(FileUtil.readFile(getSchemaFileLocation(name, si.getExt())));
		}
		catch(IOException e)
		{
			ECMap.throwXDBEx(e);
		}
	}

	/**
	 * Writes the schema file and registers the schema. A schema that does not parse is not
	 * added.
	 */
	public synchronized void addSchema(String name, String ext, String targetURI, String origLoc,
		String text) throws XDBException
	{
		if(findSchemaByName(name) >= 0)
			throw new XDBException(XDBException.EC_Unclassified, "duplicate schemaname: " + name);
		File file = new File(getSchemaFileLocation(name, ext));
		try
		{
			FileWriter fw = new FileWriter(file);
			try
			{
				fw.write(text);
			}
			finally
			{
				fw.close();
			}
		}
		catch(IOException e)
		{
			ECMap.throwXDBEx(e);
		}
		SrvSchemaInfo si = null;
		try
		{
			si = new SrvSchemaInfo(name, ext, targetURI, origLoc, this);
		}
		catch(XDBException e)
		{
			file.delete();
			throw e;
		}
		m_srvSchemaInfos.addElement(si);
		m_configMgrImpl.saveConfig();
	}

	/**
	 * Unregisters the schema and deletes its file.
	 */
	public synchronized void removeSchema(String name) throws XDBException
	{
		SrvSchemaInfo si = getKnownSchema(name);
		m_srvSchemaInfos.removeElement(si);
		new File(getSchemaFileLocation(name, si.getExt())).delete();
		m_configMgrImpl.saveConfig();
	}

	/**
	 * Save the config file content of schema management on the server
	 *
	 * @param bw The writer to use to generate the content
	 */
	public void saveConfig(BufferedWriter bw) throws IOException, XDBException
	{
		bw.write("<schemas>");
		bw.newLine();
		FlexStringBuffer fbuf = new FlexStringBuffer();
		for(int i=0; i<m_srvSchemaInfos.size(); i++)
		{
			saveHead((SrvSchemaInfo)m_srvSchemaInfos.elementAt(i), fbuf);
			bw.write(fbuf.toString());
			fbuf.setLength(0);
			bw.newLine();
		}
		bw.write("</schemas>");
		bw.newLine();
	}

	private void saveHead(SrvSchemaInfo si, FlexStringBuffer sb) throws XDBException
	{
		sb.append("<schema name=\"");
		sb.append(escapeAttr(si.getName()));
		sb.append("\" ext=\"");
		sb.append(escapeAttr(si.getExt()));
		sb.append("\" targetURI=\"");
		sb.append(escapeAttr(si.getTargetURI().toString()));
		sb.append("\" origLoc=\"");
		sb.append(escapeAttr(si.getOrigLoc()));
		sb.append("\"/>");
	}

	// escapes characters that would break a double-quoted XML attribute value
	private static String escapeAttr(String value)
	{
		if (value == null) return "";
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private SrvSchemaInfo getKnownSchema(String name) throws XDBException
	{
		SrvSchemaInfo si = getSchemaInfo(name);
		if(si == null)
			throw new XDBException(XDBException.EC_NotFound, ErrMsg.MID_NotFound_1, "Schema " + name);
		return si;
	}

	private int findSchemaByName(String name) throws XDBException
	{
		for(int i=0; i<m_srvSchemaInfos.size(); i++)
		{
			if(((SrvSchemaInfo)m_srvSchemaInfos.elementAt(i)).getName().equals(name))
				return i;
		}
		return -1;
	}
}
