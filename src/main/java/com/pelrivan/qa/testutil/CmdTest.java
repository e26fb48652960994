/*
 * Command-line entry point that runs one suite file. main builds a CmdTest as the controller,
 * wraps it in a CommandEngineImpl stored in the shared static cm_engine, and passes it the file
 * named by the first argument. With no argument it prints the usage line and exits with status 0.
 */
package com.pelrivan.qa.testutil;

import java.io.File;

public class CmdTest extends TestController {

	public void print(String s) {
		System.out.print(s);
	}
	
	protected void dialog() {
		;
	}
	
	public static void main(String args[]) {

		
		CmdTest asTest = new CmdTest(); // some derived class
		
		if(args.length < 1)
        {
            System.out.println(asTest.getUsage());            
            System.exit(0);
        }
        CommandEngine ce = cm_engine = new CommandEngineImpl(asTest);
		
		ce.runSuite(new File(args[0]));

	}
	
    public String getUsage()
    {
        String classNameWithPackage = this.getClass().getName();
        // Keeps the part after the last dot, e.g. "com.pelrivan.qa.testutil.CmdTest" gives
        // "CmdTest".
        String className = classNameWithPackage.substring(classNameWithPackage.lastIndexOf(".")+1);
        return "Usage: " + className + " <suitefilename>";
    }
}
