/*
 * Carries out a user permission change on a stored resource as a side effect of initialize(), and
 * yields no query values. The setters gather the operation type, auth info, user, resource type
 * and ID, permission settings and recursion flag. initialize() then hands them to the user manager
 * according to the type. So every setter, including setSrvUserMgr, must be called before
 * initialize(). emit() reports end of input and getValue() yields null. accept() lets a visitor
 * walk this node and then its source expression.
 */
package com.pelrivan.xqsys.xqep.dml;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;
import com.pelrivan.goxmldb.serverapi.SrvUserMgr;
import com.pelrivan.goxmldb.serverapi.SrvUserMgrImpl;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class PermissionExpr extends XExpr implements XQExpr, XQExprQryPlan {
    //------------------------------
    // input types
    //------------------------------
    public static final int SET_PERMISSIONS = 1;
    /**
     * initialize() acts only on these two codes. Any other m_Type, including the default 0 when
     * setType is never called, makes initialize() do nothing.
     */
    public static final int CLEAR_PERMISSIONS = 2;

    //------------------------------
    // Sources of input:
    //------------------------------
    private int m_Type;
    private SrvUserMgrImpl m_svrUserMgr;
    private ServerAuthInfo m_srvAuthInfo;
    private Vector m_vpermsetting;
    private String m_username;
    private byte m_restypeid;
    private String m_resourceID;
    /**
     * Read only by the clear operation; setPermissions ignores it.
     */
    private boolean m_isrecursive = false;

    //------------------------------
    // state vars
    //------------------------------
    private boolean m_EOF = true;
    
    //----------------------------
    // Src Expression
    //----------------------------
    XQExpr      m_expSrc;

    //------------------------------------------------------
    // set type
    //------------------------------------------------------
    public void setType(int type) {
       m_Type = type;
    }

    public void setSrvUserMgr(SrvUserMgr svrUserMgr) {
        // The cast means a SrvUserMgr of any other class throws ClassCastException here, at setup
        // time rather than at execution.
        m_svrUserMgr = (SrvUserMgrImpl)svrUserMgr;
    }
    
    public void setServerAuthInfo(ServerAuthInfo srvAuthInfo) {
        m_srvAuthInfo = srvAuthInfo;
    }
    
    public void setPermSetting(Vector vpermsetting) {
        this.m_vpermsetting = vpermsetting;
    }
    
    public void setUserName(String username) {
        m_username = username;
    }
    
      public void setResTypeid(byte restypeid) {
          m_restypeid = restypeid;
      }
      
      public void setResourceID(String resourceid) {
          m_resourceID = resourceid;
      }
      
      public void setRecursive(String recursive) {
          if (recursive != null) {
              // Matching ignores case and surrounding whitespace, so " Recursive " becomes
              // "RECURSIVE" and sets true. Any other text, or null, gives false.
              this.m_isrecursive = (recursive.toUpperCase().trim()).equals("RECURSIVE");
          } else {
              this.m_isrecursive = false;
          }
      }
    //------------------------------------------------------
    // register a doc handler 
    //------------------------------------------------------
    public void registerDefaultDocHandler(BXDocHandler doc) {
        // The handler is only stored and is not forwarded to m_expSrc.
        m_docHandler = doc;
    }
    
    /**
     * m_EOF starts true and nothing here clears it, so every call returns XQRC_ENDREACHED. The
     * permission work has already run in initialize().
     */
    public int emit(byte scope, int emitType) throws XDBException {
        if (m_EOF)
            return XQRC_ENDREACHED;

        return XQRC_OK;
    }
    
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
        return null;
    }

    //------------------------------------------------------
    // initialize: performs the permission operation
    //------------------------------------------------------
    public void initialize()  throws XDBException {
        // The two helpers take their arguments in different orders: setPermissions puts resource
        // type before user, and clearPermission puts user first. Keep this in mind when editing
        // these calls.
        switch (m_Type) {
            case SET_PERMISSIONS:
                setPermissions(m_srvAuthInfo, m_restypeid, m_resourceID, m_username, m_vpermsetting);
                break;
            case CLEAR_PERMISSIONS:
                clearPermission(m_srvAuthInfo, m_username, m_restypeid, m_resourceID, m_isrecursive);
                break;
        }
    }

    public void clearPermission(ServerAuthInfo srvAuthInfo, String user, byte restype, String resource, boolean isrecursive) throws XDBException {
         // The call goes through m_svrUserMgr, so it throws NullPointerException if setSrvUserMgr
         // was never called. XDBException from the manager propagates to initialize()'s caller.
         m_svrUserMgr.clearPermission(srvAuthInfo, user, restype, resource, isrecursive);
    }
 
    public void setPermissions(ServerAuthInfo srvAuthInfo, byte restype, String resource, String user, Vector vpermsetting) throws XDBException {
        m_svrUserMgr.setPermissions(srvAuthInfo, restype, resource, user, vpermsetting);
   }
    //------------------------------------------------------
    // saveToFile
    //------------------------------------------------------
    public void saveToFile(BufferedWriter out, int plevel)  throws IOException {
        // Only the username is written to the plan; the resource and permission settings do not
        // appear.
        QryPlanUtil.writeExpr(out, "PermissionExpr", "username: " + m_username, plevel);

        // write our class
        writeBase(out, plevel);      
    }
    
    //------------------------------------------------------
    // accept
    //------------------------------------------------------
    public boolean accept(XQExprVisitor xqv, Stack stack, Object aux) {
        if (stack != null) {
            stack.push(this);
        }

        // Returning true leaves this node on the stack. An exception from the visitor is
        // swallowed, and the method then pops the node and returns false as if the walk finished
        // normally.
        try {
            //------------------------------------------------
            // let visitor peek at this BE element
            //------------------------------------------------
            if (xqv.visitExpr(this, stack, aux)) {  // true if we should stop!
                return true;
            }
    
            //------------------------------------------------
            // visit our 'source expression'
            //------------------------------------------------
            if (m_expSrc != null)
                if (m_expSrc.accept(xqv, stack, aux))
                    return true;
    
        } catch (Exception e) {}

        if (stack != null) {
            stack.pop();
        }
        return false;
    }

}
