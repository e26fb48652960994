package com.pelrivan.sys.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * White box reporting. To use, set boolean m_isOn to
 * turn on and off.
 */
public class WorkerReport
{
    public static void reset()
    {
        // Any previous "report" file is removed, and reporting is switched on.
        File f = new File("report");
        f.delete();
        m_isOn = true;
        WorkerReport.report("Report Start @ " + WorkerReport.currentTime());
    }

    public static void setPrintWriter(Object o)
    {
        // o must be a PrintWriter, or the cast throws ClassCastException.
        m_ps = (PrintWriter)o;
    }

    /**
     * report a string. goes to System.out unless another writer is set;
     * without a writer, appends to the file "report"
     */
    public static void report(String msg)
    {
        if (!m_isOn)
        {
            return;
        }

        if (m_ps == null)
        {
            try
            {
                // This runs only after m_ps has been set to null. The file is opened in append
                // mode. If it cannot be opened, m_ps stays null.
                m_ps = new PrintWriter(new FileOutputStream("report", true));
            }
            catch (IOException ione) {}
            if (m_ps == null)
            {
                return;
            }
        }
        Thread t = Thread.currentThread();
        // substring(9) keeps only the low-order millisecond digits, e.g. "1700000123456" gives
        // "3456". Each line is flushed after it is written.
        m_ps.println((" @:") + WorkerReport.currentTime().substring(9) +
                    "[~" + t.getName() + "]->" + msg);
        m_ps.flush();
    }

    /**
     * get current time as a string representing the number of milliseconds
     * since the beginning of the epoch
     */
    public static String currentTime()
    {
        return (new Long(System.currentTimeMillis())).toString();
    }

    /**
     * is on?
     */
    public static boolean m_isOn = false;

    /**
     * Print stream
     */
    public static PrintWriter m_ps = new PrintWriter(System.out);
}
