/*
 * Pulls the results of a query out of a top XQExpr one value at a time and serializes each value
 * in one of two ways. The first is XML text in a FlexStringBuffer, which this class builds itself
 * as the BXDocHandler the expression calls back into. The second is a length-prefixed binary
 * record in a DataIOStream, written by a BXDocWriter. getNextValue drives one emit step, and the
 * expression pushes that value's events into whatever handler is registered. The text callbacks
 * share m_fsb and m_appendClose, so fsbGetNextValue must set the buffer before the expression
 * emits into this handler.
 */
package com.pelrivan.goxmldb.results;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.GenericGlobStmt;
import com.pelrivan.goxmldb.serverapi.GlobalTransactionImpl;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.StringTable;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.BXDocHandlerUtil;
import com.pelrivan.sys.xml.util.BXDocWriter;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.optimizer.IndexedRootEnumerator;
import com.pelrivan.xqsys.xqep.XQExpr;

import java.util.Vector;

public class ServerResultSetImpl implements ServerResultSet, BXDocHandler {

    /**
     * Walks the expression tree with an IndexedRootEnumerator visitor and returns the indexes it
     * collected, or null when no top expression has been set.
     */
    public Vector getOptIndexes() {
        Vector vecIndexes = null;
        if (m_exprTop != null) {
            IndexedRootEnumerator enu = new IndexedRootEnumerator();
            m_exprTop.accept(enu, null, null);
            vecIndexes = enu.getOptIndexes();
        }
        return vecIndexes;
    }

    public ServerResultSetImpl(GenericGlobStmt genericGlobStmt) {
        m_genericGlobStmt = genericGlobStmt;
    }

    /**
     * Returns true when one more value was produced and false at end of results; any other failure
     * is rethrown as an XDBException through ECMap. Text reaches fsb only when the expression
     * calls this object's bx callbacks.
     */
    public boolean fsbGetNextValue(FlexStringBuffer fsb, boolean bAppend)
    throws XDBException
    {
        try {
            m_fsb = fsb;
            // Without append, the buffer is emptied first so it holds only this value.
            if (bAppend == false) {
                m_fsb.setLength(0);
            }
            getNextValue();
        }
        catch (EndReachedException e) {
            return false;
        }
        catch (Throwable e) {
            ECMap.throwXDBEx(e);
        }
        return true;
    }

    /**
     * Looks up the global string table from the server configuration for the auth info of the
     * statement's transaction; the cast requires that transaction to be a GlobalTransactionImpl.
     */
    private StringTable getGlobalST() throws XDBException {
        return ServerSystemManager.getServerConfigMgr(
                ((GlobalTransactionImpl)m_genericGlobStmt.getGlobalTransaction()).getAuthInfo()).getGlobalStringTable();
    }
    
    /**
     * Writes one value as an int length followed by the value bytes, then returns true, or false
     * at end of results.
     */
    public boolean getNextCompressedValue( DataIOStream ios,
                                                 boolean bAppend)
    throws XDBException
    {
        try {
            // The writer is built once and registered as the default handler on first use, so
            // later calls only rebind it to the current stream.
            if (m_bxDocWriter == null) {
                m_bxDocWriter = new BXDocWriter(null, getGlobalST());
                m_exprTop.registerDefaultDocHandler(m_bxDocWriter);
            }
            m_bxDocWriter.setStream(ios);
            // Without append, the stream is truncated so the record starts at its beginning.
            if (bAppend == false) {
                ios.setSize(0);
            }
            int startPos;
            int startValPos;
            int totalLength = 0;
            startPos = ios.getCurrentPosition();
            // For example, if the placeholder ends at position 4 and the value ends at 30, then 26
            // is written back over the placeholder.
            ios.writeInt(0);   // placeholder for the value length
            startValPos = ios.getCurrentPosition();
            try {
                getNextValue();
            }
            catch (EndReachedException e) {
                // No value follows, so the length prefix is taken back out of the stream.
                ios.setSize(startPos);
                ios.seek(startPos);
                throw e;
            }
            totalLength = ios.getCurrentPosition()-startValPos;
            ios.seek(startPos);
            ios.writeInt(totalLength);
            // Moving back to the end lets a following appended record start after this one.
            ios.seek(ios.size());
        }
        catch (EndReachedException e) {
            return false;
        }
        catch (Throwable e) {
            ECMap.throwXDBEx(e);
        }
        return true;
    }

