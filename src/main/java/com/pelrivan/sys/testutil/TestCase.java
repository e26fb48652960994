/*
 * Contract for a test run with the main frame and an output area.
 */
package com.pelrivan.sys.testutil;

import java.awt.Frame;
import java.awt.TextArea;

public interface TestCase
{
    public void executeTest(Frame mainFrame, TextArea outputField);
}
