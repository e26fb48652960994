package com.pelrivan.sys.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.sys.util.AssertionFailureError;

import java.util.Vector;

import javax.swing.JFrame;

import org.junit.Test;

public class TestDriverTest {

    static class Driver extends TestDriver {
        final StringBuffer out = new StringBuffer();
        final Vector states = new Vector();
        protected void print(String str) { out.append(str); }
        public JFrame getFrame() { return null; }
        protected synchronized String setStatus(String status, String details) {
            states.addElement(status);
            notifyAll();
            return super.setStatus(status, details);
        }
    }

    // Without a window: a named Test runs on its own thread, its output reaches the driver,
    // and the state goes from executing to success.
    @Test
    public void executeTestRunsNamedTest() throws Exception {
        Driver d = new Driver();
        synchronized (d) {
            d.executeTest("com.pelrivan.sys.testutil.SampleTest");
            for (int i = 0; i < 50 && d.states.size() < 2; i++)
                d.wait(100);
        }
        assertEquals(2, d.states.size());
        assertEquals(TestDriver.EXECUTING, d.states.elementAt(0));
        assertEquals(TestDriver.SUCCESS, d.states.elementAt(1));
        String s = d.out.toString();
        assertTrue(s, s.contains("SampleTest begins at "));
        assertTrue(s, s.contains("\nHello from SampleTest.\n"));
        assertTrue(s, s.contains("SampleTest terminates having run for "));
    }

    // A named class that is not a Test sets the error state and fails.
    @Test
    public void nonTestClassIsAnError() {
        Driver d = new Driver();
        try {
            d.executeTest("java.lang.String");
            fail();
        } catch (AssertionFailureError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Instantiation error?: "));
        }
        assertTrue(d.isError());
    }
}
