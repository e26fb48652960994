/*
 * Keeps one process-wide list of data source entries, each with a name, type and location, and
 * lets callers add, look up, delete and serialize them. load fills the list from DOM elements, and
 * createDataSource adds entries one at a time. save writes one self-closing DataSourceInfo element
 * per entry. Name lookups ignore case, so names differing only in case count as the same source.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.FailUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSourceInfoManager
{
    /**
     * Type strings for a data source; lookups compare types ignoring case.
     */
    public static final String DST_DATABASE_STR = "Database";
    public static final String DST_FILES_STR = "Files";

   private DataSourceInfoManager()
   {
   }

   /**
    * Returns the single instance created when the class loads; the private constructor prevents
    * any other.
    */
   public static DataSourceInfoManager getDataSourceInfoManager()
   {
       return cm_dataSourceInfoManager;
   }

   /**
    * Every entry is scanned first, so a name matching an existing one (ignoring case) reaches the
    * failure check before anything is added.
    */
   public void createDataSource(String name, String type, String location)
   {
       int max = m_vDataSourceInfos.size();
       for (int i = 0; i < max; i++)
       {
           DataSourceInfo dsi = (DataSourceInfo)m_vDataSourceInfos.elementAt(i);
           if (name.compareToIgnoreCase(dsi.getName()) == 0)
           {
               FailUtil.assertFailure("DataSource " + name + " already exists.");
           }
       }

       DataSourceInfo dsi = new DataSourceInfo(name, type, location);
       m_vDataSourceInfos.add(dsi);
   }

   /**
    * Appends one entry per element from its name, type and location attributes, with no
    * duplicate-name check; each node must be an Element or the cast fails.
    */
   public void load(NodeList dsis)
   {
       int count = dsis.getLength();

       for (int i=0;i<count;i++)
        {
            Element elem = (Element)dsis.item(i);

            String name = elem.getAttribute("name");
            String type = elem.getAttribute("type");
            String location = elem.getAttribute("location");

            DataSourceInfo  dsi = new DataSourceInfo(name, type, location);
            m_vDataSourceInfos.add(dsi);
        }

   }

   public void delete(String name)
   {
        int max = m_vDataSourceInfos.size();
        for (int i = 0; i < max; i++)
        {
            DataSourceInfo dsi = (DataSourceInfo)m_vDataSourceInfos.elementAt(i);
            if (name.compareToIgnoreCase(dsi.getName()) == 0)
            {
                // Returning right after the removal keeps the loop from reading past the shortened
                // vector.
                m_vDataSourceInfos.remove(dsi);
                dsi.delete();
                return;
            }
        }

        FailUtil.assertFailure("Datasource not found.");
   }

   /**
    * Each entry becomes one line, indented three spaces, whose attributes are written by dsi.save.
    */
   public void save(BufferedWriter bw) throws IOException
   {
        int max = m_vDataSourceInfos.size();
        for (int i = 0; i < max; i++)
        {
            DataSourceInfo dsi = (DataSourceInfo)m_vDataSourceInfos.elementAt(i);
            bw.write("   <DataSourceInfo ");
            dsi.save(bw);
            bw.write("/>");
            bw.newLine();
        }
   }

   /**
    * Hands back the manager's own vector, so a caller's changes to it change the list itself.
    */
   public Vector getDataSourceInfos()
   {
        return m_vDataSourceInfos;
   }

   /*
   * return null if datasource not found.
   */
   public DataSourceInfo getDataSourceInfoByName(String name, String type)
   {
       // Both name and type must match, each ignoring case; the first match wins.
       for (int i = 0; i < m_vDataSourceInfos.size(); i++)
       {
           DataSourceInfo dsi = (DataSourceInfo)m_vDataSourceInfos.elementAt(i);
           if (dsi.getName().compareToIgnoreCase(name) == 0 &&
               dsi.getType().compareToIgnoreCase(type) == 0)
           {
               return dsi;
           }
       }

       return null;
   }

   /*
   * return an empty vector if no datasource of that type is found.
   */
   public Vector getDataSourceInfoByType(String type)
   {
       Vector v = new Vector();

       int max = m_vDataSourceInfos.size();
       for (int i = 0; i < max; i++)
       {
           DataSourceInfo dsi = (DataSourceInfo)m_vDataSourceInfos.elementAt(i);
           if (dsi.getType().compareToIgnoreCase(type) == 0)
           {
               v.addElement(dsi);
           }
       }

       return v;
   }

   public int getDataSourceCount()
   {
       return m_vDataSourceInfos.size();
   }


    //---- Private Data

    private static DataSourceInfoManager cm_dataSourceInfoManager = new DataSourceInfoManager();

    private Vector m_vDataSourceInfos = new Vector();

}
