/*
 * Contract for running script commands, single Test objects or whole suite files.
 */
package com.pelrivan.qa.testutil;

import java.io.File;

interface CommandEngine {
	
	void runScriptCommand(String cmd);
	void runClass(Test test);
	void runSuite(File suiteFile);

}
