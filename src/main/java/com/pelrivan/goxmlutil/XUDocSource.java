package com.pelrivan.goxmlutil;

import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.util.SAXToBXConverter;
import com.pelrivan.sys.xml.util.XmlUtil;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** <p>
    Source of the first path step of an <code>XUResultSet</code>: parses its
    <code>InputSource</code>s in order, one document per emit, into the
    step's dispatcher, as <code>XFileRootExpr</code> does with its file.
    </p> */
class XUDocSource
  extends XExpr
  { 
    private Vector            m_vSources;
    private int               m_iCur = 0;
    /**
     * Documents from m_iEnd on are held back: emit reports the end there, so the steps above stop
     * after the documents let through by setEnd().
     */
    private int               m_iEnd;
    private XMLReader         m_parser = XmlUtil.getSAXParser();
    private NameSpaceRegistry m_nsr;
    
    
    XUDocSource ( Vector vSources
                , NameSpaceRegistry nsr
                )
      {
        m_vSources = vSources;
        m_iEnd = vSources.size();
        m_nsr = nsr;
      } // end XUDocSource()
    
    
    /** True while a document is left to parse. */
    boolean hasNext()
      { return m_iCur < m_vSources.size();
      }
    
    
    /** Lets the next nDocs documents through, or all that are left if nDocs is negative. */
    void setEnd(int nDocs)
      { m_iEnd = nDocs < 0 ? m_vSources.size() : Math.min(m_iCur + nDocs, m_vSources.size());
      }
    
    
    /**
     * Drops the documents let through but not parsed: a positional step stops pulling once it
     * has its positions.
     */
    void skip()
      { m_iCur = Math.max(m_iCur, m_iEnd);
      }
    
    
    public void registerDefaultDocHandler(BXDocHandler docHandler)
      { m_docHandler = docHandler;
      }
    
    
    /**
     * SCP_NEXT_VALUE parses one document, any other mode all that are let through.
     */
    public int emit ( byte mode
                    , int level
                    )
      { // begin emit()
        do
          {
            if(m_iCur >= m_iEnd)
              return XQRC_ENDREACHED;
            
            SAXToBXConverter sctobx = new SAXToBXConverter(m_docHandler);
            sctobx.setNSR(m_nsr);
            XmlUtil.setPreferences(m_parser, sctobx, sctobx, sctobx);
            try
              {
                m_parser.parse((InputSource) m_vSources.elementAt(m_iCur++));
              }
            catch(Exception e)
              {
                throw new RuntimeException("XUResultSet: document " + m_iCur + ": " + e.getMessage());
              }
          }
        while(mode != SCP_NEXT_VALUE);
        
        return XQRC_OK;
      } // end emit()
    
    
    /** Documents are emitted only, never read as values. */
    public XDMValue getValue ( byte scope
                             , int idx
                             , XDMValue xdm
                             )
      { return null;
      }
    
    
    public void initialize()
      { // Nothing to do.
      }
    
    
    /** Nothing to visit below the documents. */
    public boolean accept ( XQExprVisitor visitor
                          , Stack stPath
                          , Object ctx
                          )
      { return false;
      }
    
  } // end class XUDocSource
