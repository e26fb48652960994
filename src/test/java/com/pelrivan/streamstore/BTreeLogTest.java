package com.pelrivan.streamstore;

import static org.junit.Assert.assertEquals;

import com.pelrivan.streamstore.pagemanager.GroupId;
import com.pelrivan.streamstore.pagemanager.PageStreamId;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.xml.xdm.StringValue;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The b-tree change log as the status and commit records hold it, which stand behind the licence
 * check: the record is a stream in memory, and the log belongs to a view without a session.
 */
public class BTreeLogTest {

    // Recovery steps over the log of a tree that no longer exists and loads the next tree's log.
    @Test
    public void logOfAGoneTreeIsSteppedOver() throws Exception {
        DataIOStream dios = new DataIOStream();
        StreamRecord rec = (StreamRecord) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { StreamRecord.class }, (p, m, a) -> {
                    if (!m.getName().equals("seek"))
                        return DataIOStream.class.getMethod(m.getName(), m.getParameterTypes())
                                .invoke(dios, a);
                    int from = (Byte) a[0] == PositionOrigin.CURRENT ? dios.getCurrentPosition()
                            : 0;
                    dios.seek(from + (Integer) a[1]);
                    return null;
                });
        BTreeLog log = new BTreeLog(new BTreeView(null, new BTreeImpl() {
            String getKeyClassName() { return StringValue.class.getName(); }
            String getAObjectClassName() { return StreamId.class.getName(); }
        }));
        log.addEntry(BTreeLog.INSERT_OP, new StringValue("key"),
                new StreamId(new GroupId(1), new PageStreamId()));
        rec.writeUTF("gone");
        log.save(rec);
        rec.writeUTF("next");
        log.save(rec);
        int end = dios.getCurrentPosition();

        rec.seek(PositionOrigin.START, 0);
        assertEquals("gone", rec.readUTF());
        rec.seek(PositionOrigin.CURRENT, rec.readInt());
        assertEquals("next", rec.readUTF());
        log.load(rec);
        assertEquals(1, log.getOpsCount());
        assertEquals(end, dios.getCurrentPosition());
    }
}
