/*
 * Query-plan expression that performs one data-definition operation on a GlobalTransactionImpl:
 * creating or dropping a database, root or index, or altering a root. Callers fill the names,
 * schema, path and flags through the setters and call setGlobTran; initialize then dispatches on
 * m_ddlType and runs the operation. Each operation method turns any exception into a
 * RuntimeException whose message names the operation. As a plan node it yields no data: emit
 * reports end reached while m_EOF is set, and the visitor and plan-output hooks do little beyond
 * identifying the node.
 */
package com.pelrivan.xqsys.ddl;

import com.pelrivan.goxmldb.serverapi.GlobalTransaction;
import com.pelrivan.goxmldb.serverapi.GlobalTransactionImpl;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.pathfinder.PathFinder;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class DDLExpr extends XExpr implements XQExpr, XQExprQryPlan {

    /**
     * Codes for setType; initialize maps each one to a single operation and ignores any other
     * value.
     */
    public static final int CREATE_DB = 1;
    public static final int DROP_DB = 2;
    public static final int CREATE_ROOT = 3;
    public static final int DROP_ROOT = 4;
    public static final int CREATE_INDEX = 5;
    public static final int CREATE_INDEX_FULLTEXT = 6;
    public static final int DROP_INDEX = 7;
    public static final int ALTER_ROOT = 8;
    
    private String m_DBName;
    private String m_RootName;
    private String m_IndexName;
    private String m_schema;
    private Vector m_vSteps = null;
    /**
     * Defaults to true and is read only for CREATE_INDEX.
     */
    private boolean m_bAllowDuplicateKeys = true;
    private int m_ddlType;
    /**
     * Set directly or derived by setStepVector; only the CREATE_INDEX case passes it on.
     */
    private String m_pathExpression = null;
    /**
     * Starts true, so emit returns XQRC_ENDREACHED at its first check.
     */
    private boolean m_EOF = true;
    
    /**
     * Set by setGlobTran and used by every operation method, so it must be set before initialize.
     */
    private GlobalTransactionImpl m_gt;
    
    public void reset() {};

    /**
     * Set the type of this DDL expression
     * 
     * @param nType
     */
    public void setType(int nType) {
        m_ddlType = nType;
    }

    /**
     * Set the allow duplicate keys flag
     * 
     * @param bAllowDuplicateKeys
     */
    public void setAllowDuplicates(boolean bAllowDuplicateKeys) {
        m_bAllowDuplicateKeys = bAllowDuplicateKeys;
    }
    
    /**
     * Sets the database name DDL apply to
     * 
     * @param sDBName
     */
    public void setDBName(String sDBName) {
        m_DBName = sDBName;
    }
    
    /**
     * Sets the root name DDL apply to
     * 
     * @param sRootName
     */
    public void setRootName(String sRootName) {
        m_RootName = sRootName;
    }
    
    /**
     * Sets the index name DDL apply to
     * 
     * @param sIndexName
     */
    public void setIndexName(String sIndexName) {
        m_IndexName = sIndexName;
    }
    
    
    /**
     * Sets the schema name for a root
     * 
     * @param sSchema
     */
    public void setSchema(String sSchema) {
        m_schema = sSchema;
    }
    
    public void registerDefaultDocHandler(BXDocHandler dh)
    {
        m_docHandler = dh;
    }
    
    /**
     * Sets the path expression DDL apply to
     * 
     * @param sPathExpression
     */
    public void setPathExpression(String sPathExpression) {
        m_pathExpression= sPathExpression; 
    }
    
    /**
     * Sets a vector of steps ( can be attribute or element names.)
     * This method is a helper method to call setPathExpression()
     * with the path expression string.
     * 
     * @param v
     */
    public void setStepVector(Vector v) {
        // Builds "/"-separated steps with "@" before attribute names: an element step "a" followed
        // by an attribute step "b" gives "/a/@b". An empty vector gives "".
        m_vSteps = v;
        
        StringBuffer filterkey = new StringBuffer();
        
        for (int i=0; i<m_vSteps.size(); i++) {
            filterkey.append("/");
            if (PathFinder.isAttribute(m_vSteps, i)){
                filterkey.append("@");
            }
            filterkey.append(PathFinder.getQName(m_vSteps, i));
        }
        String sPathExpression = filterkey.toString();
        
        setPathExpression(sPathExpression);
    }
    
    /**
     * @see com.pelrivan.xqsys.xqep.XExpr#emit(byte, int)
     */
    public int emit(byte scope, int emitType) {
        int nReturn = 0;
        
        if (DEBUG) {
            verifyEmit(scope, emitType, null);
            preTraceEmit("DDEExpr", scope, emitType, null);
        }
        
        // Returns before the post-trace call, so with debug on only the pre-trace is logged for
        // this node.
        if (m_EOF) {
            return XQRC_ENDREACHED;
        }
        
        if (DEBUG) {
            postTraceEmit("DDEExpr", nReturn);
        }
        
        return nReturn;
    }
        
        
    /**
     * @see com.pelrivan.xqsys.xqep.XQExpr#initialize()
     */
    public void initialize() {
        
        // CREATE_DB and DROP_DB need only the database name. Root operations also need the root
        // name, and CREATE_ROOT and ALTER_ROOT need the schema. Index operations need the index,
        // database and root names, and CREATE_INDEX also needs the path and the duplicates flag.
        switch (m_ddlType) {
        case CREATE_DB:
            createDatabase(m_DBName);
            break;
        case DROP_DB:
            dropDatabase(m_DBName);
            break;
        case CREATE_ROOT:
            createRoot(m_DBName, m_RootName, m_schema);
            break;
        case DROP_ROOT:
            dropRoot(m_DBName, m_RootName);
            break;
            
        case ALTER_ROOT:
            alterRoot(m_DBName, m_RootName, m_schema);
            break;
            
        case CREATE_INDEX:
            createIndex(m_IndexName, m_DBName, m_RootName, m_pathExpression, m_bAllowDuplicateKeys);
            break;
            
        case CREATE_INDEX_FULLTEXT:
            createIndexFullText(m_IndexName, m_DBName, m_RootName);
            break;
            
        case DROP_INDEX:
            dropIndex(m_IndexName, m_DBName, m_RootName);
            break;
            
        default:
            break;
        }
    }

    /**
     * Sets the Global Transaction object
     * @param gt
     */
    public void setGlobTran(GlobalTransaction gt)
    {
        // The cast throws ClassCastException if gt is not a GlobalTransactionImpl.
        m_gt = (GlobalTransactionImpl)gt; 
    }
    
    /**
     * @see com.pelrivan.xqsys.xqep.XQExprQryPlan#getValue()
     */
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) {
        // Asking for all values at once is treated as an assertion failure.
        if (scope == SCP_ALLVALUES) {
            FailUtil.assertFailure();
        }

        XDMValue xdm = null;
     
        if (m_xdm == null) {
            m_xdm = new XDMValueImpl();
        }
        
        return xdm;
    }

    /**
     * @see com.pelrivan.xqsys.xqep.XQExprQryPlan#saveToFile(java.io.BufferedWriter, int)
     */
    public void saveToFile(BufferedWriter writer, int indent)
    throws IOException {

        // The plan line identifies the node only by database name, followed by the shared base
        // fields.
        QryPlanUtil.writeExpr(writer, "DDEExpr", m_DBName, indent);
        writeBase(writer, indent);
    }

    /**
     * @see com.pelrivan.xqsys.xqep.XQExprQryPlan#accept(com.pelrivan.xqsys.xqep.XQExprVisitor, java.util.Stack, java.lang.Object)
     */
    public boolean accept(XQExprVisitor visitor, Stack path, Object arg) {

        boolean rc = false;
        // Pushes itself when a path stack is given and returns false without calling the visitor.
        if (path != null) {
            path.push(this);
        }
        
        return rc;
    }

    /* 
     * Call GlobalTransaction.createDatabase()
     */
    public void createDatabase(String dbName) {
	    try {
	        // Any exception becomes a RuntimeException with the message "Create Database Error: "
	        // plus the cause's message; the other operation methods follow the same pattern with
	        // their own prefix.
	        m_gt.createDatabase(dbName, false);
        } catch(Exception e) {
    		throw new RuntimeException( "Create Database Error: " + e.getMessage());
        }
    }

    /* 
     * Call GlobalTransaction.dropDatabase()
     */
    public void dropDatabase(String dbName) {

    	try {
	    	m_gt.dropDatabase(dbName);
    	} catch (Exception e) {
    		throw new RuntimeException( "Drop Database Error: " + e.getMessage());
    	}
    }

    /* 
     * Call GlobalTransaction.createRoot()
     */
    public void createRoot(String dbName, String rootName, String schema) {
	    try {
	    	m_gt.createRoot(dbName, rootName, schema);
	    } catch(Exception e) {
	    	throw new RuntimeException( "Create Root Error: " + e.getMessage());
	    }
    }

    /* 
     * Call GlobalTransaction.alterRoot()
     */
    public void alterRoot(String dbName, String rootName, String schema) {
	    try {
	    	m_gt.alterRoot(dbName, rootName, schema);
	    } catch(Exception e) {
	    	throw new RuntimeException( "Alter Root Error: " + e.getMessage());
	    }

    }

    /* 
     * Call GlobalTransaction.dropRoot()
     */
    public void dropRoot(String dbName, String rootName) {
    	try {
    		m_gt.dropRoot(dbName, rootName);
    	} catch (Exception e) {
    		throw new RuntimeException( "Drop Root Error: " + e.getMessage());
    	}
    }

    /* 
     * Call GlobalTransaction.createIndex()
     */
    public void createIndex(String indexName, String dbName, String rootName, String pathExpression, boolean bAllowDuplicateKeys)  {
        try {
	        // pathExpression is null unless setPathExpression or setStepVector ran first.
	        m_gt.createIndex(indexName, dbName, rootName, pathExpression, bAllowDuplicateKeys);
        } catch (Exception e) {
    		throw new RuntimeException( "Create Index Error: " + e.getMessage());
        }
    }

    /**
     * Call GlobalTransaction.createIndexFullText()
     * 
     * @param indexName
     * @param dbName
     * @param rootName
     */
    public void createIndexFullText(String indexName, String dbName, String rootName) {
        try {
	        // A full-text index takes no path and no duplicates flag, only the three names.
	        m_gt.createIndexFullText(indexName, dbName, rootName);
        } catch (Exception e) {
    		throw new RuntimeException( "Create Index Full-Text Error: " + e.getMessage());
        }
    }

    /* 
     * Call GlobalTransaction.dropIndex()
     */
    public void dropIndex(String indexName, String dbName, String rootName) {
    	try {
    		m_gt.dropIndex(indexName, dbName, rootName);
    	} catch (Exception e) {
    		throw new RuntimeException( "Drop Index Error: " + e.getMessage());
    	}
    }

}
