/*
 * Holds one prepared XQuery statement. prepareStatement parses the query under a lock shared by
 * all instances, then builds the executable expression tree with a new CodeBuilder bound to the
 * collection resolver and the namespace registry. When plan display is on, it also appends the
 * plan to an HTML file and saves the index and filter-state plans. Callers then set parameters by
 * name with setParam and call initialize, which streams each parameter's XML into the
 * CodeBuilder's parameter handlers before initializing the top expression. setGlobalNSR should
 * come before prepareStatement, because the CodeBuilder takes the registry when it is made.
 */
package com.pelrivan.xqsys;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.qryplan.QryPlanDisplay;
import com.pelrivan.goxmldb.qryplan.QryPlanNode;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.FlexStringToBXEvents;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.xqsys.codebuilder.CodeBuilder;
import com.pelrivan.xqsys.fe.filtereng.Dispatcher;
import com.pelrivan.xqsys.fe.filtereng.StateQryPlan;
import com.pelrivan.xqsys.optimizer.BMTreeQryPlan;
import com.pelrivan.xqsys.parser.ParseException;
import com.pelrivan.xqsys.parser.Parser;
import com.pelrivan.xqsys.parser.XQNode;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.XIndexedRootExpr;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

/**
    This class provides a handle to a prepared XQuery Statement
    which can be executed.  

    The caller instantiates an XQEP class, then calls the prepareStatement
    method.
 */

public class XQEP  {


    XQExpr m_topExpr;

    /**
     * Static, so one lock object serializes parsing across every XQEP in the process.
     */
    static Object cm_synchObject = new Object();

    private Parser       m_parser   = null;

    //  Stuff needed for logging the query plan out.
    BufferedWriter        m_bw;
    /**
     * Copied from XQEngine's static flag when the object is made; XQEngine.prepareStatement
     * refreshes that flag before it constructs the XQEP.
     */
    private boolean       m_fDisplayQryPlan = XQEngine.m_fDisplayQryPlan;

    /**
     * Fixed at construction, so every plan header this instance writes shows the same time.
     */
    Date                      m_dt = new Date();

    CodeBuilder m_cb = null;


     /**
      Binds the parameters and initializes the top expression.

            @throws com.pelrivan.goxmldb.XDBException
    */
    public void initialize() throws XDBException
    {
        // Parameters are bound before the top expression is initialized. initParams uses m_cb
        // whenever parameters exist, so prepareStatement must already have run.
        initParams();
        if (m_topExpr!=null)
            m_topExpr.initialize();
    }


    /**
     * Parameters in the order they were first set; names are matched without regard to case.
     */
    Vector m_vecParams;
    NameSpaceRegistry m_nsr ;
    FlexStringToBXEvents m_fsbe ;
    public void setGlobalNSR(NameSpaceRegistry nsr)
    {
        m_nsr = nsr;
        // If parameters have already been streamed, the existing event source also picks up the
        // new registry.
        if (m_fsbe != null) 
        {
             m_fsbe.setNSR(m_nsr);
        }
    }

    public XQExpr getTopExpr()
    {
        return m_topExpr;
    }

    Object getSynchObject()
    {
        return cm_synchObject ;
    }
    private XQNode parse(String qry) throws CompileException
	{
	XQNode rootNode = null;
		try
		{	
		        // A new Parser is made for each query; prepareStatement calls this while holding
		        // the shared lock.
		        m_parser   = new Parser(qry);
	                rootNode = m_parser.getRootNode();
		}
		catch (ParseException pe)
		{
		// Parse errors reach callers as a CompileException carrying the parser's message.
		throw new CompileException ( pe.getMessage() );
		}
		
	return rootNode;
	}

