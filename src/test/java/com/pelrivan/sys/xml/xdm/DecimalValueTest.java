package com.pelrivan.sys.xml.xdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DecimalValueTest {

    // 1.25 + 1.2 = 2.45, rescaled with mode 4 (half up; half even would give 2.4).
    @Test
    public void addWithSetScaleRoundsHalfUp() {
        DecimalValue sum = new DecimalValue("1.25").add(new DecimalValue("1.2"), null, 0, 1,
                DecimalValue.DVF_SETSCALE);
        assertEquals("2.5", sum.toString());
    }

    // The quotient keeps the dividend's scale.
    @Test
    public void divideKeepsDividendScale() {
        DecimalValue q = new DecimalValue("2.00").divide(new DecimalValue(3), null, 0, 0,
                DecimalValue.DVF_IGNOREALL);
        assertEquals("0.67", q.toString());
    }

    // Modes 3, 2 and 4 are floor, ceiling and half up.
    @Test
    public void floorCeilingRound() {
        DecimalValue v = new DecimalValue("-2.5");
        assertEquals("-3", v.floor(null).toString());
        assertEquals("-2", v.ceiling(null).toString());
        assertEquals("-3", v.round(null).toString());
    }

    // setScale changes the value in place; compareTo ignores the scale.
    @Test
    public void setScaleInPlace() {
        DecimalValue v = new DecimalValue("1.5");
        v.setScale(3);
        assertEquals("1.500", v.toString());
        assertEquals(0, v.compareTo(new DecimalValue("1.5")));
    }

    // The saved text is plain decimal and loads back to an equal value.
    @Test
    public void saveLoadRoundTrip() throws Exception {
        DecimalValue v = new DecimalValue("0.0000001");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        v.dataSave(new DataOutputStream(bytes));
        DecimalValue loaded = new DecimalValue();
        loaded.dataLoad(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("0.0000001", loaded.toString());
        assertTrue(loaded.equals(v));
    }
}
