package com.pelrivan.sys.xml.xdm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeValueTest {

    // The HOUR field counts 0 to 23, as the text form does.
    @Test
    public void hourFieldIsTwentyFourHour() throws Exception {
        DateTimeValue d = new DateTimeValue("2001-02-03 15:04:05");
        assertEquals(15, d.getField(DateTimeValue.HOUR));
        d.setField(DateTimeValue.HOUR, 20);
        assertEquals("2001-02-03 20:04:05", d.toString());
    }
}
