/*
 * Holds the run state shared by every test: success and fault counters, the current status string,
 * the view properties and the command engine, all static so Test can reach the counters without a
 * controller reference. go creates the engine and then either calls dialog or calls startTest,
 * which records the type and name and starts a thread whose run calls runTest. runTest loads a
 * Test class or opens a suite file and passes it to runClass or runSuite. Each run method brackets
 * the engine call with begin, which zeroes the counters and sets EXECUTING, and terminate, which
 * reports counts and duration and sets SUCCESS unless an error was recorded.
 */
package com.pelrivan.qa.testutil;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
* Universal class to run any test. Supervises execution of one or several Test classes.
* Provides the capability to :
*      - run only one Test
*      - run a number of Tests from selected test Suite
*      - run any script directly
* The Test and the Suite can be selected from available names in
*   files TestNames.txt and SuiteNames.txt
* When started without command line parameters it calls dialog()
* to choose what to run.
*/
abstract class TestController implements Runnable {

    /**
     * Created in go; runScriptCommand, runClass and runSuite all delegate to it, so go has to run
     * before any of them.
     */
    protected static CommandEngine cm_engine = null;
    /**
     * Reset to zero by every begin, so the counts cover only the current run.
     */
    private static int cm_successCount = 0;
    private static int cm_faultCount   = 0;
    private static Properties cm_properties = null;

    protected static final String NEVER_RUN = "No test has been run yet. Choose the test or exit.";
    protected static final String EXECUTING = "The test is executing. Wait or exit by <Crtl C> in console.";
    protected static final String SUCCESS = "Test succeeded. Choose another test or exit the window.";
    protected static final String ERROR = "Error. Exit, please.";
    /**
     * Null until the first setStatus call; isError compares against it.
     */
    protected static String cm_status = null;
    /**
     * Relative paths, resolved against the working directory of the JVM.
     */
    protected static final File CLASS_NAMES_FILE = new File("TestNames.txt");
    protected static final File SUITE_NAMES_FILE = new File("SuiteNames.txt");
    protected static final File ABOUT_HELP_FILE = new File("qasrc/com/pelrivan/qa/testutil/AboutHelp.txt");
    protected static final File QUERY_HELP_FILE = new File("qasrc/com/pelrivan/qa/testutil/QueryHelp.txt");
    protected static final File INVOKATION_HELP_FILE = new File("qasrc/com/pelrivan/qa/testutil/InvokationHelp.txt");
    protected static final String VIEW_PROPERTY_NAME = "Output view format";
    protected static final String SHORT_VIEW_PROPERTY_VALUE = "Single value";
    protected static final String LONG_VIEW_PROPERTY_VALUE = "Deep XML tree";
    protected static final String EXECUTE       = "Execute";
    protected static final String CLASS          = "Class";
    protected static final String SUITE         = "Suite";
    protected static final String PROPERTIES    = "Property";
    protected static final String FILE          = "File";
    protected static final String OPEN_SUITE    = "Open suite";
    protected static final String EXIT          = "Exit";
    protected static final String HELP          = "Help";
    protected static final String HELP_ABOUT    = "About";
    protected static final String HELP_QUERY    = "Query";
    /**
     * Used both to build and to split action commands; a property value is found after the first
     * ": " following the property name, so property names must not contain it.
     */
    protected static final String ACTION_COMMAND_DELIMITER = ": ";

    private Date m_beginDate = null;
    private Date m_terminateDate = null;
    private long m_beginTime = 0;
    private long m_terminateTime = 0;
    private int m_durationSeconds = 0;
    private long m_startTimerTime = 0;

    private String m_testType = null;
    private String m_testName = null;
    /**
     * Refers to the thread most recently started by startTest; each new start replaces it.
     */
    protected static Thread cm_executingThread = null;
    abstract void print(String s);
    void println(String s) {
        print(s + "\n");
    }
    public void run() {
        runTest(m_testType, m_testName);
    }
    protected void begin(String testName) {
        cm_successCount = 0;
        cm_faultCount = 0;
        setStatus(EXECUTING, null);
        m_beginDate = new Date();
        m_beginTime = m_beginDate.getTime();
        println("\n" + testName + " begins at " + m_beginDate);
    }
    protected void terminate(String testName) {
        m_terminateDate = new Date();
        m_terminateTime = m_terminateDate.getTime();
        // Example: begin at 1000 ms and terminate at 62500 ms gives 61.5, truncated to 61 seconds.
        m_durationSeconds = (int)(((double)m_terminateTime - m_beginTime) / 1000.0);
        println(testName + " terminates " 
                + "having \n" + getSuccessCount() + " reported successes, \n"
                + getFaultCount() + " reported faults, " 
                + "\nhaving run for " 
                + m_durationSeconds + " seconds.");
        // A run that went through error keeps the ERROR status; faults counted with
        // incrementFaultCount do not change it.
        if (!isError()) {
            setStatus(SUCCESS, getClass().getName());
        }
    }

