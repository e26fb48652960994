/*
 * Reads an XML document from a local file and feeds it as SAX events into the registered document
 * handler, acting as a query function with one required string argument. initialize evaluates that
 * argument, accepts either a bare path or a "key=path" form, keeps the path and obtains a SAX
 * parser. emit parses the file through emitNextDocumentNodeSet, which moves m_state to EOF and
 * clears m_bEmit as soon as a parse starts, so later calls report end reached until reset.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.GlobalTransactionImpl;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.sys.util.DirFilter;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.util.SAXToBXConverter;
import com.pelrivan.sys.xml.util.XmlUtil;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Stack;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XFileRootExpr extends XFunctionExpr implements XQExpr {

     /**
      * Data source kinds; the constructor selects XFR_SINGLEFILE.
      */
     public static final int XFR_SINGLEFILE = 100;
     public static final int XFR_DIRECTORY = 200;

     /**
      * Emit states: NEXTDOC after construction or reset, EOF once emitNextDocumentNodeSet has
      * started a parse or the source is exhausted.
      */
     private static final int NEXTDOC = 1;
     private static final int NEXTNODE = 2;
     private static final int EOF = 3;

     private XMLReader m_parser = null;
     /**
      * Cleared when a parse starts, or when stripping the path in prepare fails; while it is
      * false, emitNextDocumentNodeSet returns false until reset.
      */
     private boolean m_bEmit = true;
     private int m_state = NEXTDOC;
     private String m_rootName;
     private CollectionResolver m_cr;

     private int m_dataSourceType;
     private String m_fileSpec = null;
     private String m_filterSpec = null;
     private DirFilter m_filter = null;
     NameSpaceRegistry m_nsr = null;

     /**
      * Declares one required string argument, which initialize reads as argument 0.
      */
     public XFileRootExpr() {
          m_dataSourceType = XFR_SINGLEFILE;
          m_name = "FileRoot";
          super.addArgInfo("FileName", XmlBaseType.BT_STRING, ARG_REQUIRED);
     }

     /**
      * Restores the starting state so the same file can be parsed again on the next emit.
      */
     public void reset() {
          m_state = NEXTDOC;
          m_bEmit = true;
     }

     public void registerDefaultDocHandler(BXDocHandler theDocHandler) {
          this.m_docHandler = theDocHandler;
     }

     /**
      * Returns ENDREACHED at EOF, or when a next-value call finds no document, and 0 otherwise.
      * Any scope other than next-value keeps calling emitNextDocumentNodeSet until it returns
      * false, then marks EOF.
      */
     public int emit(byte scope, int emitType) throws XDBException {

          int rc = 0;

          if (DEBUG) {
               verifyEmit(scope, emitType, null);
               preTraceEmit("XFileRootExpr", scope, emitType, null);
          }

          if (m_state == EOF) {
               rc = XQRC_ENDREACHED;
               if (DEBUG) {
                    postTraceEmit("XFileRootExpr", rc);
               }
               return rc;       // end of emit
          }

          if (scope == SCP_NEXT_VALUE) {
               if (!emitNextDocumentNodeSet()) {
                    m_state = EOF;
                    rc = XQRC_ENDREACHED;
                    if (DEBUG) {
                         postTraceEmit("XFileRootExpr", rc);
                    }
                    return rc;
               }
          } else {
               // emit for each document in collection
               while (emitNextDocumentNodeSet());
               // eof
               m_state = EOF;
          }

          if (DEBUG) {
               postTraceEmit("XFileRootExpr", rc);
          }
          return rc;
     }

     /**
      * If the string has no '=', "Path=" is prepended so prepare can strip a key in every case;
      * for example, "data/a.xml" becomes "Path=data/a.xml", which prepare turns back into
      * "data/a.xml". Failures are reported through FailUtil.assertFailure.
      */
     public void initialize() throws XDBException {
         // bind parameters
         StringValue fileName = null;
         super.initializeArgs();

         try {
               fileName = (StringValue) ((XQExpr) m_vecArgExprs.elementAt(0)).
                    getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
               String path = fileName.toString();
               int ix = path.indexOf("=");
               if (ix == -1) {
                    // no 'Path=' prefix given
                    StringBuffer path2 = new StringBuffer();
                    path2.append("Path=").append(path);
                    fileName = new StringValue(path2.toString());
               }
         }
         catch (Exception e) {
              FailUtil.assertFailure(e.getMessage());
         }
         String s = fileName.toString();

         try {
               this.prepare(s);
         }
         catch (Exception e) {
              FailUtil.assertFailure("XFileRootExpr:  Initialize Error: " + e.getMessage());
         }
     }

     public void setNSR(NameSpaceRegistry nsr) {
          m_nsr = nsr;
     }

     public void setCR(CollectionResolver cr) {
          m_cr = cr;
     }

     /**
      * Drops everything up to and including the first '=' only when that '=' is past position 0:
      * "Path=x.xml" gives "x.xml", while "=x.xml" is kept whole. A SAX parser is then obtained for
      * emitNextDocumentNodeSet.
      */
     private void prepare(String spec) throws Exception {
          GlobalTransactionImpl gt = (GlobalTransactionImpl) ServerSystemManager.getGlobalTransaction(null);

          try {
               // strip the "key=" prefix from the spec
               m_fileSpec = spec;
               int i = m_fileSpec.indexOf("=");
               if (i > 0) {
                    m_fileSpec = m_fileSpec.substring(i + 1, m_fileSpec.length());
               }
          }
          catch (Exception e) {
              FailUtil.assertFailure("XFileRootExpr:  failed to obtain DataSource: " + e.getMessage());
               m_bEmit = false;
          }
          try {
               m_parser = XmlUtil.getSAXParser();
          }
          catch (Exception e) {
               FailUtil.assertFailure("XFileRootExpr:  failed to obtain SAX Parser: " + e.getMessage());
          }
     }

     /**
      * Without a document handler, no parse happens and the result is true. With one, a single
      * parse of m_fileSpec sends SAX events into a converter that writes to the handler, tagged
      * with the file name as both collection name and document id.
      */
     public boolean emitNextDocumentNodeSet() {
          String fileName;

          if (m_bEmit == false)
               return false;

          if (m_docHandler != null) {
               FileReader fr = null;
               try {
                    File fileSpec = new File(m_fileSpec);
                    // State changes before parsing, so a failed parse still leaves EOF and m_bEmit
                    // false, and no second parse happens until reset.
                    m_state = EOF;
                    m_bEmit = false;

                    // only one document in a collection for now
                    if (fileSpec == null) {
                         m_bEmit = false;
                         throw new EndReachedException("No more documents.");
                    }
                    fr = new FileReader(fileSpec);
                    InputSource is = new InputSource(fr);
                    is.setSystemId("");
                    SAXToBXConverter sctobx = new SAXToBXConverter(m_docHandler);
                    sctobx.setNSR(m_nsr);

                    fileName = new String(fileSpec.getName());
                    sctobx.setDocTypeId((byte) 2);
                    sctobx.setCollectionName(fileName);
                    sctobx.setDocumentId(fileName);

                    FlexStringBuffer docUri = new FlexStringBuffer("XFileRootExpr: REVISIT - what is source of docURI?");
                    sctobx.setDocumentURI(docUri);
                    XmlUtil.setPreferences(m_parser, sctobx, sctobx, sctobx);

                    m_parser.parse(is);

                    return true;
               }
               catch (SAXParseException saxe) {
                    // Parse and other failures surface as unchecked RuntimeExceptions; the finally
                    // block still closes the reader.
                    throw new RuntimeException("XFileRootExpr SAXParse error: " + saxe.getMessage());
               }
               catch (EndReachedException e) {
                    return false;
               }
               catch (Exception e) {
                    throw new RuntimeException("XFileRootExpr error: " + e.getMessage());
               }
               finally {
                    if (fr != null) {
                         try {
                              fr.close();
                         }
                         catch (IOException ioe) {
                         }
                    }
               }
          }
          return true;
     }

     /**
      * Same scheme as the other getValue methods: all-values is rejected, reuse is ignored, output
      * goes into m_xdm, and the item at m_nvFlag is returned before m_nvFlag is set to 2.
      */
     public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {

          XDMValue value = null;

          if (scope == SCP_ALLVALUES) {
               FailUtil.assertFailure();
          }
          reuse = null;
          if (m_xdm == null)
               m_xdm = new XDMValueImpl();
          int rc = XExprUtil.emitIntoXDM(this, scope, m_xdm);

          if (rc != XQRC_OK)
               return null;

          // read the value, then restore the value flag
          value = m_xdm.getValue(m_nvFlag, 0);
          m_nvFlag = 2;
          return value;
     }

     /**
      * If the visitor stops on this expression, the method returns true with this expression still
      * on the stack. Otherwise the arguments are visited, the stack is popped, and their result is
      * returned.
      */
     public boolean accept(XQExprVisitor v, Stack exprStack, Object arg) {
          // if this is first, then register stack
          if (exprStack != null)
               exprStack.push(this);

          if (v.visitExpr(this, exprStack, arg)) {
               return true; // terminate
          }

          // visit args...
          boolean bAccepted = acceptArgs(v, exprStack, arg);

          if (exprStack != null)
               exprStack.pop();

          return bAccepted;
     }

     /**
      * Sets the path directly, without stripping a "key=" prefix; a later initialize replaces it.
      */
     public void setXMLDocument(String fileSpec) {
          m_fileSpec = fileSpec;
     }
}
