package com.pelrivan.xqsys.xqep;

import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.SAXToBXConverter;
import com.pelrivan.sys.xml.util.XmlUtil;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.StringReader;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Parses a list of XML strings in order into the registered doc handler. Scope 1 parses one string
 * per emit call and any other scope parses all remaining ones. The cursor m_iCur stays shared with
 * getValue.
 */
public class XStrXMLExpr extends XExpr implements XQExpr
{
    // read-xml("<t/>", "<p/>", "<e/>")
    //   this == QNRoot
    //   m_vecXMLStrings == vector< string > { "<t/>", "<p/>", "<e/>" }
    //   m_iCur == index of current string
    public XStrXMLExpr()
    {
        super();

        m_vecXMLStrings = new Vector();

        try
        {
            // The parser is created once and reused for every string. If creation fails, the
            // failure is reported and m_parser stays null.
            m_parser = XmlUtil.getSAXParser();

        }
        catch (Exception e)
        {
            FailUtil.assertFailure(e.getMessage());
        }

    }

    public void addString(String xml)
    {
        m_vecXMLStrings.addElement(xml);
    }

    public int emit(byte scope, int emitType)
    {
        int rc = 0;

        if (DEBUG)
        {
            verifyEmit(scope, emitType, null);
            preTraceEmit("XStrXMLExpr", scope, emitType, null);
        }

        // Cleared after the last string is parsed, so later calls return 1 without parsing until
        // reset() runs.
        if (!m_bEmit)
        {
            if (DEBUG)
            {
                postTraceEmit("XExprListExpr", 1);
            }

            return XQRC_ENDREACHED;
        }

        // Mode 1 parses exactly one string and returns 1 once the cursor is past the end.
        if (scope == SCP_NEXT_VALUE)
        {
            try
            {
                emitNextNode();

            }
            catch (EndReachedException e)
            {
                if (DEBUG)
                {
                    postTraceEmit("XExprListExpr", 1);
                }
                return XQRC_ENDREACHED;
            }
        }
        else
        {
            try
            {
                // The loop ends only through EndReachedException, so rc stays 0 on this path.
                while (true)
                {
                    emitNextNode();
                }
            }
            catch (EndReachedException eof)
            {
            }
        }

        if (DEBUG)
        {
            postTraceEmit("XStrtXMLExpr", rc);
        }

        return rc;
    }

    public void initialize()
    {
        // Nothing to do.
    }

    /**
     * Parses the next XML string and sends its events to the doc handler.
     */
    private void emitNextNode() throws EndReachedException
    {
        if (m_iCur >= m_vecXMLStrings.size())
        {
            throw new EndReachedException();
        }

        // Without a doc handler the string is consumed but not parsed. m_bEmit is not cleared on
        // this path.
        if (m_docHandler == null)
        {
            m_iCur++;
        }
        else
        {
            try
            {
                String xml = (String) m_vecXMLStrings.elementAt(m_iCur);

                // The cursor moves before parsing, so a string that fails to parse is not retried
                // on the next call.
                m_iCur++;

                StringReader reader = new StringReader(xml);
                InputSource is = new InputSource(reader);

                is.setSystemId("");

                // Each string gets a fresh converter around the same handler, so each string is
                // parsed as its own document.
                SAXToBXConverter saxToBXXDocHandler = new SAXToBXConverter(m_docHandler, true);
                    
                XmlUtil.setPreferences(m_parser, saxToBXXDocHandler, saxToBXXDocHandler, saxToBXXDocHandler);
                m_parser.parse(is);

                // With three strings, m_iCur reaches 3 after the third parse. The flag then drops,
                // and the next emit returns 1 at the flag check.
                if (m_iCur >= m_vecXMLStrings.size())
                {
                    m_bEmit = false; // This flag is returned to the initial caller
                    // of the emit routine.
                }
            }
            catch (org.xml.sax.SAXParseException spe)
            {
                spe.printStackTrace();
                FailUtil.assertFailure("help: " + spe.getMessage());
            }
            catch (Exception e)
            {
                FailUtil.assertFailure(e.getMessage());
            }
        }
    }

    //***************************************************
    // Additional method(s)  for XExpr :
    /////////////////////
    public void reset()
    {
        // Rewinds to the first string and re-enables emitting.
        m_iCur = 0;
        m_bEmit = true;
    }

    public void registerDefaultDocHandler(BXDocHandler bxDocHandler)
    {
        super.registerDocHandler(bxDocHandler);
    }

    public BXDocHandler getDocHandler()
    {
        FailUtil.internalAssert(
            false,
            "Not allowed - QNRoot is never a target");
        return null;
    }

    // ////////////////
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse)
    {
        if (!m_bEmit)
            return null;

        if (typeId != XmlBaseType.BT_STRING)
            FailUtil.assertFailure();

        StringValue sValue = new StringValue((String) m_vecXMLStrings.elementAt(m_iCur++));

        if (m_iCur >= m_vecXMLStrings.size())
        {
            m_bEmit = false;
        }

        return sValue;
    }

    /////////////////////

    public boolean accept(XQExprVisitor v, Stack ancestors, Object context)
    {
        return false;
    }

    //***************************************************
    private XMLReader m_parser = null;
    private boolean m_bEmit = true;
    private Vector m_vecXMLStrings; // Holds a set of xml strings
    private int m_iCur; // Holds current index in m_vecXMLStrings
    private XQExpr m_child; // Holds child (result) expression
    private int m_GVOS = 0; // Holds flags for globvar-order determination.
}
