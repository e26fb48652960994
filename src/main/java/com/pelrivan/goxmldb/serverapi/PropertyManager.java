/*
 * Holds the server's configuration in one static Properties table. The table is loaded lazily from
 * the file named by DistInfo.getPropertyFilePath the first time any accessor finds it null. Keys
 * are lowercased on both set and get, so lookups ignore key case, while values stay plain strings
 * and on/off flags are read through isEnabled and isDisabled. Once the file is read, keys it lacks
 * are filled with defaults. initLicenseLevel later stores a level taken from a serial number in
 * the same table, and changes made through setProperty live only in memory.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.sng.SNG;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertyManager
{
    /** on/off property values **/
    public static final String PROP_ON = "ON";
    public static final String PROP_OFF = "OFF";

    // Flags
    public final static String PNC_QUERYPLAN = "queryplan"; // on/off  Print Query Plan
    public final static String PNC_TRACE = "trace"; // on/off Trace execution
    public final static String PNC_INDEXOPT = "idxopt"; // on/off use index optimizations
    public final static String PNC_IDXOPTDEBUG = "idxoptdebug"; // on/off enable debug output for index optimizer

    // log/trace file parameters
    public final static String PNC_SERVER_LOG_FILE = "server.log.file";
    public final static String PNC_SESSION_LOG_FILE = "session.log.file";
    public final static String PNC_SERVER_LOG_PRIORITY = "server.log.priority";
    public final static String PNC_SESSION_LOG_PRIORITY = "session.log.priority";

    // port numbers for the socket listeners
    public final static String PNC_SERVER_CONTROL_PORT = "server.control.port";
    public final static String PNC_SERVER_PORT = "server.port";

    // on/off ; if on, the server prompt is sent to the client
    public final static String PNC_XDB_SERVER_PROMPT = "xdb.server.prompt";

    // on/off ; if on, user will be asked to authenticate
    public final static String PNC_XDB_AUTHENTICATION_PROMPT = "xdb.authentication.prompt";


    /** property value types **/
    public final static int PVT_NONE=0;
    public final static int PVT_STRING=1;
    public final static int PVT_ON_OFF=2;

    // licensing config keys
    public static final String PMI_LICENSELEVEL = "LicenseLevel";
    public static final String PMI_LEVEL_1 = "1";
    public static final String PMI_LEVEL_2 = "2";
    public static final String PMI_LEVEL_3 = "3";

    // license limits
    public static final long PMI_L1_MAX_DOCUMENTS = 50000;
    public static final long PMI_L2_MAX_DOCUMENTS = 250000;
    public static final int PMI_L1_MAX_SESSIONS = 5;

    private PropertyManager()
    {
    }
    /**
     * Shared by every static method; null until the first accessor triggers loadPropFile.
     */
    static private Properties m_props=null;
    /**
     * Compares the value case-insensitively, so "on" or "On" counts as enabled; a missing key or
     * any other value gives false.
     */
    public static boolean isEnabled(String key) {
	String val = getProperty(key.toLowerCase());
	if (val != null && val.equalsIgnoreCase(PROP_ON))
	    return true;
	return false;
    }
    /**
     * Not the negation of isEnabled: a missing or unrecognised value makes both methods return
     * false.
     */
    public static boolean isDisabled(String key) {
	String val = getProperty(key.toLowerCase());
	if (val != null && val.equalsIgnoreCase(PROP_OFF))
	    return true;
	return false;
    }
    public static void setProperty(String key, String val) {
        if (m_props==null)
            loadPropFile();
	m_props.setProperty(key.toLowerCase(),val);
    }
    public static String getProperty(String key){
        if (m_props==null)
            loadPropFile();
      	String retVal = m_props.getProperty(key.toLowerCase());
	return retVal;
    }
    private static void loadPropFile()
    {
        FileInputStream fis=null;

        // Assigned before loading so that the getProperty and setProperty calls inside
        // assignDefaultProps see a non-null table and do not start a second load.
        m_props = new Properties();
	try  {
            String pFile = DistInfo.getPropertyFilePath() ;
	    File propF = new File(pFile) ;
	    // A missing file is created empty, so a first start runs on the defaults alone.
	    if( propF.exists()==false ) {
		propF.createNewFile() ;
	    }
	    fis = new FileInputStream(propF);
	    m_props.load(fis) ;
	    fis.close() ;
            // Runs only after a successful load; if reading fails, the table keeps whatever was
            // read and no defaults are added.
            assignDefaultProps() ;
	}
	catch(Exception e) {
            // Any exception while creating, opening or reading the file is handed to
            // FailUtil.assertFailure with its message.
            FailUtil.assertFailure("Failed to load prop file:  "+e.getMessage());
	}
	finally {
	    if (fis != null) try { fis.close(); } catch (java.io.IOException ce) { }
	}
    }

    /**
     * Fills in default values for properties missing from the property file.
     */
    private static void assignDefaultProps() {
        // Each default is set only when the key is absent, so a value from the file always wins
        // over these.
        if (getProperty(PNC_QUERYPLAN)==null)
           setProperty(PNC_QUERYPLAN, PROP_OFF);
        if (getProperty(PNC_TRACE)==null)
           setProperty(PNC_TRACE, PROP_OFF);
        if (getProperty(PNC_INDEXOPT)==null)
           setProperty(PNC_INDEXOPT, PROP_ON);
        if (getProperty(PNC_IDXOPTDEBUG)==null)
           setProperty(PNC_IDXOPTDEBUG, PROP_OFF);
        if (getProperty(PNC_SERVER_LOG_FILE)==null)
           setProperty(PNC_SERVER_LOG_FILE, "../log/gdb_server.log");
        if (getProperty(PNC_SESSION_LOG_FILE)==null)
           setProperty(PNC_SESSION_LOG_FILE, "../log/gdb_sessions.log");
        if (getProperty(PNC_SERVER_LOG_PRIORITY)==null)
           setProperty(PNC_SERVER_LOG_PRIORITY, "INFO");
        if (getProperty(PNC_SESSION_LOG_PRIORITY)==null)
           setProperty(PNC_SESSION_LOG_PRIORITY, "INFO");
        if (getProperty(PNC_SERVER_CONTROL_PORT)==null)
           setProperty(PNC_SERVER_CONTROL_PORT, "1224");
        if (getProperty(PNC_SERVER_PORT)==null)
           setProperty(PNC_SERVER_PORT, "1223");
        if (getProperty(PNC_XDB_SERVER_PROMPT)==null)
           setProperty(PNC_XDB_SERVER_PROMPT, PROP_OFF);
        if (getProperty(PNC_XDB_AUTHENTICATION_PROMPT)==null)
           setProperty(PNC_XDB_AUTHENTICATION_PROMPT, PROP_OFF);
    }

    /**
     * Scans the options string that SNG returns for the serial number; for example, options "xL2y"
     * give level "2". The level is stored under "licenselevel" because setProperty lowercases the
     * key.
     */
    static void initLicenseLevel(String serialNum) {
        // If no 'L' or 'l' occurs, this byte stays unset and the resulting level matches none of
        // the accepted values.
        byte[] opts = new byte[1] ;
        byte[] op = SNG.getSerialNumOptions(serialNum).getBytes() ;
        // the level is the character following 'L' in the serial number options
        for(int z=0; z < op.length; z++ )  {
           if( op[z]=='L'||op[z]=='l') {
               opts[0] = op[z+1] ;
               break;
           }
        }
        String level = new String(opts) ;
        // Only "1", "2" or "3" pass; anything else is reported through FailUtil.assertFailure.
        if ( level.equals(PMI_LEVEL_1)==false &&
             level.equals(PMI_LEVEL_2)==false &&
             level.equals(PMI_LEVEL_3)==false )
        {
            FailUtil.assertFailure("License Level not found.  Contact XML Global.") ;
        }
        setProperty(PMI_LICENSELEVEL, level) ;
    }

    /**
     * Triggers the lazy load if needed, so the listing printed to standard output includes the
     * filled-in defaults.
     */
    public static void dumpPropList() {
        if (m_props==null)
            loadPropFile();
        m_props.list(System.out);
    }
}
