/*
 * Exercises XmlBaseType's static conversions: convert turns an XDMValue into another base type
 * when isConvertible allows the pair, and otherwise throws a RuntimeException. The third argument
 * is null in every call.
 */
package com.pelrivan.sys.xml.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.sys.xml.xdm.BooleanValue;
import com.pelrivan.sys.xml.xdm.DecimalValue;
import com.pelrivan.sys.xml.xdm.LongValue;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import org.junit.Test;

public class XmlBaseTypeTest {

    // Allowed pairs: string to long parses the trimmed text, long to decimal, decimal to string.
    @Test
    public void allowedConversions() {
        XDMValue l = XmlBaseType.convert(new StringValue(" 42 "), XmlBaseType.BT_LONG, null);
        assertEquals(42L, ((LongValue) l).getData());
        // The long 7 becomes the decimal 7 with no fraction digits, and a decimal turned into a
        // string keeps its scale, so 2.50 keeps its trailing zero.
        XDMValue d = XmlBaseType.convert(new LongValue(7), XmlBaseType.BT_DECIMAL, null);
        assertEquals("7", ((DecimalValue) d).toString());
        XDMValue s = XmlBaseType.convert(new DecimalValue("2.50"), XmlBaseType.BT_STRING, null);
        assertEquals("2.50", ((StringValue) s).getData());
        // String to boolean is only checked as allowed; no conversion is run for it.
        assertTrue(XmlBaseType.isConvertible(XmlBaseType.BT_STRING, XmlBaseType.BT_BOOLEAN, null));
    }

    // A pair the table forbids (boolean to long) throws before any conversion runs.
    @Test
    public void forbiddenConversionThrows() {
        assertFalse(XmlBaseType.isConvertible(XmlBaseType.BT_BOOLEAN, XmlBaseType.BT_LONG, null));
        try {
            XmlBaseType.convert(new BooleanValue("true"), XmlBaseType.BT_LONG, null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("is not yet implemented."));
        }
    }
}