    /**
    * Run the test given by the arguments.
    * If no arguments are present dialog() is run.
    * With two arguments the test is started; any other number of arguments
    * prints the invocation help and reports an error.
    *
    * @param args test type and test name
    */
    protected void go(String[] args) {
        cm_engine = new CommandEngineImpl(this);
        // Both a null array and an empty one lead to dialog.
        if ((args == null) || (args.length == 0)) {
            dialog();
        } else if (args.length == 2) {
            startTest(args[0], args[1]);
        } else {
            // Any argument count other than 0 or 2 prints the invocation help to the console and
            // then reports an error.
            printInvokationHelp();
            error(false, "wrong number of arguments = " + args.length, null);
        }
    }

    /**
    * Start the thread with the test according to testType and testName parameters
    * @param testType
    * @param testName
    */

    protected void startTest(String testType, String testName) {
        // Both fields must be set before start, because the new thread's run reads them.
        m_testType = testType;
        m_testName = testName;
        cm_executingThread = new Thread(this);
        cm_executingThread.start();
    }

    /**
    * Use dialog() to figure out what is the type of test and name
    * either class name or test suite file name
    */
    protected abstract void dialog();
    public void runTest(String testType, String testName) {

        // Case-insensitive substring match, so "class" or "UnitClass" both select a class; the
        // class test comes first, so a type containing both words counts as a class.
        if (testType.toUpperCase().indexOf(CLASS.toUpperCase()) > -1) {
            Test test = null;
            try {
                // testName must be a fully qualified subclass of Test with a public no-argument
                // constructor; any failure to load or create it is reported through error.
                test = (Test)Class.forName(testName).newInstance();
            } catch (Exception exception) {
                error("Instantiation error?", exception);
            }
            runClass(test);
        } else if (testType.toUpperCase().indexOf(SUITE.toUpperCase()) > -1) {
            runSuite(new File(testName));
        } else {
            error("unrecognized testType = " + testType);
        }
    }
    static File getCurrentDirectory() { return new File("."); }
    void print(File file) {
        print(readString(file));
    }
    /**
     * Joins lines with "\n" and adds none at the end: lines "a", "b", "c" give "a\nb\nc", and an
     * empty file gives "".
     */
    static String readString(File file) {
        String[] lines = readLines(file);
        String s = "";
        for (int i = 0; i < lines.length; i++) {
            s += lines[i];
            if (i < lines.length - 1) {
                s += "\n";
            }
        }
        return s;
    }

  /**
   * Restart the timer
   */
    protected void resetTimer() {
        // Starts an interval for getTimerTime, independent of the run start time kept by begin.
        m_startTimerTime = System.currentTimeMillis();
    }
    protected long getTimerTime() {
        return System.currentTimeMillis() - m_startTimerTime;
    }

