package com.pelrivan.goxmlutil;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.sys.util.AssertionFailureError;

import org.junit.Test;

public class XUSessionImplTest {

    // Without a server the serial file is looked for beside the jars; there is none, so a query
    // ends in the licence refusal.
    @Test
    public void queryEndsInTheLicenceRefusal() throws Exception {
        try {
            new XUSessionManagerImpl().createXUSession().queryString("<a/>", "a");
            fail();
        } catch (AssertionFailureError e) {
            assertTrue(e.getMessage().startsWith("Licensing problem:  Serial Number file not found."));
        }
    }
}
