/*
 * Parses a suite file or a command string with TestUtilParser and walks the statements under the
 * root node. Each statement goes to a CommandRunnerImpl built around the same controller. The
 * directory passed down with each statement is the suite file's parent, or the controller's
 * current directory when the file has no parent or a command string is run. The runner uses that
 * directory as its working directory.
 */
package com.pelrivan.qa.testutil;

import com.pelrivan.qa.testutil.parser.TSNode;
import com.pelrivan.qa.testutil.parser.TestUtilParser;

import java.io.File;

public class CommandEngineImpl implements CommandEngine {
	
	private CommandRunner runner;
	private TestController cm_controller = null;

	
	public CommandEngineImpl(TestController controller) {
		cm_controller = controller;
		runner = new CommandRunnerImpl(cm_controller);
	}
	
	public void runScriptCommand(String cmd) {
		
		TestUtilParser parser = null;
		try {
			parser = new TestUtilParser(cmd);
		} catch (Exception e) {
			cm_controller.error(e);
		}
		
		File initFile = TestController.getCurrentDirectory();

		TSNode rootNode = parser.getRootNode();
				
		doNodeCommand(rootNode, initFile);
	}
	
	public void runClass(Test test) {
		runner.runCode(test);
	}
	
	/**
	 * Visits only the root's direct children, in order. ID 1 goes to the runner as a command, 8
	 * runs the named test class through the controller, 6 parses and runs a nested suite, and 4
	 * prints a comment. Any other ID is skipped without a message.
	 */
	public void doNodeCommand(TSNode snode,File fileCurrentRunning) {
		
		for (int index=0;index < snode.getNumChildren();index++){		
			TSNode statement = snode.getChild(index);
			if ( statement.getID() == 1 ){
				runner.doCommand(statement, fileCurrentRunning);
			}else if ( statement.getID() == 8 ){
				String testClassStr = statement.firstChild().getValue();
				cm_controller.runTest("Class", testClassStr);
			}else if ( statement.getID() == 6 ){
				File suiteFile = null;
				String testSuiteStr = statement.firstChild().getValue();
				suiteFile = new File(testSuiteStr);
				runSuite(suiteFile);
			}else if ( statement.getID() == 4 ) {
				runner.doComment(statement);
			}
		}
	}
	
	public void runSuite(File suiteFile) {
		TestUtilParser parser = null;
		File newReturnFile = null;
		File fileCurrentRunning = null;
		try {
			parser = new TestUtilParser(suiteFile);
		} catch (Exception e) {
			cm_controller.error(e);
		}
		
		File suiteDir = suiteFile.getParentFile();
		if (suiteDir == null) {
			suiteDir = TestController.getCurrentDirectory();
		}

		TSNode rootNode = parser.getRootNode();
				
		doNodeCommand(rootNode, suiteDir);
		
	}
	
	public static void main(String args[]) {
		CommandEngine ce = new CommandEngineImpl(null);
		ce.runSuite(new File("parser\\data.suite"));
		
		String cmd = "addaf|arg1|arg2;";
		ce.runScriptCommand(cmd);
		
	}

}
