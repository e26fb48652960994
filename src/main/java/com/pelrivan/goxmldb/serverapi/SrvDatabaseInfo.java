package com.pelrivan.goxmldb.serverapi;

/** Contains the information on a server managed database.
*/
public class SrvDatabaseInfo
{
    /** The name of the database.
    */
    public String m_name;
    /** The directory path on the server where the database resides.
    */
    public String m_location;
    /** The date and time the database was created.
    */
    public String m_creationTime;

    public SrvDatabaseInfo(String name, String location, String creationTime)
    {
       m_name = name;
       m_location = location;
       m_creationTime = creationTime;
    }
}
