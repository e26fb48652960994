/*
 * Keeps the client's list of database servers and its install type, stored as a small XML file at
 * the path DistInfo supplies. The single shared instance is created and filled from that file on
 * first access. Every change (adding, removing or replacing a server, setting the install type)
 * immediately rewrites the whole file through save, which writes the Server and InstallType
 * elements that load reads back. Server lookups match the exact name, and shutdown drops the
 * instance so the next access reloads from disk.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.ClientConfigMgr;
import com.pelrivan.goxmldb.ServerInfo;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClientConfigMgrImpl implements ClientConfigMgr {
    /**
     * Shared instance; null until the first getClientConfigMgrImpl call and again after shutdown.
     */
    private static ClientConfigMgrImpl cm_instance = null;

    /**
     * ServerInfo entries in file order; addServer keeps names distinct, load does not check them.
     */
    Vector m_vServerInfos = new Vector();
    /**
     * Stays monolithic when the file is absent or has no InstallType element.
     */
    String m_installType = SystemManager.IT_MONOLITHIC;
    String m_path = null;

    private ClientConfigMgrImpl() {
    }

    /**
     * Creates the instance and loads the file once; later calls return the same object without
     * rereading the file.
     */
    public static ClientConfigMgrImpl getClientConfigMgrImpl() throws XDBException {
        if (cm_instance == null) {
            cm_instance = new ClientConfigMgrImpl();
            cm_instance.load();
        }

        return cm_instance;
    }

    public Enumeration getServerInfos() throws XDBException {
        return m_vServerInfos.elements();
    }

    public void addServer(ServerInfo serverInfo) throws XDBException {
        // A server whose name already exists is rejected, leaving the list and file unchanged; a
        // null name makes getServerInfo throw on compareTo.
        if (getServerInfo(serverInfo.m_name) != null)
            throw new XDBException(XDBException.EC_DuplicateFound, ErrMsg.MID_DuplicateServerFound);
        else {
            m_vServerInfos.addElement(serverInfo);
            save();
        }
    }

    public void removeServer(String name) throws XDBException {
        // Only the first entry with the given name is removed, and the file is rewritten even when
        // no entry matched.
        for (int i = 0; i < m_vServerInfos.size(); i++) {
            ServerInfo si = (ServerInfo)m_vServerInfos.elementAt(i);
            if (si.m_name.equals(name)) {
                m_vServerInfos.remove(i);
                break;
            }
        }
        save();
    }

    public void replaceServer(String name, ServerInfo serverInfo) throws XDBException {
        // Removal comes first, so a new entry that keeps the same name does not trip the duplicate
        // check in addServer; the file is saved twice.
        removeServer(name);
        addServer(serverInfo);
    }

    public ServerInfo getServerInfo(String name) throws XDBException {
        ServerInfo result = null;
        for (int i = 0; i < m_vServerInfos.size(); i++) {
            ServerInfo si = (ServerInfo)m_vServerInfos.elementAt(i);
            // A compareTo result of zero means exact, case-sensitive equality; the first match
            // wins, and null comes back when none matches.
            if (name.compareTo(si.m_name) == 0) {
                result = si;
                break;
            }
        }        
        return result;
    }

    public void setInstallType(String type) throws XDBException {
        m_installType = type;
        save();
    }
    
    public String getInstallType() {
        return m_installType;
    }

    // escapes characters that would break a double-quoted XML attribute value
    private static String escapeAttr(String value) {
        if (value == null) return null;
        // The ampersand is replaced first so the ampersands introduced by the later replacements
        // are not escaped again; for example a"b becomes a&quot;b.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
    
    public void saveServers(BufferedWriter out) throws XDBException {
        try {
            // One self-closing Server element is written per entry; name x, host h and port 80
            // give <Server name = "x" host = "h" port = "80" />, the attributes load reads back.
            out.write("<Servers>");
            out.newLine();
            for (int i = 0; i < m_vServerInfos.size(); i++) {
                ServerInfo si = (ServerInfo)m_vServerInfos.elementAt(i);
                out.write("<Server");
                out.write(" name = \"" + escapeAttr(si.m_name) + "\"");
                out.write(" host = \"" + escapeAttr(si.m_hostName) + "\"");
                out.write(" port = \"" + si.m_port + "\"");
                out.write(" />");
                out.newLine();
            }
            out.write("</Servers>");
            out.newLine();
        } catch (Throwable e) {
            ECMap.throwXDBEx(e);
        }
    }

    public void saveInstallType(BufferedWriter out) throws XDBException {
        try {
            // Written without a trailing newline; save adds one before the closing root tag.
            String text = "<InstallType type=\"" + escapeAttr(m_installType) + "\" />";
            out.write(text);
        } catch (IOException e) {
            ECMap.throwXDBEx(e);
        }
    }

    public void save() throws XDBException {
        // get the clientConfig file
        try {
            File f = new File(DistInfo.getClientConfigFilePath());
            // Any existing file is deleted and written anew, so it holds only the current
            // in-memory state.
            if (f.exists()) f.delete();
            BufferedWriter out = new BufferedWriter(new FileWriter(f));
            // The inner finally closes the writer even when a section writer throws, and the outer
            // catch hands IOException to ECMap.
            try {
            out.write("<?xml version=\"1.0\" ?>") ;
            out.newLine();
            out.write("<XDBClientConfig>");
            out.newLine();
            saveServers(out);
            saveInstallType(out);
            out.newLine();
            out.write("</XDBClientConfig>");
            out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ECMap.throwXDBEx(e);
        }
    }

    public void load() throws XDBException {
        try {
            m_path = DistInfo.getClientConfigFilePath();
            // A missing file is not an error: the list stays empty and the install type keeps its
            // default.
            if (new File(m_path).exists()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new File(m_path));
                doc.getDocumentElement();
                // load servers
                NodeList nl = doc.getElementsByTagName("Server");
                int j = nl.getLength();
                for (int i = 0; i < j; i++) {
                    ServerInfo si = new ServerInfo();
                    Element el = (Element)nl.item(i);
                    si.m_name = el.getAttribute("name");
                    si.m_hostName = el.getAttribute("host");
                    // An absent port attribute reads as an empty string, and parseInt then throws
                    // NumberFormatException, which the Throwable catch below handles.
                    si.m_port = Integer.parseInt(el.getAttribute("port"));
                    m_vServerInfos.add(si);
                }
                nl = doc.getElementsByTagName("InstallType");
                // Only the first InstallType element counts; an empty type attribute replaces the
                // default with an empty string.
                if (nl.getLength() > 0)
                    m_installType = ((Element)nl.item(0)).getAttribute("type");
            }
        } catch (SAXException e) {
            ECMap.throwXDBEx(e);
        } catch (Throwable e) {
            ECMap.throwXDBEx(e);
        }
    }

    public void shutdown() throws XDBException {
        // Only the shared reference is cleared; the next getClientConfigMgrImpl call builds a new
        // instance and rereads the file.
        cm_instance = null;
    }

}
