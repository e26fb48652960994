/*
 * Carries out single script commands against an XML database and reports through the
 * TestController, updating its static success and fault counters. doCommand picks the action from
 * the first child's text, ignoring case. XQry prints a query result, XQryVerify compares the
 * result with a stored file, XQryCreateVer writes the result to a file, and XQrySetParam or
 * XQryFileParam queue a named parameter. Queued parameters stay in m_vecParams between calls, so
 * parameter commands must come before the query that uses them; the next query consumes them all.
 */
package com.pelrivan.qa.testutil;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.qa.testutil.parser.TSNode;
import com.pelrivan.sys.util.FileUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.XmlCompare;
import com.pelrivan.sys.xml.util.XmlCompareException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

class CommandRunnerImpl implements CommandRunner
{
	private TestController cm_tc = null;
		
	public CommandRunnerImpl(TestController tc){
		this.cm_tc = tc;
	}
	/**
	 * Parameters queued by setParam for the next query. null means none are pending, and runQry
	 * sets it back to null as soon as it takes them.
	 */
	private Vector m_vecParams;
	/**
	 * Absolute path of the directory of the script being run, reset on every doCommand call.
	 * Relative compare, verify and parameter files are resolved under it.
	 */
	private String m_workingDir = null;
	/**
	 * Name of the server looked up from SystemManager by each query command.
	 */
	private String m_serverName = "MyServer";
	/**
	 * When true, each step of opening and closing a connection is echoed to standard output.
	 */
	private boolean m_debug = false;
	/**
	 * Chooses how a failure around the connection is reported: true passes the exception to the
	 * controller's error, false prints only its message.
	 */
	private boolean m_error = true;

	
	public void doComment(TSNode cmd) {
		cm_tc.println("-- " + cmd.getChild(0).getValue() +" --");
	}
	
