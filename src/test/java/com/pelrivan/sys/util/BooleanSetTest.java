package com.pelrivan.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BooleanSetTest {

    // A saved set loads into a fresh set with the same size and elements.
    @Test
    public void saveAndLoadKeepSize() throws Exception {
        BooleanSet b = new BooleanSet();
        b.set(3, true);
        b.set(10, false);
        DataIOStream s = new DataIOStream();
        b.dataSave(s);
        s.seek(0);
        BooleanSet c = new BooleanSet();
        c.dataLoad(s);
        assertEquals(11, c.size());
        assertTrue(c.get(3));
        assertFalse(c.get(10));
    }

    // Or into an empty set gives the other set, even when both fit in one byte.
    @Test
    public void orTakesTheLargerSize() {
        BooleanSet b = new BooleanSet();
        BooleanSet c = new BooleanSet();
        c.set(1, true);
        c.set(3, false);
        b.or(c);
        assertEquals(4, b.size());
        assertTrue(b.get(1));
    }
}
