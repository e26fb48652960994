/*
 * Evaluates a for/let/where/return expression by turning its clauses into a chain of plan nodes.
 * In and let clauses are recorded in the order they are added, and each clause's source expression
 * is wired to its variable's target document handler; the where and return expressions are set
 * separately. initialize must run after all clauses are added: it initializes every
 * sub-expression, then builds a chain of For/Let nodes in clause order, followed by an optional
 * Where node and a final Return node. emit drives that chain from its head node, and getValue
 * collects the output into a reusable XDM value.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class XFLWRExpr extends XExpr implements XQExpr, XQExprQryPlan {
     /**
      * Clause records (AsmtType) in insertion order; this stays null until the first in or let
      * clause is added, and the methods that loop over it need at least one clause.
      */
     private Vector m_vecInstructions;
     private XQExpr m_expWhere;
     private XQExpr m_expReturn;
     /**
      * Head of the node chain built by buildXQEPTree; it is null until initialize runs, so reset
      * and emit depend on initialize having been called first.
      */
     XQEPNode m_XQTree;

     /**
      * The expression's default doc handler becomes the variable's target handler, so whatever the
      * expression emits is captured as the variable's value.
      */
     public void addLetClause(XQExpr exp, XQVar var) {
          AsmtType at = new AsmtType(AsmtType.TYPE_LET, exp, var);
          if (m_vecInstructions == null)
               m_vecInstructions = new Vector();
          m_vecInstructions.addElement(at);
          exp.registerDefaultDocHandler(var.getTargetDocHandler());
     }

     /**
      * Works like addLetClause, but the TYPE_IN mark makes buildXQEPTree wrap the expression in a
      * ForXQNode instead of a LetXQNode.
      */
     public void addInClause(XQExpr exp, XQVar var) {
          AsmtType at = new AsmtType(AsmtType.TYPE_IN, exp, var);

          if (m_vecInstructions == null)
               m_vecInstructions = new Vector();

          m_vecInstructions.addElement(at);
          exp.registerDefaultDocHandler(var.getTargetDocHandler());
     }

     /**
      * Index i counts in and let clauses together in insertion order; for example, with two
      * clauses, i=2 returns null, as does any index when no clause exists.
      */
     public XQExpr getInLetExpr(int i) {
          if (m_vecInstructions == null)
               return null;
          if (i >= m_vecInstructions.size())
               return null;
          return ((AsmtType) m_vecInstructions.elementAt(i)).m_expr;
     }

     /**
      * Only the expression of clause i is replaced; unlike the add methods, this does not register
      * the variable's target handler on exp.
      */
     public void setInLetExpr(XQExpr exp, int i) {
          ((AsmtType) m_vecInstructions.elementAt(i)).m_expr = exp;
     }

     public void setWhereExpr(XQExpr exp) {
          m_expWhere = exp;
     }

     public XQExpr getWhereExpr() {
          return m_expWhere;
     }

     /**
      * Resets every clause, the where and the return expression, then the head node, which must
      * already exist.
      */
     public void reset() {
          int i;
          for (i = 0; i < m_vecInstructions.size(); i++) {
               ((AsmtType) m_vecInstructions.elementAt(i)).m_expr.reset();
          }
          if (m_expWhere != null)
               m_expWhere.reset();
          if (m_expReturn != null)
               m_expReturn.reset();
          m_XQTree.reset();
     }

     /**
      * Result: ENDREACHED if the head node's first emitNode call reports nothing; otherwise 0. The
      * next-value scope takes one step per call, and any other scope steps until the chain is
      * exhausted.
      */
     public int emit(byte scope, int emitType) throws XDBException {
          int rc = 0, code = 0;
          boolean bEmit = true;

          if (DEBUG) {
               verifyEmit(scope, emitType, null);
               preTraceEmit("XFLWRExpr", scope, emitType, null);
          }

          if (scope == SCP_NEXT_VALUE) {
               if (!m_XQTree.emitNode()) {
                    rc = XQRC_ENDREACHED;
                    if (DEBUG) {
                         postTraceEmit("XExprListExpr", rc);
                    }
                    return rc;
               }
          } else {
               bEmit = m_XQTree.emitNode();
               if (!bEmit) {
                    rc = XQRC_ENDREACHED;
                    if (DEBUG) {
                         postTraceEmit("XExprListExpr", rc);
                    }
                    return rc;
               }
               // Once the first step succeeds, stepping repeats until emitNode returns false, so
               // one call emits every tuple.
               while (bEmit)
                    bEmit = m_XQTree.emitNode();
          }

          if (DEBUG)
               postTraceEmit("XFLWRExpr", code);
          return code;

     }

     /**
      * Sub-expressions are initialized before the tree is built, so the plan nodes wrap
      * expressions that are already initialized.
      */
     public void initialize() throws XDBException {
          int i;
          for (i = 0; i < m_vecInstructions.size(); i++) {
               ((AsmtType) m_vecInstructions.elementAt(i)).m_expr.initialize();
          }
          if (m_expWhere != null)
               m_expWhere.initialize();
          if (m_expReturn != null)
               m_expReturn.initialize();
          buildXQEPTree();
     }

     /**
      * For example, "for $a in X let $b := Y where W return R" yields For($a) -> Let($b) ->
      * Where(W) -> Ret(R), with m_XQTree pointing at For. Element 0 is read directly, so at least
      * one clause is required.
      */
     public void buildXQEPTree() {

          XQEPNode firstNode = null, tailNode = null, nodeCurr = null;
          int i;
          AsmtType at;
          XQVar var;
          XQExpr exp;

          // build the For and Let xqnodes
          for (i = 0; i < m_vecInstructions.size(); i++) {
               at = (AsmtType) m_vecInstructions.elementAt(i);
               var = at.m_var;
               exp = at.m_expr;
               if (at.m_type == AsmtType.TYPE_IN)
                    at.m_xqn = new ForXQNode(exp, var);
               else
                    at.m_xqn = new LetXQNode(exp, var);
          }

          // chain them in clause order
          for (i = 0; i < m_vecInstructions.size(); i++) {
               at = (AsmtType) m_vecInstructions.elementAt(i);
               // The first node has no parent; each later node becomes the child of the one before
               // it, which leaves nodeCurr at the last clause node.
               if (i > 0)
                    nodeCurr.setChild(at.m_xqn);
               nodeCurr = at.m_xqn;
          }

          firstNode = ((AsmtType) m_vecInstructions.elementAt(0)).m_xqn;
          tailNode = firstNode;

          // A Where node sits between the last clause and Return only if a where expression was
          // set; otherwise Return hangs directly off the last clause.
          if (m_expWhere != null) {
               tailNode = new WhereXQNode(m_expWhere);
               nodeCurr.setChild(tailNode);
               nodeCurr = tailNode;
          }

          tailNode = new RetXQNode(m_expReturn);
          nodeCurr.setChild(tailNode);

          m_XQTree = firstNode;
     }

     public void setReturnExpr(XQExpr exp) {
          m_expReturn = exp;
     }

     public XQExpr getReturnExpr() {
          return m_expReturn;
     }

     /**
      * Also passes the handler to the return expression as its default, so returned items reach
      * the same handler that receives this expression's output.
      */
     public void registerDocHandler(BXDocHandler theDocHandler) {
          super.registerDocHandler(theDocHandler);
          if (m_expReturn != null) {
               m_expReturn.registerDefaultDocHandler(theDocHandler);
          }
     }

     /**
      * The return expression gets the handler here and again through the overridden
      * registerDocHandler.
      */
     public void registerDefaultDocHandler(BXDocHandler theDocHandler) {
          /*
           * set the return handler, then register the handler
           * on this expression as well
           */
          if (m_expReturn != null) {
               m_expReturn.registerDefaultDocHandler(theDocHandler);
          }
          registerDocHandler(theDocHandler);
     }

     /**
      * SCP_ALLVALUES is rejected, and the reuse argument is ignored. Output is emitted into m_xdm
      * and the item selected by m_nvFlag is read, then m_nvFlag is set to 2 for later calls,
      * whatever it held before.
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
      * Writes the plan header and base, then each clause labelled In or Let with its index, then
      * Where and Return, with each child one level deeper. Every sub-expression is cast to
      * XQExprQryPlan.
      */
     public void saveToFile(BufferedWriter bw, int level) throws IOException {
          QryPlanUtil.writeExpr(bw, "XFLWRExpr", "", level);
          writeBase(bw, level);
          int i;
          for (i = 0; i < m_vecInstructions.size(); i++) {
               AsmtType at = (AsmtType) m_vecInstructions.elementAt(i);
               if (at.m_type == AsmtType.TYPE_IN) {
                    bwWrite(bw, "InExpr " + i + ": ", level, true);
                    ((XQExprQryPlan) at.m_expr).saveToFile(bw, level + 1);
               }
               else {
                    bwWrite(bw, "LetExpr " + i + ": ", level, true);
                    ((XQExprQryPlan) at.m_expr).saveToFile(bw, level + 1);
               }
          }
          if (m_expWhere != null) {
               bwWrite(bw, "WhereExpr: ", level, true);
               ((XQExprQryPlan) m_expWhere).saveToFile(bw, level + 1);
          }

          if (m_expReturn != null) {
               bwWrite(bw, "ReturnExpr: ", level, true);
               ((XQExprQryPlan) m_expReturn).saveToFile(bw, level + 1);
          }

     }

     /**
      * Visits this expression first, then the clauses in order, then where and return. A visitor
      * returning true stops the walk and leaves this expression on the stack; it is popped only
      * after a full walk.
      */
     public boolean accept(XQExprVisitor v, Stack exprStack, Object arg) {
          int i;
          // if this is first, then register stack
          if (exprStack != null)
               exprStack.push(this);

          if (v.visitExpr(this, exprStack, arg)) {
               return true; // terminate
          }

          for (i = 0; i < m_vecInstructions.size(); i++) {
               if (((AsmtType) m_vecInstructions.elementAt(i)).m_expr.accept(v, exprStack, arg)) {
                    return true;
               }
          }
          if (m_expWhere != null) {
               if (m_expWhere.accept(v, exprStack, arg))
                    return true;
          }
          if (m_expReturn != null) {
               if (m_expReturn.accept(v, exprStack, arg))
                    return true;
          }

          if (exprStack != null)
               exprStack.pop();
          return false;
     }

     // inner class
     private class AsmtType {
          static final int TYPE_LET = 1;
          static final int TYPE_IN = 2;

          int m_type;
          XQExpr m_expr;
          XQVar m_var;

          AsmtType(int nType, XQExpr expr, XQVar var) {
               m_type = nType;
               m_expr = expr;
               m_var = var;
          }

          XQEPNode m_xqn = null;

     }

}
