package com.pelrivan.xqsys.xqep;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.util.Stack;

/**
 * Defines a FLWR expression variable.
 */
public class XQVar
{
  String m_name;
  /**
   * Created once per variable and reused. clear empties it, and it is also the target doc handler,
   * so content emitted to the variable lands in it.
   */
  XDMValueImpl m_xdm;
  Stack m_vecExprs;
  boolean  m_fParam=false;
  FlexStringBuffer m_fsb = new FlexStringBuffer();
  
  public XQVar( String name )
  {
    m_name = name;
    m_xdm = new XDMValueImpl();
  }
  
  public XDMValue getXDM()
  {
    return( m_xdm );
  }
  
  public void clear()
  {
    m_xdm.clear();
  }
  
  /**
   * Note that this is a parameter.
   */
  public void setParam()
  {
    m_fParam=true;
  }
  
  /** Is this a parameter? */
  public boolean isParam()
  {
    return( m_fParam );
  }
  
  public BXDocHandler getTargetDocHandler()
  { return( m_xdm ); }
  
  public String getName()
  {
    return( m_name );
  }
  
  /**
   * A variable tracks the expr stack of
   * the thing that created it.
   */
  public void setExprStack( Stack strkExprs )
  { m_vecExprs = strkExprs; }
  
  public Stack getExprStack()
  { return( m_vecExprs ); }
  
  public void getGlobalDocID( FlexStringBuffer docName )
  {
    m_xdm.getGlobalDocId( docName );
  }
  
}
