/*
 * Interactive console runner. It loads test class names from CLASS_NAMES_FILE, lists them with
 * their indexes, and runs the chosen one through runTest. This repeats until the user types q,
 * input ends, or the controller reports an error. main starts the controller with go, waits on
 * cm_executingThread if it is set, then exits the JVM explicitly.
 */
package com.pelrivan.qa.testutil;

import java.io.DataInputStream;

public class ConsoleTool extends TestController {

	private ConsoleTool () {
		setStatus("No test has been run yet. Choose the test or exit.", "");

		m_names = readLines(CLASS_NAMES_FILE);
	}

	/**
	 * Each round checks isError first, so an error stops the loop before the next prompt.
	 * executionCount is only printed.
	 */
	protected void dialog() {
		boolean exitLoop = false;
		int executionCount = 0;
		while(!exitLoop) {
			System.out.println("executionCount = " + executionCount);
			
			
			if(isError()) {
				exitLoop = true;
				System.out.println("Exiting the loop due to error.");
				continue;
			}

			String name = getName();
			if(name == null) {
				exitLoop = true;
				System.out.println("Exiting the loop due to user termination.");
				continue;
			}
			
			runTest("Class", name);
			executionCount ++;
		}
	}

	/**
	 * Input that does not parse, or an index out of range, is caught, reported and answered by
	 * prompting again recursively. For example, typing 7 with five names throws
	 * ArrayIndexOutOfBoundsException and re-prompts. The method therefore returns only a listed
	 * name, or null on exit.
	 */
	private String getName() {
		System.out.println("Index\t\t\t\tName");

		String s = null;
		for(int i = 0; i < m_names.length; i++) {
			System.out.println(i + "\t\t\t\t" + m_names[i]);
		}
		
		System.out.println("Type the test index and press Enter. Or \"q\" for exit.");	
		
		DataInputStream in = new DataInputStream (System.in) ;
		String sIndex = null;
	
		try {
			sIndex = in.readLine();
			System.out.println("You typed " + sIndex);
			// end of input is treated like the exit symbol
			if(sIndex == null || sIndex.equals(EXIT_SYMBOL))
				return null;
									
			int iIndex = new Integer(sIndex).intValue();
			System.out.println("index = " + iIndex);
			
			s = m_names[iIndex];
			System.out.println("name = " + s);
		} catch (Exception e) {
			e.printStackTrace();
			
			System.out.println("Wrong index " + sIndex + ". Try again.");
			s = getName();			
		}
		
		return s;
	}

	public static void main(String [] args) {
		ConsoleTool consoleTool = new ConsoleTool();
		consoleTool.go(args);
		try {
			if (cm_executingThread != null)
				cm_executingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		System.out.println("at the end of main(): Thread.activeCount() = " + Thread.activeCount());
		System.out.println("\ncall System.exit(0) before exiting main() in ConsoleTool because of possible swing test cases.");
		// Ends the JVM explicitly, so threads still running at this point do not keep the process
		// alive.
		System.exit(0);
	}

    public void print(String s) {
        System.out.print(s);
    }

	/**
	 * Prints each status string built by the superclass to the console as well as returning it.
	 */
	protected String setStatus(String message, String detail) {
		String status = super.setStatus(message, detail);
		System.out.println(status);
		return status;
	}

	private String [] m_names = null;	

	private final static String EXIT_SYMBOL = "q";
}