	/**
	 * Child 0 of cmd holds the command name. XQry reads its query from child 1, while XQryVerify
	 * and XQryCreateVer read a file name from child 1 and the query from child 2.
	 */
	public void doCommand(TSNode cmd, File fileCurrentRunning){
		
		if ( m_debug )
			System.out.println("FILE " + fileCurrentRunning.toString());
		setWorkingDir(fileCurrentRunning);
		
		if (cmd.equals(null)) {
			cm_tc.println("TSNode Null!");
			cm_tc.error();
		}else if (cmd.getChild(0).equals(null)) {
			cm_tc.println("TSNode Null!");
			cm_tc.error();
		}
		
		
		
		/**
		 * XQry: cmd.getChild(0).getValue(); where cmd = TSNode or command passed
		 * 
		 */
		if ( cmd.getChild(0).getValue().equalsIgnoreCase("XQry") ) {
			// Each query command opens its own session: init, look up the server, connect with a
			// new AuthenticationInfo and begin a transaction. The inner finally commits, closes
			// and shuts down whether the query succeeded or failed.
			try {
				//Create Connection
				SystemManager.init();
				if ( m_debug )
					System.out.println(SystemManager.getInstallType());
                Server server = SystemManager.getServer(m_serverName);
                if ( m_debug )
                	System.out.println(server.toString());
                AuthenticationInfo authInfo = new AuthenticationInfo();
                if ( m_debug )
                	System.out.println(authInfo.toString());
    			XConnection connection = server.getConnection(authInfo); 
                if ( m_debug )
                	System.out.println(connection.toString());
    			connection.beginTransaction();
    			if ( m_debug )
    				System.out.println("Transaction began...");
				try {
					String xmlResult = runQry(cmd.getChild(1).getValue(),connection);
					// A query that returns without throwing counts as a success, whether or not it
					// produced any text.
					TestController.incrementSuccessCount();
					if ( m_debug )
						System.out.println(xmlResult);			
					if ( xmlResult.length() >= 1 ) {
						cm_tc.println("--==( ResultSet: " + cmd.getChild(0).getValue()
								+ "|" + cmd.getChild(1).getValue() + " )==--");
						cm_tc.println(xmlResult);
					}else {
						cm_tc.println("--==( No Result: " + cmd.getChild(0).getValue()
								+ "|" + cmd.getChild(1).getValue() + " )==--");
					}
				} catch (XDBException xe) {
					cm_tc.println("Error Running Query: " + cmd.getChild(1).getValue());
					cm_tc.println(xe.toString());
					cm_tc.println("");
					TestController.incrementFaultCount();
				}  catch (IOException ie) {
					TestController.incrementFaultCount();
					cm_tc.error("IO Exception", ie);
				} catch (Exception e) {
					// Other exceptions go to the controller's error handler without changing the
					// fault count.
					cm_tc.error(e);
				} finally {
					connection.commitTransaction();
					if ( m_debug )
						System.out.println("commit");
					connection.close();
					if ( m_debug )
						System.out.println("connection close");
					SystemManager.shutdown();
					if ( m_debug )
						System.out.println("Shutdown");
				}
			} catch (XDBException e) {
				// Reached when an XDBException escapes the session setup or the closing steps in
				// the finally block; m_error picks the reporting style.
				if (m_error){
					cm_tc.error(e);
				}else {
					cm_tc.println(e.getMessage());
				}
			}
		} else if ( cmd.getChild(0).getValue().equalsIgnoreCase("XQryVerify") ) {
			try {
				SystemManager.init();
				Server server = SystemManager.getServer(m_serverName);
                AuthenticationInfo authInfo = new AuthenticationInfo();
    			XConnection connection = server.getConnection(authInfo);
    			connection.beginTransaction();
				try {
					String xmlResult = runQry(cmd.getChild(2).getValue(),connection);
					// VERIFY File
					cm_tc.print("Verifying Query: " + cmd.getChild(2).getValue() + " against " + cmd.getChild(1).getValue());
					// The expected output is read from the compare subdirectory of the working
					// directory. For example, working directory /s and file a.xml give
					// /s/compare/a.xml. A mismatch arrives as XmlCompareException and counts as a
					// fault.
					verifyXML(xmlResult, m_workingDir + "/compare/" + cmd.getChild(1).getValue());
						TestController.incrementSuccessCount();
				} catch (XmlCompareException compareEx) {
					cm_tc.println(" -- Compare Failed");
					cm_tc.println("Verify Error: " + compareEx.toString());
					cm_tc.println(compareEx.getErrorReport().toString());
					TestController.incrementFaultCount();
                } catch (XDBException xe) {
					cm_tc.println("Error Running Query: " + cmd.getChild(2).getValue());
					cm_tc.println(xe.toString());
					cm_tc.println("");
					TestController.incrementFaultCount();
				} catch (IOException ie) {
					cm_tc.println("IO Exception: " + ie.toString());
					TestController.incrementFaultCount();
				} catch (Exception ee) {
					// Unlike XQry, every failure in this branch, including unexpected exceptions,
					// is counted as a fault.
					cm_tc.println("Compare Failed: " + ee.toString());
					TestController.incrementFaultCount();
				} finally {
					connection.commitTransaction();
					connection.close();
					SystemManager.shutdown();
				}
			} catch (XDBException e) {
				if (m_error){
					cm_tc.error(e);
				}else {
					cm_tc.println(e.getMessage());
				}
			}
		} else if ( cmd.getChild(0).getValue().equalsIgnoreCase("XQryCreateVer") ) {
			try {
				SystemManager.init();
				
                Server server = SystemManager.getServer(m_serverName);
                AuthenticationInfo authInfo = new AuthenticationInfo();
    			XConnection connection = server.getConnection(authInfo);
    			connection.beginTransaction();
				try {
					/* CREATE VERIFY FILE */
					String xmlResult = runQry(cmd.getChild(2).getValue(),connection);
					// The result is written under the verify subdirectory of the working
					// directory, replacing any file of that name.
					FileWriter writer = new FileWriter(m_workingDir + "/verify/" + cmd.getChild(1).getValue());
					writer.write(xmlResult);
					writer.close();
					
					cm_tc.println("Verify file " + cmd.getChild(1).getValue() + " created for Query " + cmd.getChild(2).getValue());
					TestController.incrementSuccessCount();
                } catch (XDBException xe) {
					cm_tc.println("Error Running Query: " + cmd.getChild(2).getValue());
					cm_tc.println(xe.toString());
					cm_tc.println("");
					TestController.incrementFaultCount();
				}  catch (IOException ie) {
					// Disk and other unexpected failures go to the controller's error handler and
					// are not counted as faults.
					cm_tc.error("Can not write to disk", ie);
				} catch (Exception e) {
					cm_tc.error("Can not create Verify File: ", e);
				} finally {
					connection.commitTransaction();
					connection.close();
					SystemManager.shutdown();
				}
			} catch (XDBException e) {
				if (m_error){
					cm_tc.error(e);
				}else {
					cm_tc.println(e.getMessage());
				}
			}
		} else if ( cmd.getChild(0).getValue().equalsIgnoreCase("XQryOptVerify") ){
			/* Recognized, but nothing is run for it */
		} else if (cmd.getChild(0).getValue().equalsIgnoreCase("XQryKnownLimitation") ){
			/* Recognized, but nothing is run for it */
		} else if (cmd.getChild(0).getValue().equalsIgnoreCase("XQrySetParam")) {
			// Only queues the parameter; nothing runs until the next query command.
			setParam(cmd.getChild(1).getValue(), cmd.getChild(2).getValue());		
		
		} else if (cmd.getChild(0).getValue().equalsIgnoreCase("XQryFileParam")) {
			File parmFile = new File(cmd.getChild(2).getValue());
			String parmValue = null;
			// A bare file name with no parent directory is read from the working directory. A path
			// with a directory part is used as given, so a relative one resolves against the
			// process's current directory.
			if ( parmFile.getParent() == null ) {
				parmValue = xmlFileRead(m_workingDir + "/" + cmd.getChild(2).getValue());
			} else {
				parmValue = xmlFileRead(cmd.getChild(2).getValue());
			}
			setParam(cmd.getChild(1).getValue(), parmValue);
		
		} else {
			cm_tc.println("Unknown Command: " + cmd.getChild(0).getValue());

		}
	
	}
	
