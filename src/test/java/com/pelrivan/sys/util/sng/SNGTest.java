package com.pelrivan.sys.util.sng;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SNGTest {

    // -ver with a made-up serial for product D reports it not valid (-1). -gen is never run.
    @Test
    public void verReportsMadeUpSerialInvalid() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            SNG.main(new String[] {"-ver", "AAA-BBB-CCC-2INF7BEY-DX", "D"});
        } finally {
            System.setOut(old);
        }
        assertEquals("This is Not a Valid Serial -1", out.toString().trim());
    }
}
