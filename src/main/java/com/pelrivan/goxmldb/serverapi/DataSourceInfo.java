package com.pelrivan.goxmldb.serverapi;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Name, type and location of a data source.
 * 
 */
public class DataSourceInfo {

    public DataSourceInfo(String xname,
						  String xtype,
						  String xlocation) {
		m_name = xname;
		m_type = xtype;
		m_location = xlocation;
    }
//Accessors
    public String getName(){return m_name;}
    public String getType(){return m_type;}
    public String getLocation(){return m_location;}

    /**
     * Each field is written XML-escaped as name="value" followed by a space. A field cleared by
     * delete makes write throw.
     */
    public void save(BufferedWriter out) throws IOException
    {
        // writes: name="..." type="..." location="..."
        out.write("name=\"");
        out.write(IndexView.escapeAttribute(m_name));
        out.write("\" ");
        out.write("type=\"");
        out.write(IndexView.escapeAttribute(m_type));
        out.write("\" ");
        out.write("location=\"");
        out.write(IndexView.escapeAttribute(m_location));
        out.write("\" ");

    }

    /**
     * Clears all three fields. save then fails, since it writes each field unchecked.
     */
    public void delete(){
        m_name = null;
        m_type = null;
        m_location = null;
    }
    public String m_name = null;
    public String m_type = null;
    public String m_location = null;
};
