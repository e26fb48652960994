/*
 * Base for function-call expressions in the query plan. A subclass declares its formal parameters
 * with addArgInfo (name, base type, required or optional flag), and the compiler then supplies
 * argument expressions one at a time through addArg. validateArgs checks the supplied arguments
 * against those declarations by position, with m_iArg counting how many have been accepted. Shared
 * helpers initialize, reset, visit and dump every argument in order, while evaluation and
 * doc-handler registration are left to subclasses.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public abstract class  XFunctionExpr extends XExpr implements XQExpr, XQExprQryPlan
{
	public static final int      ARG_REQUIRED    = 1;
	public static final int      ARG_OPTIONAL    = 2;
	protected String m_name;
	public class ArgInfo
	{
		ArgInfo ( String argName, int dataType, int argRequired )
		{
			m_argName = argName;
			m_dataType = dataType;
			m_argRequired = argRequired;
		}
			
		public String m_argName;
		public int    m_dataType;
		public int    m_argRequired;
	}
	 
	protected Vector m_vecArgExprs;
	protected Vector m_vecArgInfo;
	protected int[]  m_aArgTypeIDs;
	

	public void addArgInfo (String argName, int dataType, int argRequired)
	{
		ArgInfo argInfo = new ArgInfo (argName,dataType,argRequired);
		if (m_vecArgInfo == null)
			m_vecArgInfo = new Vector();
		m_vecArgInfo.addElement (argInfo);
	}
	
	/**
	 * Position of the next argument addArg will accept, used as the index into m_vecArgInfo that
	 * the argument is matched against.
	 */
	private int m_iArg = 0;
	
	public void addArg (XQExpr argExpr) throws CompileException
	{
		ArgInfo aii = null;
		try
		{
			// Indexing past the declared parameters, or having none declared, throws here and is
			// reported as too many arguments; a function declaring two parameters rejects its
			// third addArg call.
			aii = (ArgInfo)m_vecArgInfo.elementAt(m_iArg);
		} catch (Exception e)
		{
			throw new CompileException ("Too many arguments for function " + m_name);
		}
		
		if (m_vecArgExprs == null)
			m_vecArgExprs = new Vector();
		
		m_vecArgExprs.addElement(argExpr);
		
		m_iArg++;
	}
	public void validateArgs() throws CompileException
	{
		/*** compare type info of m_vecArgInfo and m_vecArgExprs 
		 * * needs to be implemented !!!
		 * 
		 */
		int nArgInfoCount = 0, nArgExprCount = 0;
		
		if (m_vecArgInfo != null)
			nArgInfoCount = m_vecArgInfo.size();
		
		if (m_vecArgExprs != null)
			nArgExprCount = m_vecArgExprs.size();
		
		// Only counts and the required/optional flag are compared; slots left unfilled at the end
		// must be optional.
		if (nArgExprCount > nArgInfoCount)
			throw new CompileException ("Function " + m_name + " requires arguments: " + getArgString());
		// Example: with two declared parameters and one argument supplied, only index 1 is
		// checked, and it must be ARG_OPTIONAL or the call is rejected.
		for (int nn = nArgExprCount; nn < nArgInfoCount; nn++)
		{
			if (((ArgInfo)m_vecArgInfo.elementAt(nn)).m_argRequired != ARG_OPTIONAL)
				throw new CompileException ("Function " + m_name + " requires arguments: " + getArgString());
		}
	}
	
	private String getArgString()
	{
		String sArgs = "";
		
		boolean fFirst = true;
		
		if (m_vecArgInfo == null)
			return "";
		
		for (int nn = 0; nn < m_vecArgInfo.size(); nn++)
		{
			ArgInfo aii = (ArgInfo)m_vecArgInfo.elementAt(nn);
			
			if (fFirst == false)
				sArgs += ", ";
			
			sArgs += aii.m_argName;
			sArgs += "(";
			sArgs += XmlBaseType.getTypeName(aii.m_dataType);
			sArgs += ")";
			
			fFirst = false;
		}
		
		return sArgs;
	}
	
	protected void initializeArgs()
		throws XDBException
	{
		// The argument vector is created by the first addArg call, so this and the other argument
		// helpers need at least one argument to have been added.
		for (int nn = 0; nn < m_vecArgExprs.size(); nn++)
		{
			XQExpr argExpr = (XQExpr)m_vecArgExprs.elementAt(nn);
			
			argExpr.initialize();
		}
	}
	
	protected void resetArgs()
	{
		for (int nn = 0; nn < m_vecArgExprs.size(); nn++)
		{
			XQExpr argExpr = (XQExpr)m_vecArgExprs.elementAt(nn);
			
			argExpr.reset();
		}
	}
	
	public boolean acceptArgs(XQExprVisitor visitor, Stack aStack,
			              Object aContext)
	{
		// Arguments are visited in order, and the walk stops at the first one whose accept returns
		// true, passing that true back to the caller.
		for (int nn = 0; nn < m_vecArgExprs.size(); nn++)
		{
			XQExpr argExpr = (XQExpr)m_vecArgExprs.elementAt(nn);
			
			if (argExpr.accept(visitor, aStack, aContext))
				return true;
			 
		}
		return false;
	}
	

	public abstract void      initialize() throws XDBException;
	public abstract XDMValue  getValue(byte scope, int typeId, XDMValue reuse) throws XDBException;
	public abstract int       emit(byte scope, int emitType) throws XDBException;
	public abstract void      registerDefaultDocHandler(BXDocHandler docHandler);
	/** 
	 * Write this node out to the specified writer (for debugging).
	 */
	public void saveToFile (BufferedWriter bw, int depth) throws IOException
	{
		QryPlanUtil.writeExpr(bw, "XFunctionExpr", toString(), depth);
		
		bwWrite(bw, "Name:" + m_name,  depth, true);
		
		writeBase(bw,depth);
		
		for (int nn = 0; nn < m_vecArgExprs.size(); nn++)
		{
			XQExpr argExpr = (XQExpr)m_vecArgExprs.elementAt(nn);
			
			bwWrite(bw, "Expr " + nn + ": " + argExpr.toString(), depth + 1, true);
			((XQExprQryPlan)argExpr).saveToFile (bw, depth + 1);
		}
	}
	
}