	/**
	 * The controller is handed to the test before it executes, so init must come first.
	 */
	public void runCode(Test test) {
		test.init(cm_tc);
		test.execute();
	}

	
	/**
	 * With parameters pending, the query runs as a prepared statement bound to each queued name
	 * and XML value in order, and only a fixed marker line is returned. Otherwise every value of
	 * the result set is serialized and followed by the platform line separator, so an empty result
	 * gives an empty string.
	 */
	private String runQry(String query, XConnection connection) throws XDBException,IOException, Exception {
		FlexStringBuffer xmlResult = new FlexStringBuffer();
		
		if (m_vecParams != null){
			Vector vecParams = m_vecParams;
			//Clean up parms, they serve this query whether it runs or fails
			m_vecParams=null;
			XPreparedStatement ps = connection.prepareStatement(query);
			try {
				for (int i = 0; i < vecParams.size(); i++){
					XParam tmpParam = (XParam)vecParams.elementAt(i);
					ps.fsbSetParam(tmpParam.m_name, tmpParam.m_fsbXML);
				}
				ps.execute(XStatement.SF_TRAVERSE_ALL);
			} finally {
				// Closing in finally releases the statement even when binding or execution throws.
				ps.close();
			}
			xmlResult.append("--Prepared Statement Executed--");
		}else {
			XStatement stmt = connection.createStatement();
			try {
				XResultSet result = stmt.execute(query,XStatement.SF_DEFAULT);
				while (result.nextValue()) {
					result.fsbGet(xmlResult, true);
					xmlResult.append(System.getProperty("line.separator"));
				}
			} finally {
				stmt.close();
			}
		}
		return xmlResult.toString();
	}
	
	/**
	 * Success means compareExact returned without an exception. The comparison file is read whole
	 * by FileUtil.readFile, and the method returns true on every path that does not throw.
	 */
	private boolean verifyXML(String p_xmlResult, String p_compFile) throws XmlCompareException, Exception {
		String xmlCompareFile = "";
		
		XmlCompare cmp = new XmlCompare();
		cmp.compareExact(p_xmlResult, FileUtil.readFile(p_compFile));
		cm_tc.println(" -- Verified");
		cm_tc.println("");
		return true;
	}
	
	/**
	 * Parameters accumulate in call order. Setting the same name twice queues both entries, and
	 * both are bound.
	 */
	private void setParam(String name, String value) {
		if (m_vecParams == null) {
			m_vecParams = new Vector();
		}
			XParam xParm = new XParam(name, value);
				m_vecParams.addElement(xParm);
		cm_tc.println("Param Set");
	}

	/**
	 * Holds one queued parameter, with its XML text wrapped in a FlexStringBuffer for binding.
	 */
	class XParam {
		public String m_name;
		public FlexStringBuffer m_fsbXML;
		
		public XParam ( String p_name, String p_xml) {
			m_name = p_name;
			m_fsbXML = new FlexStringBuffer(p_xml);
		}
	}
			
	/**
	 * Reads a text file line by line and ends each line with '\n' whatever the file used. When the
	 * file is missing or a read fails, it prints the problem and returns whatever was read so far,
	 * possibly an empty string, instead of throwing.
	 */
	private String xmlFileRead(String p_file) {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		String line;

		try {
			br = new BufferedReader(new FileReader(p_file));
			while ((line = br.readLine()) != null) {
				sb.append(new StringBuffer(line).append('\n').toString());
			}
		} catch (FileNotFoundException fe) {
			cm_tc.println("File Not Found!");
		} catch (IOException e) {
			cm_tc.println(e.toString());
		} finally {
			try {
				if (br != null) br.close();
			} catch (Exception e) {
				cm_tc.error(e);
			}
		}
		
		return sb.toString();
	}
	
	private void setWorkingDir(File dir) {
		m_workingDir = dir.getAbsolutePath();
	}

}
