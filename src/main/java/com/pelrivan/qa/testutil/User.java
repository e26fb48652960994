package com.pelrivan.qa.testutil;

import java.util.Date;

/**
*  Base class for all users
*/
public abstract class User extends Thread {

    /**
     * Static, so all users report to the Test passed to the most recently constructed User.
     */
    public static Test cm_test = null;
    /**
     * Incremented on construction and decremented only when the garbage collector finalizes a
     * User, so it can exceed the number of live threads.
     */
    public static int cm_userCount = 0;
    /**
     * -1000 remains when the protected constructor is used without an id.
     */
    public int m_userId = -1000;
    public Date m_startDate = null;
    public Date m_endDate = null;
    public long m_startTime = 0;
    public long m_endTime = 0;
    public double m_durationDouble = 0;
    public int m_duration = 0;

    protected User() {
        synchronized (User.class) {
            cm_userCount++;
        }
    }

    /**
    * User is a Thread that reports to a Test
    * @param test    Test this user reports to
    * @param userId  ID of the current user
    */
    public User(Test test, int userId) {
        this();
        cm_test = test;
        m_userId = userId;
        setName("User-" + userId);
    }

    protected void finalize() throws java.lang.Throwable {
        synchronized (User.class) {
            cm_userCount--;
        }
        super.finalize();
    }

    public void start() {
        // Runs before the thread has started, so the start time is recorded before actualRun
        // executes. The start message comes from the calling thread.
        startTiming();
        super.start();
    }

    public void run() {
        try {
            actualRun();
            endTiming();
            // If actualRun throws an Exception, the end time and message are skipped and the error
            // goes to the Test. Errors are not caught here.
            endMessage();
        } catch (Exception exception) {
            error(exception);
        }
    }

    public abstract void actualRun() throws Exception;
    protected void startTiming() {
        m_startDate = new Date();
        m_startTime = m_startDate.getTime();
        println("\n" + this.getName() + " starts at " + m_startDate);
    }
    protected void endTiming() {
        m_endDate = new Date();
        m_endTime = m_endDate.getTime();
        // For example, 1500 ms gives 1.5 here and 1 in m_duration.
        m_durationDouble = ((double)m_endTime - m_startTime) / 1000.0;
        m_duration = (int)m_durationDouble;
    }
    protected void endMessage() {
        println(this.getName() + " terminates having run for " + m_duration + " seconds.");
    }

    /**
     * Report non-recoverable error through the Test
     * @param silentFlag true to suppress the error report
     * @param errorMessage
     * @param cause  Throwable that causes this error
     */
    public void error(boolean silentFlag, String errorMessage, Throwable cause) {
        cm_test.error(silentFlag, errorMessage, cause);
    }
    public void error(String errorMessage, Throwable cause) {
        cm_test.error(errorMessage, cause);
    }
    public void error(boolean silentFlag, String errorMessage) {
        cm_test.error(silentFlag, errorMessage);
    }
    public void error(String errorMessage) {
        cm_test.error(errorMessage);
    }
    public void error(Throwable cause) {
        cm_test.error(cause);
    }
    public void error() {
        cm_test.error();
    }
    protected void print(String s) {
        cm_test.print(s);
    }
    protected void println(String s) {
        cm_test.println(s);
    }
}
