/*
 * Captures what CMNode.main prints by swapping System.out for an in-memory stream, and restores
 * the real stream in a finally block so that a failure inside main cannot redirect later output.
 */
package com.pelrivan.sys.xml.schema;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CMNodeTest {

    // Main builds six children, removes b (by index) and f (by node), dumps the rest.
    @Test
    public void mainBuildsEditsAndDumps() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            CMNode.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String n = CMNode.class.getName() + "::@value = '";
        String nl = System.lineSeparator();
        // The expected dump is the count 6, the root line with value null, children a, c, d and e,
        // then the count 4; only the root line has no blank after its star.
        assertEquals("6" + nl + "*" + n + "null'" + nl + "* " + n + "a'" + nl + "* " + n + "c'" + nl
                + "* " + n + "d'" + nl + "* " + n + "e'" + nl + "4" + nl, out.toString());
    }
}
