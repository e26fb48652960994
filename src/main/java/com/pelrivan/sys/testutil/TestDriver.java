/*
 * Runs tests by class name and reports their failures. readNames() supplies class names from
 * TestNames.txt, and executeTest() instantiates one reflectively, hands it this driver and starts
 * it. Failures go through error(), which logs the stack trace to a file, echoes it via print(),
 * sets the ERROR status and then calls fail(), which passes the message to FailUtil.assertFailure.
 * Subclasses provide the output sink and the frame.
 */
package com.pelrivan.sys.testutil;

import com.pelrivan.sys.util.FailUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Base class of test drivers: runs tests by class name, keeps a status
 * text and reports errors.
 */
public abstract class TestDriver
{
    public TestDriver()
    {
    }
    protected abstract void print(String str);
    /**
     * Does nothing when ok is true; the optional Throwable only adds trace logging and its own
     * text to the status details.
     */
    protected void error(boolean ok, String message, Throwable t)
    {
        if (!ok)
        {
            String fullMessage=message;
            if (t != null)
            {
                fullMessage += "" + t;
                // Write the stack trace to a log file and echo it through print()
                File file = new File("log/"+getClass().getName()+"_Error.log");
                try
                {
                    // FileWriter overwrites the log on each error and needs the log directory to
                    // exist; any I/O failure is printed to standard error and reporting still
                    // continues.
                    PrintWriter traceWriter = new PrintWriter(new FileWriter(file));
                    t.printStackTrace(traceWriter);
                    traceWriter.flush();
                    traceWriter.close();
                    BufferedReader in = new BufferedReader(new FileReader(file));
                    String line = null;
                    while ((line = in.readLine()) != null)
                        print(line + "\n");
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The status is set before fail() runs, so isError() reports true whatever fail() then
            // does.
            setStatus(ERROR, fullMessage);
            fail(message, t);
        }
    }
    /*
     * Create an object of type and execute its init and start methods
     */
    protected void executeTest(String type) {
        Test t = null;
        try
        {
            // The named class needs an accessible no-argument constructor and must implement Test,
            // or the cast fails.
            t = (Test)Class.forName(type).newInstance();
        }
        catch (Exception ex)
        {
            error(false, "Instantiation error?", ex);
        }
        t.init(this);
        t.start();
    }
    /**
     * Returns status and details joined by a newline, e.g. (ERROR, "x") gives "Error. Exit,
     * please.\nx"; null details return the status alone.
     */
    protected String setStatus(String status, String details)
    {
        m_status = status;
        String retval = status;
        if (details != null)
            retval += "\n"+details;
        return retval;
    }
    protected static final String NEVER_RUN = "No test has been run yet. Choose the test or exit.",
            EXECUTING = "The test is executing. Wait or exit by <Crtl C> in console.",
            SUCCESS = "Test succeeded. Choose another test or exit the window.",
            ERROR   = "Error. Exit, please.";
    protected String m_status = null;
    public abstract JFrame getFrame();
    /**
     * Return whether or not the status is the error status
     */
    public boolean isError()
    {
        // Calling equals on the constant makes a null status, before any test has run, read as
        // false.
        return ERROR.equals(m_status);
    }
    public void fail(String message, Throwable t)
    {
        String temp = "";
        if (message != null) temp = message;
        if (t != null)
        {
            temp += ": " + t;
            t.printStackTrace();
        }
        FailUtil.assertFailure(temp);
    }
    /**
     * Return an array of testnames read from the file "TestNames.txt"
     */
    protected String[] readNames()
    {
        Vector names = new Vector();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(new File("TestNames.txt")));
            boolean moreLines = true;
            for (int i = 0; moreLines; i++)
            {
                String name = in.readLine();
                if (name == null)
                {
                    moreLines = false;
                }
                else
                    names.addElement(name);
            }
            in.close();
        }
        catch (Throwable t)
        {
            // On a read failure, the names read before it are still returned.
            error(false, "Could not read file TestNames.txt", t);
        }
        String[] namesArray = new String[names.size()];
        for (int i = 0; i < names.size(); i++)
            namesArray[i] = (String)names.elementAt(i);
        return namesArray;
    }
}
