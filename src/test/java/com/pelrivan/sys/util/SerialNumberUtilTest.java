/*
 * Points CheckSerialNumber at a file in a temporary folder and checks the refusal message that
 * SerialNumberUtil.reportError raises for a missing file and for an invalid serial.
 */
package com.pelrivan.sys.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerialNumberUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearPath() {
        // The path is set through a static method, so clearing it after each test keeps the
        // temporary path out of later tests.
        CheckSerialNumber.setSerialNumberPath(null);
    }

    /**
     * Returns the message that reportError throws for verify's result; if nothing is thrown, the
     * check passed and the test fails.
     */
    private static String refusal() {
        try {
            SerialNumberUtil.reportError(CheckSerialNumber.verify());
        } catch (AssertionFailureError e) {
            return e.getMessage();
        }
        fail("the licence check passed");
        // Not reached, because fail throws; the return only satisfies the compiler.
        return null;
    }

    // No file at the configured path: the check refuses.
    @Test
    public void missingSerialFileRefused() {
        CheckSerialNumber.setSerialNumberPath(new File(tmp.getRoot(), "serialnum.txt").getPath());
        String msg = refusal();
        assertTrue(msg, msg.startsWith("Licensing problem:  Serial Number file not found."));
    }

    // The first line of the file is checked as a serial of product D; a made-up one is invalid.
    @Test
    public void invalidSerialRefused() throws Exception {
        File f = tmp.newFile("serialnum.txt");
        FileWriter w = new FileWriter(f);
        w.write("AAA-BBB-CCC-2INF7BEY-DX\n");
        w.close();
        CheckSerialNumber.setSerialNumberPath(f.getPath());
        String msg = refusal();
        assertTrue(msg, msg.startsWith("Licensing problem:  Serial Number is invalid."));
    }
}