    /**
     * Checks cancellation before every step, so a cancelled statement reports end of results
     * rather than another value.
     */
    public void getNextValue()
        throws EndReachedException, XDBException
    {
        if (m_exprTop == null || m_genericGlobStmt.isCancelled()) {
            throw new EndReachedException();
        }
        int ret = m_exprTop.emit(XQExpr.SCP_NEXT_VALUE, 1);
        // The writer's finalize runs after every emit, including the one that reports end.
        if (m_bxDocWriter != null) {
            m_bxDocWriter.finalize();
        }
        if (ret == XQExpr.XQRC_ENDREACHED) {
            throw new EndReachedException();
        }
    }

    /**
     * Dropping the writer makes the next compressed call build and register a fresh one; reset
     * restarts the expression from its first value.
     */
    public void beforeFirst() {
        m_bxDocWriter = null;
        m_bReadyToEmit = true;
        m_exprTop.reset();
    }

    public void registerDocHandler(BXDocHandler dh) {
        m_exprTop.registerDefaultDocHandler(dh);
    }
    
    public void bxStartDocument(
                DocumentInfo docinfo)
    {
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
    }
    
    public void bxEndDocument()
    {
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
    }

    /**
     * Leaves the start tag open (m_appendClose) so that bxAttribute can still add attributes; the
     * next event of any other kind appends the closing ">" first.
     */
    public void bxStartElement(
                String elemName,
                int nsInfo,
                int typeId,
                int flags)
    {
        Object ret = null;
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
        m_fsb.append("<");
        m_fsb.append(m_dhu.getStartElementElemText(elemName, nsInfo));
        m_appendClose = true;
    }

    /**
     * If the tag is still open it is closed first, so an element with no content comes out as
     * "<a></a>".
     */
    public void bxEndElement(String qName) {
        Object ret = null;
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
        m_fsb.append("</");
        String prefix = m_dhu.getEndElementPrefix();
        if (prefix != null) {
            m_fsb.append(prefix);
        }
        m_fsb.append(qName);
        m_fsb.append(">");
    }

    /**
     * Appends to the tag left open by bxStartElement, using the text in fsb as the value in single
     * quotes, for example " p:id='7'" when nsInfo resolves to the prefix "p:".
     */
    public void bxAttribute(String attrName,
                int nsInfo,
                XDMValue value,
                FlexStringBuffer fsb)
    {
        m_fsb.append(" ");
        if (nsInfo != 0) {
            String prefix = m_dhu.getAttributePrefix(nsInfo);
            attrName = prefix + attrName;
        }
        m_fsb.append(attrName + "=" + "'" + fsb.toString() + "'");
    }

    public void bxText(FlexStringBuffer fsb) {
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
        m_fsb.append(fsb.toCharArray(), 0, fsb.length());
    }

    public void bxSimpleValue(XDMSimpleValue sv) {
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
        m_fsb.append(sv.toString().toCharArray(), 0, sv.toString().length());
    }
    
    public void bxComment(FlexStringBuffer comment)
    {
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
        m_fsb.append("<!--");
        m_fsb.append(comment.toCharArray(),
                     0, comment.length());
        m_fsb.append( "-->");
    }
    
    public void bxProcessingInstruction(String target,
                                        String data)
    {
        if (m_appendClose == true) {
            m_fsb.append(">");
            m_appendClose = false;
        }
        // Produces "<?target data ?>", with a space between target and data and another before the
        // closing "?>".
        m_fsb.append( "<?");
        m_fsb.append( target);
        m_fsb.append( " ");
        m_fsb.append( data);
        m_fsb.append( " ?>");
    }

    public void setTopExpr(XQExpr expr) {
        m_exprTop = expr;
    }

    public void setFSB(FlexStringBuffer fsb) {
        m_fsb = fsb;
    }

    /**
     * The registry lets m_dhu resolve the namespace prefixes written for element and attribute
     * names.
     */
    public void setGlobalNSR(NameSpaceRegistry nsr) {
        m_dhu.setNSR(nsr);
    }

    private GenericGlobStmt m_genericGlobStmt = null;
    private BXDocWriter m_bxDocWriter = null;
    private XQExpr m_exprTop = null;
    private FlexStringBuffer m_fsb = null;
    private boolean m_bReadyToEmit = true;
    /**
     * True while a start tag has been written without its closing ">".
     */
    boolean m_appendClose = false;
    private BXDocHandlerUtil m_dhu = new BXDocHandlerUtil();
}
