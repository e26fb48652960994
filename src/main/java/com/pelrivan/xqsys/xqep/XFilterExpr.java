/*
 * Keeps only those items of a source expression for which a predicate yields true. Each instance
 * owns a hidden variable whose target handler receives the source's output, and that variable's
 * XDM buffer doubles as m_xdm, so each pulled source item sits in m_xdm. For every item, the
 * predicate is reset and evaluated as a string, and a matching item is replayed from the buffer
 * into this expression's own document handler.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class XFilterExpr extends XExpr implements XQExpr, XQExprQryPlan {

     private XQExpr m_expFilter;     // FilterExpr as XQExpr
     private XQExpr m_expSrc;     // SrcExpr as XQExpr
     /**
      * Field initializers run before the constructor body, so the name uses the counter's value
      * before it is incremented: the first instance gets "$Filt1" and leaves the counter at 2.
      */
     XQVar m_var = new XQVar("$Filt" + m_varOS); // filter is not user visible
     static int m_varOS = 1;

     /**
      * Binding m_targetHandler and m_xdm to the variable makes whatever is sent to that handler
      * show up in m_xdm.
      */
     public XFilterExpr() {
          m_varOS++;
          m_targetHandler = m_var.getTargetDocHandler();
          m_xdm = (XDMValueImpl) m_var.getXDM();
     }

     public void setFilterExpr(XQExpr exp) {
          m_expFilter = exp;
     }

     /**
      * Each call builds a new XVarExpr over the same hidden variable.
      */
     public XQExpr getFilterVarExpr() {
          return (new XVarExpr(m_var));
     }

     public XQExpr getSrcExpr() {
          return m_expSrc;
     }

     /**
      * exp must not be null; the source is told to emit into the hidden variable's handler rather
      * than downstream.
      */
     public void setSrcExpr(XQExpr exp) {
          m_expSrc = exp;
          m_expSrc.registerDefaultDocHandler(m_targetHandler);
     }

     public void reset() {
          if (m_expFilter != null)
               m_expFilter.reset();
          if (m_expSrc != null)
               m_expSrc.reset();
     }

     /**
      * Each item is pulled by clearing the buffer, emitting one source item, resetting the filter
      * and reading the filter's value as a string. A non-OK source code is returned unchanged, and
      * a null filter value gives ENDREACHED. The next-value scope returns 0 after the first match,
      * while other scopes emit every match and end only through those two exits.
      */
     public int emit(byte scope, int emitType) throws XDBException {
          int rc = 0;
          XDMValue value = null;
          boolean matched;

          if (DEBUG) {
               verifyEmit(scope, emitType, null);
               preTraceEmit("XFilterExpr", scope, emitType, null);
          }

          if (scope == SCP_NEXT_VALUE) {
               do {
                    m_xdm.clear();
                    rc = m_expSrc.emit(SCP_NEXT_VALUE, ST_SAME);
                    if (rc != XQRC_OK)
                         return rc;
                    // The reset makes the predicate evaluate again against the item now in the
                    // buffer.
                    m_expFilter.reset();
                    value = m_expFilter.getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, value);
                    if (value == null) {
                         rc = XQRC_ENDREACHED;
                         return rc;
                    }
                    matched = false;
                    // An item matches only if the value's string form equals this literal exactly;
                    // any other text, including a different spacing, skips the item.
                    if (0 == value.toString().compareTo("NORMAL_TEXT_NODE : 'true'"))
                         matched = true;
               } while (matched == false);

               //emit xml data...
               if (m_docHandler != null)
                    m_xdm.emitAll(1, (byte)0, m_docHandler);
               return 0;

          } else { // emit all
               while (true) {
                    matched = false;
                    m_xdm.clear();
                    rc = m_expSrc.emit(SCP_NEXT_VALUE, ST_SAME);
                    if (rc != XQRC_OK)
                         return rc;
                    m_expFilter.reset();
                    value = m_expFilter.getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, value);
                    if (value == null) {
                         rc = XQRC_ENDREACHED;
                         return rc;
                    }
                    if (0 == value.toString().compareTo("NORMAL_TEXT_NODE : 'true'"))
                         matched = true;
                    if ((matched == true) && (m_docHandler != null))
                         m_xdm.emitAll(1, (byte) 0, m_docHandler);
               }
          }
     }

     public void initialize() throws XDBException {
          if (m_expFilter != null)
               m_expFilter.initialize();
          if (m_expSrc != null)
               m_expSrc.initialize();
     }

     public void registerDocHandler(BXDocHandler theDocHandler) {
          super.registerDocHandler(theDocHandler);
     }

     public void registerDefaultDocHandler(BXDocHandler theDocHandler) {
          registerDocHandler(theDocHandler);
     }

     /**
      * Same scheme as the other getValue methods: all-values is rejected, reuse is ignored, output
      * goes into m_xdm, and the item at m_nvFlag is returned before m_nvFlag is set to 2.
      */
     public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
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
          reuse = m_xdm.getValue(m_nvFlag, 0);
          m_nvFlag = 2;
          return reuse;
     }

     public void saveToFile(BufferedWriter bw, int level) throws IOException {
          QryPlanUtil.writeExpr(bw, "XFilterExpr", "", level);
          writeBase(bw, level);

          if (m_expFilter != null) {
               bwWrite(bw, "FilterExpr: " + m_expFilter.toString(), level, true);
               ((XQExprQryPlan) m_expFilter).saveToFile(bw, level + 1);
          }

          if (m_expSrc != null) {
               bwWrite(bw, "SrcExpr: " + m_expSrc.toString(), level, true);
               ((XQExprQryPlan) m_expSrc).saveToFile(bw, level + 1);
          }

     }

     /**
      * Returns the hidden variable itself, the same one getFilterVarExpr wraps.
      */
     public XQVar getFiltVar() {
          return m_var;
     }

     /**
      * The filter expression is visited before the source; a visitor returning true stops the walk
      * with this expression left on the stack.
      */
     public boolean accept(XQExprVisitor v, Stack exprStack, Object arg) {
          // if this is first, then register stack
          if (exprStack != null)
               exprStack.push(this);

          if (v.visitExpr(this, exprStack, arg)) {
               return true; // terminate
          }

          if (m_expFilter != null) {
               if (m_expFilter.accept(v, exprStack, arg))
                    return true;
          }

          if (m_expSrc != null) {
               if (m_expSrc.accept(v, exprStack, arg))
                    return true;
          }

          if (exprStack != null)
               exprStack.pop();
          return false;
     }

     /**
      * Hands the stack to the hidden variable.
      */
     public void setVarExprs(Stack s) {
          m_var.setExprStack(s);
     }

     /**
      * Pushes the expressions below this one first (nested path or filter stacks, a database root,
      * or a variable's optimized expressions), then this expression, so it ends up on top.
      */
     public void getExprStack(Stack vecExprs) {
          // source expression is a child
          if (m_expSrc instanceof XPathExpr)
               ((XPathExpr) m_expSrc).getExprStack(vecExprs);
          if (m_expSrc instanceof XFilterExpr)
               ((XFilterExpr) m_expSrc).getExprStack(vecExprs);
          else if (m_expSrc instanceof XDBRootExpr)
               vecExprs.push(m_expSrc);
          else if (m_expSrc instanceof XVarExpr)
               vecExprs.addAll(((XVarExpr) m_expSrc).getOptExprs());
          // push this expression onto the stack
          vecExprs.push(this);
     }

}
