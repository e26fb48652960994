package com.pelrivan.qa.testutil;

import java.io.File;

/**
* Base class for all test classes that are supervised by
* TestController object
*/
public abstract class Test {

    /**
     * Static, so every Test shares one controller, and the last init call wins.
     */
    private static TestController cm_controller = null;

    /**
    * Pass to the Test its supervising TestController
    * @param controller, the TestController that supervises this Test
    */
    void init(TestController controller) {
        cm_controller = controller;
    }

    /** 
    * Simply calls execute()
    */
    public void run() {
        execute();
    }

  /** 
  * Initiates the actual test execution by calling the abstract method actualExecute(),
  * which MUST BE implemented in all Test derived classes.
  * 
  * This method does some pre-execution verification and delegates actual execution to actualExecute().
  * Anything thrown by actualExecute() is caught here and reported as an error.
  */
    public void execute() {
        if (cm_controller == null) {
            throw new IllegalStateException("Init controller before execute");
        } else if (TestController.isError()) {
            return;
        }
        try {
            actualExecute();
        } catch (Throwable throwable) {
            // Reporting sets the controller status to ERROR, so subsequent execute calls are
            // skipped.
            error("Test.execute() caught: " + throwable, throwable);
        }
    }

    /**
    * Run the given Test under the supervising controller
    * @param test Test to run
    */
    public void execute(Test test) {
        // runClass calls begin(), which zeroes the shared success and fault counts, so a nested
        // test resets the counts of the test that runs it.
        cm_controller.runClass(test);
    }

    /**
    * Override this abstract method in each derived Test
    */
    protected abstract void actualExecute() throws Throwable;

    /**
     * Counts live in static fields of TestController, shared by all tests and threads and reset
     * only by begin().
     */
    protected void incrementSuccessCount() {
        TestController.incrementSuccessCount();
    }

    /**
    * Report test failure
    */
    protected void incrementFaultCount() {
        TestController.incrementFaultCount();
    }

    /**
    * @return number of reported test successes
    */
    protected int getSuccessCount() {
        return TestController.getSuccessCount();
    }

    /**
    * @return number of reported test failures
    */
    protected int getFaultCount() {
        return TestController.getFaultCount();
    }

    /**
    * Report non-recoverable error in Test.execute().
    */
    protected void error() {
        error(false, "", null);
    }

    /**
    * Report non-recoverable error in Test.execute().
    * @param  cause  Throwabe that causes this error
    */
    protected void error(Throwable cause) {
        error(false, "", cause);
    }

    /**
    * Report non-recoverable error in Test.execute().
    * @param errorMessage  error message text
    */
    protected void error(String errorMessage) {
        error(false, errorMessage, null);
    }

    /**
    * Report non-recoverable error in Test.execute().
    * @param errorMessage  error message text
    * @param  cause        Throwabe that causes this error
    */
    protected void error(String errorMessage, Throwable cause) {
        error(false, errorMessage, cause);
    }

    /**
    * Report non-recoverable error in Test.execute().
    * @param  silentFlag true to suppress the error report
    */
    protected void error(boolean silentFlag) {
        error(silentFlag, "", null);
    }

    /**
    * Report non-recoverable error in Test.execute().
    * @param  cause        Throwabe that causes this error
    * @param  silentFlag   true to suppress the error report
    */
    protected void error(boolean silentFlag, Throwable cause) {
        error(silentFlag, "", cause);
    }

    /**
    * Report non-recoverable error in Test.execute().
    * @param  errorMessage   error message text
    * @param  silentFlag     true to suppress the error report
    */
    protected void error(boolean silentFlag, String errorMessage) {
        error(silentFlag, errorMessage, null);
    }

    /**
     * All error overloads end here. With silentFlag true the controller does nothing at all.
     */
    public void error(boolean silentFlag,String errorMessage, Throwable cause) {
        cm_controller.error(silentFlag, errorMessage, cause);
    }

    /**
    * Output some text during test run
    * @param s text
    */
    public void print(String s) {
        cm_controller.print(s);
    }

    /**
    * Output some text (with newline character) during test run
    * @param s text
    */
    public void println(String s) {
        print(s);
        print("\n");
    }

    /**
    * @return File in the log directory named after the running test class
    */
    public File getFile() { 
    
        return getFile("");
    }

    /**
    * @return File in the log directory named after the running test class, with a numeric suffix
    * @param suffix numeric suffix
    */
    public File getFile(int suffix) {
        return getFile("" + suffix);
    }

    /**
    * @return File in the log directory named after the running test class, with a suffix
    */
    public File getFile(String suffix) {
        // For class a.B and suffix 3 this gives log/a.B3.ss, relative to the working directory.
        // The directory is not created here.
        return new File("log" + File.separator + getClass().getName() + suffix + ".ss");
    }

    /**
    * @return common file test.ss in the log directory
    */
    public static File getCommonFile() {
        return new File("log" + File.separator + "test.ss");
    }

  /**
   * Restart the timer
   */
    protected void resetTimer() {
        cm_controller.resetTimer();
    }

    /**
    * @return elapsed execution time in milliseconds since last resetTimer() call
    */
    protected long getTimerTime() {
        // Before the first resetTimer the start time is 0, so this returns the current epoch
        // milliseconds.
        return cm_controller.getTimerTime();
    }

    /**
    * @return entire execution time in seconds
    */
    protected long getElapsedSeconds() {
        return cm_controller.getElapsedSeconds();
    }

}
