package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.File;

import org.apache.log.Logger;

/**
 * Interface definition for the log management to enable client accessing the server log.
 */
public interface SrvLogMgr {
    /**
     * The file is prefixed with this string
     */
    public static final String LOG_FILE_PREFIX = "server";

    /**
     * The file is has this extension.
     */
    public static final String LOG_FILE_EXTENSION = "log";

    /**
     * The prefix of the log file name
     */
    public static final String LOG_FILE_NAME_PREFIX = "server";

    /**
     * The name of the log file
     */
    public static final String LOG_FILE_NAME = "serverlog";

    /**
     * Name of the server's default logger
     */
    public static final String DEFAULT_LOGGER_NAME = "SERVER";

    /**
     * This is the rotation interval for the log on the server
     */
    public static final long ROTATION_MILLISECONDS = 24L * 60 * 60 * 1000;

    /**
     * The format of each logging output
     */
    public static final String FORMAT_PATTERN_STRING = "%{time} %7.7{priority} [%{context:username}@%{context:remote_ip}]: %{message}\r\n";

    /**
     * Method to generate an XML description of the files in the log manager on
     * the server as an XML document containing a <b>logfiles</b> root element
     * with a list of <b>logfile</b> elements each with a <b>name</b>
     * attribute containing the filename of the file.
     * 
     * Element example: <logfiles> <logfile name="server.log" /> </logfiles>
     * 
     */
    public void getLogFilesXML(FlexStringBuffer fbuf) throws XDBException;

    /**
     * Method to read the lines with the specified filename and limited by the require lines count. If
     * -1 is specified as the number of lines, the entire content of the 
     * file is returned.
     * 
     * @param filename -> the name of the file to return lines from (no path)
     * @param numLines -> number of lines to return or -1 to return entire file
     * @param fbuf -> buffer that receives the content of the specified file
     */
    public void getContent(String filename, int numLines, FlexStringBuffer fbuf) throws XDBException;

    /**
     * Returns the log file location on this server
     * 
     * @return
     * @throws XDBException
     */
    public File getLogFilesLocation() throws XDBException;

    /**
     * Convenience method to set up and create the default logger in the
     * instance of the server configuration manager
     */
    public void createDefaultLogger() throws XDBException;

    /**
     * Convenience method to return or register and return a logger for the
     * ServerManager
     */
    public Logger getDefaultLogger();
}
