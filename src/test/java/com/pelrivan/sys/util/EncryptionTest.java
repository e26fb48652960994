package com.pelrivan.sys.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EncryptionTest {

    // Main round-trips a long, a byte and a byte array, and each comes back the same.
    @Test
    public void mainRoundTripsAreTheSame() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Encryption.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String s = out.toString();
        assertEquals(3, s.split("They are the same\\.", -1).length - 1);
        assertEquals(-1, s.indexOf("NOT"));
    }
}
