/*
 * Manages the server's log: it sets up a file logger that rotates daily in the shared default
 * logger hierarchy, lists the log directory's files as XML, and returns a log file's text, whole
 * or in part. Each operation first resolves the directory through getLogFilesLocation, which fails
 * when the directory is missing. The class also acts as its own FilenameFilter for the listing.
 * createDefaultLogger must run before the logger that getDefaultLogger returns will write to a
 * file.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.DateFileStrategy;
import com.pelrivan.sys.util.FileUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.NotFoundException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log.Hierarchy;
import org.apache.log.LogTarget;
import org.apache.log.Logger;
import org.apache.log.Priority;
import org.apache.log.format.PatternFormatter;
import org.apache.log.output.io.rotate.RotateStrategyByTime;
import org.apache.log.output.io.rotate.RotatingFileTarget;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Implementation for the SrvLogMgr.
 * 
 */
public class SrvLogMgrImpl implements SrvLogMgr, FilenameFilter {
    /**
     * Builds a rotating file target that starts a new file every 86,400,000 ms (24 hours). Files
     * are named by date in the log directory with prefix "server" and extension "log". The target
     * is attached as the only target of the "SERVER" logger, at DEBUG so every priority is
     * written.
     */
    public void createDefaultLogger() throws XDBException {
        PatternFormatter format = new PatternFormatter(FORMAT_PATTERN_STRING);
        RotatingFileTarget fileTarget = null;
        RotateStrategyByTime strategyByTime = new RotateStrategyByTime( ROTATION_MILLISECONDS );
        // getLogFilesLocation is called outside the try, so a missing log directory fails here
        // before any target is built.
        DateFileStrategy nameStrategy = new DateFileStrategy(
                getLogFilesLocation(), LOG_FILE_NAME_PREFIX,
                LOG_FILE_EXTENSION);
        try {
            fileTarget = new RotatingFileTarget(format, strategyByTime, nameStrategy);

        } catch ( IOException e ) {
            // An IOException from opening the first log file is reported as an XDBException.
            ECMap.throwXDBEx(e);
        }
        Logger myLogger = Hierarchy.getDefaultHierarchy().getLoggerFor(DEFAULT_LOGGER_NAME);
        myLogger.setLogTargets(new LogTarget[] { fileTarget });
        myLogger.setPriority(Priority.DEBUG);
    }

    /**
     * Looks up the logger by the same name createDefaultLogger configures, so the two calls share
     * one logger through the default hierarchy.
     */
    public Logger getDefaultLogger() {

        return Hierarchy.getDefaultHierarchy().getLoggerFor(
                DEFAULT_LOGGER_NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelrivan.goxmldb.serverapi.SrvLogMgr#getLogFilesXML()
     */
    public void getLogFilesXML(FlexStringBuffer fbuf) throws XDBException {
        File dir = this.getLogFilesLocation();

        // The filter is this object's accept method, so only names ending in "log" are listed.
        String[] list = dir.list( this );

        String xml = getXmlSimply(list);
        fbuf.setFromString( xml );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelrivan.goxmldb.serverapi.SrvLogMgr#getContent(java.lang.String)
     */
    public void getContent(String filename, int numLines, FlexStringBuffer fbuf)
            throws XDBException {
        String content = null;
        File dir = this.getLogFilesLocation();
        // filename is meant to be a bare name, but it is joined as given and checked below.
        File file = new File(dir, filename);
        try {
            // Adding a trailing separator stops a sibling such as "logs2" from passing a prefix
            // test against "logs".
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            // Canonical paths resolve ".." and links, so "../config.xml" lands outside the log
            // directory and is reported as not found.
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                ECMap.throwXDBEx(new NotFoundException(filename + " not found."));
                return;
            }
            // -1 means the whole file; any other count goes to readRecent, which returns that many
            // of the most recent lines.
            if (numLines == -1) {
                content = FileUtil.readFile(file.getAbsolutePath());
            } else {
                content = FileUtil.readRecent(file, numLines);
            }

            // When the caller passes a buffer, its content is replaced with the text that was
            // read.
            if (fbuf == null)
                fbuf = new FlexStringBuffer(content);
            else
                fbuf.setFromString(content);
        } catch (IOException ioex) {
            ECMap.throwXDBEx(ioex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelrivan.goxmldb.serverapi.SrvLogMgr#getLogFilesLocation()
     */
    public File getLogFilesLocation() throws XDBException {
        File location = new File(DistInfo.getServerLogDir());

        if (!location.exists()) {
            ECMap.throwXDBEx(new NotFoundException(location.getAbsolutePath()
                    + " not found."));
        }

        return location;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File dir, String filename) {
        // Matches on the name ending alone, so "server.log" passes and so would any name ending in
        // "log" with or without a dot.
        return filename.endsWith(LOG_FILE_EXTENSION);
    }

    /**
     * Simple method to create an xml list of filenames under a logfiles root element.
     * 
     * @param filenames
     *            string array of filenames to convert to an xml block
     * @return string representation of an xml set of file name nodes
     */
    private String getXmlSimply(String[] filenames) {
        // Produces one logfile element per name, each on its own tab-indented line, with the name
        // inserted as given. An empty array gives just the open and close tags.
        String fileSeq = "<logfiles>\n";
        for ( int i = 0; i < filenames.length; i++ ) {

            fileSeq += "\t<logfile name = \"" + filenames[i] + "\" />" + "\n";
        }
        // last element
        fileSeq += "</logfiles>";
        return fileSeq;
    }

    /**
     * Method to create an XML document using the W3C DOM.
     * 
     * @param logFileNamesArray
     *            array of the log files filenames
     * @return String of the xml file
     * @throws XDBException
     *             should any error occur for the DOM parsing
     */
    @SuppressWarnings("unused")
    private String getXmlByParsing(String[] logFileNamesArray)
            throws XDBException {
        // Builds the same logfiles/logfile structure as a DOM and serialises it with a default
        // Transformer. Any parser or transform exception is mapped to XDBException, and null is
        // returned only if that mapping returns.
        String xmlString = null;
        Element nameElement = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            org.w3c.dom.Document doc = builder.newDocument();
            Element rootElement = doc.createElement("logfiles");
            doc.appendChild( rootElement );
            for ( int i = 0; i < logFileNamesArray.length; i++ ) {
                nameElement = doc.createElement( "logfile" );
                rootElement.appendChild( nameElement );
                Attr nameAttribute = doc.createAttribute("name");
                nameAttribute.setNodeValue( logFileNamesArray[i] );
                nameElement.setAttributeNode( nameAttribute );
            }

            Transformer transformer = 
                TransformerFactory.newInstance().newTransformer();

            DOMSource domSource = new DOMSource(
                    doc);
            System.out.println("domSource = " + domSource);
            StringWriter stringWriter = new StringWriter();
            transformer.transform(domSource, new StreamResult(stringWriter));
            xmlString = stringWriter.toString();

        } catch (Exception ex) {
            ECMap.throwXDBEx(ex);
        }

        return xmlString;
    }

}
