package com.pelrivan.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;

import org.junit.Test;

public class DataIOStreamTest {

    // Reading and writing share one position; writing inside the data overwrites without
    // growing it, and reading past the valid bytes is end of file.
    @Test
    public void writeSeekReadOverwrite() throws Exception {
        DataIOStream s = new DataIOStream();
        s.writeInt(7);
        s.writeUTF("abc");
        StreamUtil.writeCompactInt(300, s);
        for (int i = 0; i < 100; i++)
            s.writeLong(i); // past the initial capacity
        int size = s.size();
        s.seek(0);
        s.writeInt(8);
        assertEquals(4, s.getCurrentPosition());
        assertEquals(size, s.size());
        s.seek(0);
        assertEquals(8, s.readInt());
        assertEquals("abc", s.readUTF());
        assertEquals(300, StreamUtil.readCompactInt(s));
        s.skipBytes(99 * 8);
        assertEquals(99L, s.readLong());
        try {
            s.readByte();
            fail();
        } catch (EOFException e) {
        }
    }

    // setBuffer adopts an array and starts at the given offset, as the page cache uses it.
    @Test
    public void setBufferAtOffset() throws Exception {
        DataIOStream s = new DataIOStream();
        s.setBuffer(new byte[] {9, 9, 0, 0, 1, 2}, 2);
        assertEquals(6, s.size());
        assertEquals(258, s.readInt());
    }
}
