package com.pelrivan.sys.testutil;

import java.io.File;
import java.util.Date;

import javax.swing.JFrame;

/**
 * Title:       Test
 * Description: Abstract test base class
 *  Handles the common tasks:
 *  start
 *  print
 *  terminate
 *  catch errors
 *
 */
public abstract class Test extends Thread
{
	// Attach the driver. Called by driver
	void init(TestDriver driver)
	{
		// Must be called before execute or run, since begin, print and error all use the driver.
		m_driver = driver;
	}
	public void run()
	{
		execute();
	}
	public void execute()
	{
		if(m_driver == null)
		{
			error("Init driver before execute");
		}
		else if(m_driver.isError())
			return;
		begin();
		try
		{
			// Any Throwable from the body is reported, and terminate still runs. It reports
			// success only if the driver has no error recorded.
			executeTestBody();
		}
		catch(Throwable t)
		{
			error(new StringBuffer().append("Test.execute() caught: ").append(t).
				  toString(), t);
		}
		terminate();
	}
	public void execute(Test test)
	{
		// The nested test shares this driver and runs on the calling thread. Its begin and
		// terminate update the status as well.
		test.init(m_driver);
		test.execute();
	}
	// Run the actual test, isError will be checked by caller
	protected abstract void executeTestBody() throws Throwable;

	// Driver's frame
	public JFrame getFrame()
	{
		return m_driver.getFrame();
	}

	// Standard start; called before executeTestBody
	protected void begin()
	{
		// This text must match the string FrameTestDriver.setStatus checks, or the status shows as
		// unrecognized.
		m_driver.setStatus("The test is executing. Wait or exit by <Crtl C> in console.", null);
		m_beginDate = new Date();
		m_beginTime = m_beginDate.getTime();
		println(new StringBuffer().append("\n").append(this.getClass().getName()).
						 append(" begins at ").append(m_beginDate).toString());
	}
	// Standard termination; called after executeTestBody
	protected void terminate()
	{
		m_terminateDate = new Date();
		m_terminateTime = m_terminateDate.getTime();
		// For example, 1500 ms gives 1.5 here, and m_durationSeconds is truncated to 1.
		m_durationSecondsDouble = ((double)m_terminateTime - m_beginTime) / 1000.0;
		m_durationSeconds = (int)m_durationSecondsDouble;
		println(new StringBuffer().append(this.getClass().getName()).
				  append(" terminates having run for ").append(m_durationSeconds).
							  append(" seconds.").toString());
		if(!m_driver.isError())
			m_driver.setStatus("Test succeeded. Choose another test or exit the window.",
								getClass().getName());
	}
	// General print; to be driven to GUI or console print
	public void print(String str)
	{
		m_driver.print(str);
	}
	// More generic polymorph
	protected void error()
	{
		error(false, "", null);
	}
	// More generic polymorph
	protected void error(Throwable t)
	{
		error(false, "", t);
	}
	// More generic polymorph
	protected void error(String msg)
	{
		error(false, msg, null);
	}
	// More generic polymorph
	protected void error(String msg, Throwable t)
	{
		error(false, msg, t);
	}
	// More generic polymorph
	protected void error(boolean stop)
	{
		error(stop, "", null);
	}
	// More generic polymorph
	protected void error(boolean stop, Throwable t)
	{
		error(stop, "", t);
	}
	// More generic polymorph
	protected void error(boolean stop, String msg)
	{
		error(stop, msg, null);
	}
	// The most generic one
	/**
	*   stop  flag passed on to the driver
	*   msg   message to report
	*   t     the exception that occurred;
	*      may be null
	**/
	public void error(boolean stop, String msg, Throwable t)
	{
		m_driver.error(stop, msg, t);
	}
	public void println(String str)
	{
		print(str);
		print("\n");
	}
	// Special console print
	protected void console(String str)
	{
		System.out.print(str);
	}
	// Special console println
	protected void consoleln(String str)
	{
		console(str);
		console("\n");
	}
	// Standard File; to be used for the output file
	public File getFile()
	{
		return getFile("");
	}
	public File getFile(int n)
	{
		return getFile(new StringBuffer().append("").append(n).toString());
	}
	public File getFile(String modifier)
	{
		// For example, getFile(3) in class a.B gives log/a.B3.ss, relative to the working
		// directory. The log directory is not created here.
		return new File(new StringBuffer().append("log").append(File.separator).
							 append(getClass().getName()).append(modifier).
							 append(".ss").toString());
	}
	public static File getCommonFile()
	{
		return new File(new StringBuffer().append("log").append(File.separator).
							 append("test.ss").toString());
	}
	protected void resetTimer()
	{
		// Independent of the begin time. Before the first reset, getTimerTime counts from the
		// epoch, since the start time is 0.
		m_startTimerTime = System.currentTimeMillis();
	}
	protected long getTimerTime()
	{
		return System.currentTimeMillis() - m_startTimerTime;
	}
	protected long getElapsedSeconds()
	{
		return (System.currentTimeMillis() - m_beginTime) / 1000;
	}
	private TestDriver m_driver = null;
	private Date m_beginDate = null;
	private Date m_terminateDate = null;
	private long m_beginTime = 0L;
	private long m_terminateTime = 0L;
	protected double m_durationSecondsDouble = 0;
	private int m_durationSeconds = 0;
	private long m_startTimerTime = 0L;
}
