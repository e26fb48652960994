package com.pelrivan.goxmlutil;

import static org.junit.Assert.assertEquals;

import com.pelrivan.sys.xml.util.SAXToBXConverter;
import com.pelrivan.sys.xml.util.XmlUtil;

import java.util.Vector;

import org.junit.Test;
import org.xml.sax.XMLReader;

public class XDocBinderTest {

    // The data() values of each bound path in a document parsed by the namespace-aware SAX
    // reader, without a server; a/c/b is not a/b.
    @Test
    public void bindsDataValuesOfPaths() throws Exception {
        XDocBinder binder = new XDocBinder();
        Vector vB = new Vector();
        Vector vX = new Vector();
        binder.rebindById(binder.defBind("a/b/data()"), vB);
        binder.defBind("a/b/@x/data()");
        binder.rebindByName("a/b/@x/data()", vX);

        binder.eventsBegin();
        XMLReader reader = XmlUtil.getSAXParser();
        SAXToBXConverter conv = new SAXToBXConverter(binder.getInputDocHandler());
        XmlUtil.setPreferences(reader, conv, conv, conv);
        reader.parse(getClass().getResource("d1.xml").toString());
        binder.eventsEnd();

        assertEquals("[one, two]", vB.toString());
        assertEquals("[1]", vX.toString());
    }
}