     /**
      Parses the query and builds its execution plan.

            @param collectionResolver
            @param query
            @throws com.pelrivan.sys.util.CompileException
    */
    public void prepareStatement(CollectionResolver collectionResolver, String query)
            throws CompileException{
	XQNode rootNode ;

        //  Parsing is serialized through a shared lock.
        //
        synchronized(getSynchObject())
        {
	        rootNode = parse(query);
        }
        Trace.trace("=======================================================");
        Trace.trace("Preparing " + query);

        //  A new codebuilder is created for every statement.
        //
        m_cb = null;
        // The CodeBuilder receives the registry now, so a later setGlobalNSR call does not reach
        // it.
        m_cb = new CodeBuilder(m_nsr);

        m_cb.reset();

        m_cb.setCollectionResolver(collectionResolver);

	m_topExpr = m_cb.buildXQEP(rootNode);

        if (m_fDisplayQryPlan)
        {
            try 
            {
                //  The query plan is appended to the plan file.
                //
                if (m_bw == null) 
                {
                    // The HTML file header is written only when the plan file did not exist
                    // before, so plans appended later share one header.
                    boolean hdrDone = true;
                    File planFile = new File("GoXMLDb_QryPlan.html");
                    if (!planFile.exists())
                        hdrDone = false;

                    // Opened in append mode; the file name is relative to the working directory.
                    m_bw = new BufferedWriter(new FileWriter("GoXMLDb_QryPlan.html", true));
                    if (!hdrDone) {
                        QryPlanUtil.writeFileHeader(m_bw);
                    }
                }

		QryPlanUtil.writeHeader(m_bw, 
                        "GoXMLDb Query Plan " + m_dt.toString(), query);
		((XQExprQryPlan) m_topExpr) .saveToFile(m_bw, 0);
		QryPlanUtil.termPlan(m_bw);
                // Closed and set to null on success, so the finally block has nothing left to
                // close.
                m_bw.close();
                m_bw = null;
            }
            catch(IOException e)
            {
                System.out.println("Unable to write query plan !" );
            }
            finally
            {
                // A writer is still open here only when writing failed. It is closed quietly and
                // dropped so that the next call reopens the file.
                if (m_bw != null)
                {
                    try
                    {
                        m_bw.close();
                    }
                    catch(IOException e)
                    {
                    }
                    m_bw = null;
                }
            }
            //  The index and filter-state plans go to the plan file the viewer reads.
            //
            m_topExpr.accept(new XQExprVisitor() {
                // For each expression, an indexed root with a BME tree gets a BMTree plan, and a
                // path expression whose target handler is a Dispatcher gets a filter-state plan;
                // all other expressions are skipped.
                public boolean visitExpr(XQExpr expr, Stack stPath, Object ctx)
                {
                    QryPlanNode qpn = null;
                    if (expr instanceof XIndexedRootExpr && ((XIndexedRootExpr) expr).getBMETree() != null)
                        qpn = new BMTreeQryPlan().buildQryPlan(((XIndexedRootExpr) expr).getBMETree());
                    else if (expr instanceof XPathExpr && ((XPathExpr) expr).getTargetDocHandler() instanceof Dispatcher)
                        qpn = new StateQryPlan().buildQryPlan(((Dispatcher) ((XPathExpr) expr).getTargetDocHandler()).getRoot());
                    if (qpn != null)
                        QryPlanDisplay.savePlan(query, qpn);
                    return false;
                }
            }, new Stack(), null);
        }
    }
    
    public void setParam(String name, FlexStringBuffer xml)
    {
        int i;
        boolean found = false;
        if (m_vecParams ==null)
        {
            m_vecParams = new Vector() ;
        }
        // Scans the whole list rather than stopping at the first match, so every entry whose name
        // matches without regard to case gets the new XML.
        for(i=0; i<m_vecParams.size(); i++)
        {
            ParamInfo pi = (ParamInfo)m_vecParams.elementAt(i);
            if (pi.m_name.compareToIgnoreCase(name)==0)
            {
                found = true;
                pi.m_fsbXML = xml;
            }
        }
        // Only a name not yet present is appended; for example, setting 'Doc' and then 'doc'
        // updates a single entry.
        if (!found)
        {
           ParamInfo pi = new ParamInfo(name, xml);
           m_vecParams.addElement(pi);
        }
    }

    private class ParamInfo 
    {
        public String m_name;
        public FlexStringBuffer m_fsbXML;
        ParamInfo(String name, FlexStringBuffer fsb)
        {
            m_name = name;
            m_fsbXML = fsb;
        }
    }
    public void initParams()
    {
        if (m_vecParams == null)
                return;
        // One event source is made on first use and reused for all parameters and for later
        // initialize calls.
        if (m_fsbe == null)
        {
            m_fsbe = new FlexStringToBXEvents();
            m_fsbe.setNSR(m_nsr);
        }
        for (int i=0; i<m_vecParams.size(); i++)
        {
            ParamInfo pi = (ParamInfo)m_vecParams.elementAt(i);
            BXDocHandler dh ;
            try 
            {
                // Clears what the parameter held from an earlier run, then fetches its handler. A
                // failure in either call becomes a RuntimeException that carries the cause's
                // message.
                m_cb.clearParam(pi.m_name);
                dh = m_cb.getParamDocHandler(pi.m_name);
            }
            catch(Exception e)
            {
                throw new RuntimeException("Parameter not found in XQuery Statement: " +  e.getMessage());
            }
            m_fsbe.setBuffer( pi.m_fsbXML);
            m_fsbe.registerDocHandler(dh);

            // Emits the parameter's XML as events into the handler, once both the buffer and the
            // handler are set.
            m_fsbe.emit();
        }
        

    }
}
