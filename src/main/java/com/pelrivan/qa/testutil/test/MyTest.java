package com.pelrivan.qa.testutil.test;

import com.pelrivan.qa.testutil.Test;

/**
 * An example test case.
 */
public class MyTest extends Test {

	/**
	 * Main unit test execution. Should throw exception on failed test.
	 */
	public void actualExecute() throws Exception {
		println("Hello, test tool!");
		println("I am calling incrementSuccessCount()");
		// One success followed by two faults, so both counters are exercised.
		incrementSuccessCount();
		println("I am calling incrementFaultCount()");
		incrementFaultCount();
		println("I am calling incrementFaultCount() again");
		incrementFaultCount();
	}
}