    /**
    * Get execution time 
    * @return 
            number of seconds since the current test began
    */
    protected long getElapsedSeconds() {
        // Integer division truncates, so 1999 ms since begin reads as 1 second.
        return (System.currentTimeMillis() - m_beginTime) / 1000;
    }
    /**
     * Runs synchronously on the calling thread, unlike startTest, which starts a new thread.
     */
    protected void runScriptCommand(String command) {
        begin(command);
        cm_engine.runScriptCommand(command);
        terminate(command);
    }
    protected void runClass(Test test) {
        begin(test.getClass().getName());
        cm_engine.runClass(test);
        terminate(test.getClass().getName());
    }
    protected void runSuite(File suiteFile) {
        String fileName = suiteFile.getAbsolutePath();
        begin(fileName);
        cm_engine.runSuite(suiteFile);
        terminate(fileName);
    }
    static int getFaultCount() {
        return cm_faultCount;
    }
    static int getSuccessCount() {
        return cm_successCount;
    }
    static void incrementSuccessCount() {
        cm_successCount++;
    }
    static void incrementFaultCount() {
        cm_faultCount++;
    }
    /**
     * With silent set, nothing at all happens. Otherwise a cause's stack trace is written to
     * log/lastError.log and shown in the output, the status becomes ERROR with the message, and
     * assert_ is called.
     */
    void error(boolean silent, String errorMessage, Throwable cause) {
        if (!silent) {
            String statusErrorMessage = errorMessage;
            if (cause != null) {
                String logDirName = "log";
                (new File(logDirName)).mkdir();
                File errorFile = new File(logDirName + "/lastError.log");
                // Appended with no separator, so "Instantiation error?" and a cause print as
                // "Instantiation error?java.lang.ClassNotFoundException: ...".
                statusErrorMessage += cause;
                try {
                    PrintWriter printWriter = new PrintWriter(new FileWriter(errorFile));
                    cause.printStackTrace(printWriter);
                    printWriter.flush();
                    printWriter.close();
                    // The trace is read back from the log so the same lines also appear through
                    // print.
                    BufferedReader reader = new BufferedReader(new FileReader(errorFile));
                    try {
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            print(line + "\n");
                        }
                    } finally {
                        reader.close();
                    }
                } catch (Exception internalException) {
                    // A failure while writing or reading the log is printed to standard error and
                    // otherwise ignored, so the status update below still happens.
                    internalException.printStackTrace();
                }

            }
            setStatus(ERROR, statusErrorMessage);
            assert_(errorMessage, cause);
       }
    }
    void error() {
        error(false, "", null);
    }
    void error( Throwable cause) {
        error(false, "", cause);
    }
    void error( String errorMessage) {
        error(false, errorMessage, null);
    }
    void error( String errorMessage, Throwable cause) {
        error(false, errorMessage, cause);
    }
    void error(boolean silent) {
        error(silent, "", null);
    }
    void error(boolean silent, Throwable cause) {
        error(silent, "", cause);
    }
    void error(boolean silent, String errorMessage) {
        error(silent, errorMessage, null);
    }
    static boolean isError() {
        // Requires that setStatus has already run at least once, since cm_status starts out null.
        return cm_status.equals(ERROR);
    }
    private static void assert_(String errorMessage, Throwable cause) {
        // A null message becomes empty, and a cause is appended as ": " plus its text before
        // FailUtil.assertFailure receives the result.
        String message = "";
        if (errorMessage != null) {
            message = errorMessage;
        }
        if (cause != null) {
            message = message + ": " + cause;
            cause.printStackTrace();
        }
        FailUtil.assertFailure(message);
    }
    protected String setStatus(String status, String info) {
        cm_status = status;
        String message = status;
        if (info != null) {
            message = message + "\n" + info;
        }
        return message;
    }
    /**
     * An empty file gives an empty array; a missing file gives a single entry naming the file.
     * Other read failures go to assert_, and the lines read so far are returned.
     */
    protected static String[] readLines(File file) {
        Object filename = null;
        Vector vector = new Vector();
        try {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException exception) {
                String[] strings = new String[1];
                strings[0] = file + " is not provided";
                return strings;
            }
            try {
                boolean done = false;
                for (int counter = 0; !done; counter++) {
                    String line = reader.readLine();
                    if (line == null) {
                        done = true;
                    } else {
                        vector.addElement(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Throwable throwable) {
           assert_("Could not read file testnames.txt", throwable);
        }
        String[] lines = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            lines[i] = (String)vector.elementAt(i);
        }
        return lines;
    }
    static Properties getProperties() {
        // Created on first use from the defaults, so the view format starts as "Single value"
        // until a Property menu item changes it.
        if (cm_properties == null) {
            cm_properties = getDefaultProperties();
        }
        return cm_properties;
    }
    protected static Properties getDefaultProperties() {
        Properties properties = new Properties();
        properties.setProperty(VIEW_PROPERTY_NAME, SHORT_VIEW_PROPERTY_VALUE);
        return properties;
    }
    /**
    * Print InvokationHelp file
    */
    private static void printInvokationHelp() {
        String helpText = null;
        try {
            helpText = FileUtil.readFile(INVOKATION_HELP_FILE.getAbsolutePath());
        } catch (IOException ioException) {
            System.out.println("Can not read Invokation help file");
            ioException.printStackTrace();
        }
        // Prints null when the help file could not be read, because helpText keeps its initial
        // value.
        System.out.println(helpText);
    }
}
