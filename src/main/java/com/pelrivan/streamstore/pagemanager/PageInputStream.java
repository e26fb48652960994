/*
 * Adapts a page stream controller to java.io.InputStream by forwarding each read and reset to the
 * controller, which keeps all position state. Marking is not supported, so mark does nothing.
 */
package com.pelrivan.streamstore.pagemanager;

public class PageInputStream extends java.io.InputStream {

    public PageInputStream( PageStreamController_T controller )
    {
        m_pageStreamController = controller;
    }

    public void reset()
    {
        m_pageStreamController.reset();
    }

    public int read(byte[] b) throws java.io.IOException {
        // Reads into the whole array from offset 0, and the controller's count is returned
        // unchanged.
        return m_pageStreamController.read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws java.io.IOException {
         return m_pageStreamController.read(b, off, len);
    }

    public void mark(int readlimit)
    {
    }

    public boolean markSupported()
    {
        return false;
    }

    public int read() throws java.io.IOException
    {
        return m_pageStreamController.readByte();
    }

    public PageStreamController_T m_pageStreamController;
}
