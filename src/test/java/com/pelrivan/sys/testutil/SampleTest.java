package com.pelrivan.sys.testutil;

/**
 * A Test for FrameTestDriver's menu (name it in TestNames.txt).
 */
public class SampleTest extends Test
{
	protected void executeTestBody()
	{
		println("Hello from SampleTest.");
	}
}
