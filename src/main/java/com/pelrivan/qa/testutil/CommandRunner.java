/*
 * Executes parsed command nodes, comment nodes and Test objects for the engine.
 */
package com.pelrivan.qa.testutil;

import com.pelrivan.qa.testutil.parser.TSNode;

import java.io.File;

public interface CommandRunner {

	void doCommand(TSNode cmd,File fileCurrentRunning);
	void runCode(Test test);
	void doComment(TSNode cmd);

	
}
