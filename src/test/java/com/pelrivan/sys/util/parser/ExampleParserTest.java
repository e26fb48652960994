/*
 * Runs ExampleParser.main on one expression with System.out captured, then checks the printed sum,
 * or the AssertionFailureError raised for a malformed expression.
 */
package com.pelrivan.sys.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelrivan.sys.util.AssertionFailureError;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleParserTest {

    /**
     * System.out is restored in finally, so an exception from main does not leave output captured;
     * the trim drops the trailing line end.
     */
    private static String run(String expr) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ExampleParser.main(new String[] {expr});
        } finally {
            System.setOut(old);
        }
        return out.toString().trim();
    }

    // White space is skipped, and a leading 0 reads as octal (010 is 8).
    @Test
    public void mainPrintsTheSum() {
        // 1 + 2 + 3 gives 6, and the echoed expression keeps its original spacing.
        assertEquals("Answer to 1 + 2+3 is 6", run("1 + 2+3"));
        assertEquals("Answer to 010+1 is 9", run("010+1"));
    }

    // A '+' with no term after it ends in the assert.
    @Test
    public void malformedExpressionFails() {
        try {
            run("1+");
            fail();
        } catch (AssertionFailureError e) {
            assertEquals("executeExpression: error", e.getMessage());
        }
    }
}
