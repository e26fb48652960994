package com.pelrivan.goxmlutil;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.XSCollector;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.xml.util.BXDHTee;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.util.XmlUtil;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.xqsys.codebuilder.CodeBuilder;
import com.pelrivan.xqsys.parser.ParseException;
import com.pelrivan.xqsys.parser.Parser;
import com.pelrivan.xqsys.parser.ParserTreeConstants;
import com.pelrivan.xqsys.parser.ParserUtil;
import com.pelrivan.xqsys.parser.XQNode;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XQExpr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** <p>
    Result of an <code>XUSession</code> query: the path's steps, built one
    <code>XPathExpr</code> each as <code>CodeBuilder</code> builds them, run
    over the documents of an <code>XUDocSource</code>. Result events go
    through a <code>BXDHTee</code> to the registered handlers and to an
    <code>XDocBinder</code>, whose bindings are filled anew by every emit.
    </p> */
class XUResultSetImpl
  implements XUResultSet
  {
    private NameSpaceRegistry m_nsr       = new NameSpaceRegistry();
    private XUDocSource       m_src;
    private XQExpr            m_expr;
    private Vector            m_vHandlers = new Vector();
    private BXDHTee           m_tee       = new BXDHTee();
    private XDocBinder        m_binder    = new XDocBinder();
    /** One Bind per defBind(), in pathId order. */
    private Vector            m_vBinds    = new Vector();
    
    
    /** The flags, default, values and target of one defBind(). */
    private static class Bind
      {
        int    m_nFlags;
        String m_sDflt;
        Vector m_vValues = new Vector();
        Object m_target;
      } // end class Bind
    
    
    /**
     * vSources holds InputSources, or file names as Strings; files are opened here, so a missing
     * one fails the query.
     */
    XUResultSetImpl ( Vector vSources
                    , String xupath
                    )
                  throws IOException
                       , CompileException
      { // begin XUResultSetImpl()
        Vector vInputs = new Vector();
        // Readers opened here for file names; closed here unless the query reads them.
        Vector vReaders = new Vector();
        boolean fQueried = false;
        // A prefix in the path resolves through the namespaces the documents declare.
        boolean fPrefixed = xupath.indexOf(':') >= 0;
        try
          {
            for(int i = 0, iMax = vSources.size(); i < iMax; i++)
              {
                Object o = vSources.elementAt(i);
                InputSource is = o instanceof String ? new InputSource(new FileReader((String) o)) : (InputSource) o;
                if(o instanceof String)
                  vReaders.addElement(is.getCharacterStream());
                vInputs.addElement(fPrefixed ? declareNamespaces(is) : is);
              }
            m_src = new XUDocSource(vInputs, m_nsr);
            m_expr = compile(xupath, m_src);
            
            m_vHandlers.addElement(m_binder.getInputDocHandler());
            m_tee.setTeeTargets(m_vHandlers);
            m_expr.registerDefaultDocHandler(m_tee);
            try
              {
                m_expr.initialize();
              }
            catch(XDBException e)
              {
                throw new CompileException(e.getMessage());
              }
            fQueried = !fPrefixed;
          }
        finally
          {
            if(!fQueried)
              closeReaders(vReaders);
          }
      } // end XUResultSetImpl()
    
    
    private static void closeReaders ( Vector vReaders
                                     )
      { // begin closeReaders()
        for(int i = 0, iMax = vReaders.size(); i < iMax; i++)
          {
            try
              {
                ((FileReader) vReaders.elementAt(i)).close();
              }
            catch(IOException e)
              {
              }
          }
      } // end closeReaders()
    
    
    /**
     * Reads the source once to register the namespaces it declares, and returns a copy of it to
     * query. A source that fails to parse is reported when it is queried.
     */
    private InputSource declareNamespaces ( InputSource is
                                          )
                                        throws IOException
      { // begin declareNamespaces()
        InputSource copy = new InputSource(is.getSystemId());
        InputSource scan = new InputSource(is.getSystemId());
        if(is.getCharacterStream() != null)
          {
            StringWriter sw = new StringWriter();
            char[] ac = new char[4096];
            for(int n; (n = is.getCharacterStream().read(ac)) > 0; )
              sw.write(ac, 0, n);
            copy.setCharacterStream(new StringReader(sw.toString()));
            scan.setCharacterStream(new StringReader(sw.toString()));
          }
        else if(is.getByteStream() != null)
          {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] ab = new byte[4096];
            for(int n; (n = is.getByteStream().read(ab)) > 0; )
              bos.write(ab, 0, n);
            copy.setByteStream(new ByteArrayInputStream(bos.toByteArray()));
            scan.setByteStream(new ByteArrayInputStream(bos.toByteArray()));
            copy.setEncoding(is.getEncoding());
            scan.setEncoding(is.getEncoding());
          }
        XMLReader parser = XmlUtil.getSAXParser();
        parser.setContentHandler(new DefaultHandler()
          {
            public void startPrefixMapping(String prefix, String uri)
              { m_nsr.addNS(uri, prefix);
              }
          });
        try
          {
            parser.parse(scan);
          }
        catch(SAXException e)
          { // Reported when the copy is queried.
          }
        return copy;
      } // end declareNamespaces()
    
    
    /**
     * Steps are separated by "/" or "//" (descendants); a step is a name, prefix:name or "*",
     * "@" and such a name, text(), string() or data(), and may carry predicates in brackets.
     */
    private XQExpr compile ( String xupath
                           , XQExpr src
                           )
                         throws CompileException
      { // begin compile()
        XQExpr  expr  = src;
        int     iMax  = xupath.length();
        // A leading "/" or "//" starts at the documents, as between steps.
        boolean fDesc = xupath.startsWith("//");
        int     i     = fDesc ? 2 : xupath.startsWith("/") ? 1 : 0;
        while(true)
          {
            // The step ends at the next "/" outside brackets and quotes.
            int  j = i;
            int  nDepth = 0;
            char cQuote = 0;
            for(; j < iMax && (xupath.charAt(j) != '/' || nDepth > 0 || cQuote != 0); j++)
              {
                char c = xupath.charAt(j);
                if(cQuote != 0)
                  cQuote = c == cQuote ? 0 : cQuote;
                else if(c == '"' || c == '\'')
                  cQuote = c;
                else if(c == '[')
                  nDepth++;
                else if(c == ']')
                  nDepth--;
              }
            expr = buildStep(xupath, xupath.substring(i, j).trim(), expr, fDesc);
            if(j >= iMax)
              return expr;
            fDesc = xupath.startsWith("//", j);
            i = j + (fDesc ? 2 : 1);
          }
      } // end compile()
    
    
    private XQExpr buildStep ( String xupath
                             , String sStep
                             , XQExpr src
                             , boolean fDesc
                             )
                           throws CompileException
      { // begin buildStep()
        int     iPred   = sStep.indexOf('[');
        String  sName   = iPred < 0 ? sStep : sStep.substring(0, iPred).trim();
        int     opType  = sName.equals("text()") ? 1 : sName.equals("string()") ? 2
                        : sName.equals("data()") ? 3 : 0;
        boolean fAttrib = sName.startsWith("@");
        String  sPrefix = null;
        int     nsrid   = 0;
        if(fAttrib)
          sName = sName.substring(1);
        if(sName.indexOf(':') >= 0)
          {
            sPrefix = QName.getPrefix(sName);
            sName = QName.getBaseName(sName);
            // As in PathFinder.addStep: id 0 means the prefix is unknown.
            nsrid = m_nsr.getIDFromPrefix(sPrefix);
            if(nsrid == 0)
              throw new CompileException("Invalid Namespace Prefix " + sPrefix);
          }
        if(opType == 0 && !sName.equals("*") && (sName.length() == 0 || !XmlUtil.isValidStepName(sName)))
          throw new CompileException("Invalid path: [" + xupath + "].");
        
        // Each kind of step is built as CodeBuilder builds it.
        XPathExpr xpath;
        if(opType != 0)
          {
            xpath = new XPathExpr(null, sName, 0);
            xpath.buildStepOpChild(fDesc, opType);
            xpath.setSrcExpr(src);
          }
        else if(fAttrib)
          {
            xpath = new XPathExpr(sPrefix, sName, nsrid);
            xpath.buildAttribChild(fDesc, sPrefix, nsrid, sName);
            xpath.setSrcExpr(src);
          }
        else
          {
            xpath = new XPathExpr(sPrefix, sName, nsrid);
            xpath.setSrcExpr(src);
            if(fDesc)
              xpath.buildSimpleDesc();
            else
              xpath.buildSimpleChild();
          }
        if(iPred < 0)
          return xpath;
        
        // Predicates: the parser reads them on a wildcard step, and CodeBuilder builds them over
        // this step, which it takes ready built from a node with id 1001.
        try
          {
            XQNode preds = ParserUtil.getNodeOfType(
                              new Parser("*" + sStep.substring(iPred)).getRootNode(), ParserTreeConstants.JJTSTEPQUALIFIERS);
            if(preds == null)
              throw new CompileException("Invalid path: [" + xupath + "].");
            XQNode built = new XQNode(1001);
            built.setData(xpath);
            XQNode step = new XQNode(ParserTreeConstants.JJTOTHERSTEPEXPR);
            step.jjtAddChild(built, 0);
            step.jjtAddChild(preds, 1);
            return new CodeBuilder(m_nsr).buildExpression(step, src, fDesc);
          }
        catch(ParseException e)
          {
            throw new CompileException(e.getMessage());
          }
      } // end buildStep()
    
    
    public void defBind ( String path
                        , int flags
                        , String dfltValue
                        )
                      throws CompileException
      { // begin defBind()
        Bind b = new Bind();
        int  id;
        try
          {
            id = m_binder.defBind(path);
            m_binder.rebindById(id, b.m_vValues);
          }
        catch(RuntimeException e)
          {
            // PathBind takes only paths that end in data().
            throw new CompileException(e.getMessage());
          }
        catch(NotFoundException e)
          {
            throw new CompileException(e.getMessage());
          }
        b.m_nFlags = flags;
        b.m_sDflt = dfltValue;
        m_vBinds.addElement(b);
      } // end defBind()
    
    
    public void bindSB ( String path
                       , StringBuffer rv
                       )
                     throws CompileException
      { // begin bindSB()
        defBind(path, DEFAULT_FLAGS, null);
        rebindX(m_vBinds.size() - 1, rv);
      } // end bindSB()
    
    
    /**
     * pathId counts the defBind() calls from 0; the target is a Vector, which gets the values, or a
     * StringBuffer, which gets their text.
     */
    public void rebindX ( int pathId
                        , Object target
                        )
      { ((Bind) m_vBinds.elementAt(pathId)).m_target = target;
      }
    
    
    /**
     * With NM_FULL a binding is named by its whole path, otherwise by the step before data(), as
     * "b" or "@x".
     */
    public void rebindNM ( String bindName
                         , Object target
                         )
                       throws NotFoundException
      { // begin rebindNM()
        for(int i = 0, iMax = m_vBinds.size(); i < iMax; i++)
          {
            String sPath = m_binder.getNameById(i);
            if((((Bind) m_vBinds.elementAt(i)).m_nFlags & NM_FULL) == 0)
              {
                sPath = sPath.substring(0, sPath.toLowerCase().lastIndexOf("data()") - 1);
                sPath = sPath.substring(sPath.lastIndexOf('/') + 1);
              }
            if(sPath.equals(bindName))
              {
                rebindX(i, target);
                return;
              }
          }
        throw new NotFoundException("rebindNM:  " + bindName + " not found.");
      } // end rebindNM()
    
    
    public void sbGetNextNode ( StringBuffer target
                              , boolean bTrim
                              )
                            throws EndReachedException
      { // begin sbGetNextNode()
        XSCollector xsc = new XSCollector();
        m_vHandlers.addElement(xsc);
        try
          {
            emitNextNode();
          }
        finally
          {
            m_vHandlers.removeElement(xsc);
          }
        append(target, xsc, bTrim);
      } // end sbGetNextNode()
    
    
    public void sbGetNextDocumentNodeSet ( StringBuffer target
                                         , boolean bTrim
                                         )
                                       throws EndReachedException
      { // begin sbGetNextDocumentNodeSet()
        XSCollector xsc = new XSCollector();
        m_vHandlers.addElement(xsc);
        try
          {
            emitNextDocumentNodeSet();
          }
        finally
          {
            m_vHandlers.removeElement(xsc);
          }
        append(target, xsc, bTrim);
      } // end sbGetNextDocumentNodeSet()
    
    
    public void sbGetAllNodeSet ( StringBuffer target
                                , boolean bTrim
                                )
      { sbGetAllNodeSet(target, bTrim, false);
      }
    
    
    /**
     * With bThrowEndOnFail, a query without any result node throws a RuntimeException whose cause
     * is an EndReachedException.
     */
    public void sbGetAllNodeSet ( StringBuffer target
                                , boolean bTrim
                                , boolean bThrowEndOnFail
                                )
      { // begin sbGetAllNodeSet()
        XSCollector xsc = new XSCollector();
        m_vHandlers.addElement(xsc);
        boolean bFound;
        try
          {
            bFound = emit(XQExpr.SCP_ALLVALUES, -1);
          }
        finally
          {
            m_vHandlers.removeElement(xsc);
          }
        if(!bFound && bThrowEndOnFail)
          throw new RuntimeException(new EndReachedException("No result nodes."));
        append(target, xsc, bTrim);
      } // end sbGetAllNodeSet()
    
    
    private void append ( StringBuffer target
                        , XSCollector xsc
                        , boolean bTrim
                        )
      { target.append(bTrim ? xsc.toString().trim() : xsc.toString());
      }
    
    
    public void registerDocHandler(BXDocHandler target)
      { m_vHandlers.addElement(target);
      }
    
    
    public void emitNextNode()
                      throws EndReachedException
      { // begin emitNextNode()
        if(!emit(XQExpr.SCP_NEXT_VALUE, -1))
          throw new EndReachedException();
      } // end emitNextNode()
    
    
    /**
     * A document without result nodes gives an empty set; the end is reached after the last
     * document.
     */
    public void emitNextDocumentNodeSet()
                                 throws EndReachedException
      { // begin emitNextDocumentNodeSet()
        if(!m_src.hasNext())
          throw new EndReachedException();
        emit(XQExpr.SCP_ALLVALUES, 1);
        m_src.skip();
      } // end emitNextDocumentNodeSet()
    
    
    public void emitAll()
      { emit(XQExpr.SCP_ALLVALUES, -1);
      }
    
    
    /**
     * Emits over the next nDocs documents (all if negative) and fills the bindings from the events
     * emitted; returns false if nothing was emitted.
     */
    private boolean emit ( byte mode
                         , int nDocs
                         )
      { // begin emit()
        int rc;
        m_binder.eventsBegin();
        m_src.setEnd(nDocs);
        try
          {
            rc = m_expr.emit(mode, 1);
          }
        catch(XDBException e)
          {
            throw new RuntimeException(e.getMessage());
          }
        m_binder.eventsEnd();
        
        for(int i = 0, iMax = m_vBinds.size(); i < iMax; i++)
          {
            Bind   b  = (Bind) m_vBinds.elementAt(i);
            Vector vs = b.m_vValues;
            if(vs.isEmpty() && b.m_sDflt != null)
              vs.addElement(new StringValue(b.m_sDflt));
            // IC_VECTOR keeps every value, otherwise the first one only.
            if((b.m_nFlags & IC_VECTOR) == 0 && vs.size() > 1)
              vs.setSize(1);
            if(b.m_target instanceof Vector)
              {
                ((Vector) b.m_target).removeAllElements();
                ((Vector) b.m_target).addAll(vs);
              }
            else if(b.m_target instanceof StringBuffer)
              {
                ((StringBuffer) b.m_target).setLength(0);
                for(int k = 0; k < vs.size(); k++)
                  ((StringBuffer) b.m_target).append(vs.elementAt(k).toString());
              }
          }
        return rc == XQExpr.XQRC_OK;
      } // end emit()
    
  } // end class XUResultSetImpl
