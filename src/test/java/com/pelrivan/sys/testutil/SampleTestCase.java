package com.pelrivan.sys.testutil;

import java.awt.Frame;
import java.awt.TextArea;

/**
 * A TestCase for Frame1's menu (name it in TestNames.txt).
 */
public class SampleTestCase implements TestCase
{
	public void executeTest(Frame mainFrame, TextArea outputField)
	{
		outputField.append("\nHello from SampleTestCase in " + mainFrame.getTitle() + ".\n");
	}
}
