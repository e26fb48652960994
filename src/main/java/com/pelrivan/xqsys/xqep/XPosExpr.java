package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * Positional expression. Implements the positional expression facility
 * of XPaths: only the source values at the added positions are emitted.
 */
public class XPosExpr  
   extends XExpr 
  implements XQExpr, XQExprQryPlan
{
  /**
   * m_aiPos holds positions in the order they were added. m_iCurPos indexes the next one to match.
   * m_iCurValue is the 1-based ordinal of the next source value.
   */
  private XQExpr       m_expSrc;
  private int []       m_aiPos;
  private int m_iASize = 0;
  private int m_iAddPos;
  private int m_iTotPos = 0;
  private int m_iMaxPos = 0;
  private int m_iCurPos = 0;
  private int m_iCurValue = 1;
  
	public XPosExpr()
	{}
  
  	/**
     * Sets the source expression whose emitted values are
     * filtered by position.
     */
  	public void setSrcExpr( XQExpr expSrc )
  	{ m_expSrc = expSrc; }
  
  	/**
     * Adds the position at which a source item
     * is emitted.
     * @param iPos  The position value, e.g. position(). Indexing
     *   starts at 1.
     */
  	public void addPosition( int iPos )
  	{
    	// Grows by 5 slots one add early. For example, a 5-slot array grows to 10 once 4 positions
    	// are held.
    	if ( m_aiPos == null || m_iTotPos >= m_aiPos.length-1 )
    	{
     		int [] aiPos=m_aiPos;
      	m_iASize += 5;
     		m_aiPos = new int[m_iASize];
     		if ( aiPos != null )
       		System.arraycopy( aiPos, 0, m_aiPos, 0, aiPos.length );
    	}
   
    	// Positions must be added in ascending order. emit compares only against the current one,
    	// so a smaller position after a larger one never matches.
    	m_aiPos[m_iAddPos] = iPos;
    	m_iAddPos++;
    	m_iTotPos++;
    	if ( iPos > m_iMaxPos )
      	m_iMaxPos = iPos;
  	}
  


  	/**
     * Resets values for this expression. Careful, you may want
     * to set the source values next before emitting.
     */
  	public void reset()
  	{
		// Position counting restarts at 1. The added positions are kept.
		m_iCurPos = 0;
		m_iCurValue = 1;
		if ( m_expSrc != null )
	     m_expSrc.reset();
  	}


  	/**
     * Emits the source values at the added positions on the doc handler.
     * With SCP_NEXT_VALUE only the next matching value is emitted,
     * otherwise emitting goes on until the source ends.
     */
  	public int emit( byte scope, int emitType)
    	throws XDBException
  	{
		int iRet=0;
		boolean fInPos=true;
    	
    	if ( DEBUG )
    	{
  		  this.verifyEmit( scope, emitType, null );
  			this.preTraceEmit( "XPosExpr", scope, emitType, null );
    	}

		// Every source value is pulled exactly once. Values that are not at a position go to a
		// null handler and are dropped. Example: positions 2,4 skip value 1, emit 2, skip 3, emit
		// 4, then end.
		while( fInPos // Do while there are positions.
	    	&& iRet==0 ) // And the source has not ended.
		{
	    	if ( m_iCurPos >= m_iTotPos ) // If we read all the positions then
	      	return( XQRC_ENDREACHED ); // we cannot read any more.
	   
	    	if ( m_iCurPos >= m_iMaxPos ) // Positions are sequential!
	      	return( XQRC_ENDREACHED );
	   
	    	if ( m_iCurValue == m_aiPos[m_iCurPos] )
	    	{
				m_expSrc.registerDefaultDocHandler( m_docHandler );
				iRet = m_expSrc.emit( SCP_NEXT_VALUE, emitType );
				m_iCurPos++;
				if ( scope == SCP_NEXT_VALUE )
	      		fInPos=false;
	    	}
	    	else
	    	{
	      	m_expSrc.registerDefaultDocHandler( null );
	      	iRet = m_expSrc.emit( SCP_NEXT_VALUE, emitType );
	    	}
	    
	    	m_iCurValue++;
		}
    
    	if ( DEBUG )
  			this.postTraceEmit( "XPosExpr", iRet );
    
		return( iRet );
  }

  /**
     * Gets ready to emit values from this expression.
     */
  	public void initialize()
    throws XDBException
  	{
		m_iCurPos = 0;
	   if ( m_expSrc != null )
	     m_expSrc.initialize();
  	}


  	/**
     * Registers the given doc handler as the doc handler
     * for this object and the source objects.
     */
  public void registerDocHandler( BXDocHandler dochandler )
  {
    super.registerDocHandler( dochandler );
    if ( m_expSrc != null )
      m_expSrc.registerDefaultDocHandler( dochandler );
  }

  public void registerDefaultDocHandler( BXDocHandler docHandler )
  {
    // The source and this expression both get the same handler.
    if ( m_expSrc != null )
      m_expSrc.registerDefaultDocHandler( docHandler );
    
    this.registerDocHandler( docHandler );
  }

  /**
     * Returns the next value from the DB. SCP_ALLVALUES is
     * not supported.
     */
    public XDMValue getValue( byte scope, int typeId, XDMValue reuse )
    throws XDBException
  	{
     	// Same contract as XPathExpr.getValue: SCP_ALLVALUES asserts, m_xdm is reused across
     	// calls, and null is returned when emitting fails or ends.
     	XDMValue  value = null;
     
     	if ( scope == XQExpr.SCP_ALLVALUES )
       	FailUtil.assertFailure();
    
     	// Allocate one that we keep.
     	if ( m_xdm == null )
      	m_xdm = new XDMValueImpl();
     
     	// Emit the reference.
     	if ( XExprUtil.emitIntoXDM( this, scope, m_xdm ) != XQRC_OK )
     	  return( null );
    
     	value = m_xdm.getValue(
      	m_nvFlag,
      	0 );
    
     	m_nvFlag = SCP_CUR_VALUE;
    	return( value );
  }
  
  /**
     * Pretty prints the expression.
     * @param out  The output stream to write to.
     * @param level  Indentation depth.
     */
  public void saveToFile( BufferedWriter out, int level )
    throws IOException
  {
    QryPlanUtil.writeExpr( out, "XPosExpr", "", level );
    
    if ( m_expSrc != null )
      XExpr.bwWrite( out, "SrcExpr: " + m_expSrc.toString(), level, true );
    
    // Trace parent class too.
    super.writeBase( out, level );
    
    if ( m_expSrc != null )
      ((XQExprQryPlan)m_expSrc).saveToFile( out, level+1 );
    
  }

  /**
     * Visitor pattern in request.
     * @param visitor  The visitor class to call back into.
     * @param stPath  The path that has gotten you to this point.
     * @return TRUE to stop visiting.
     */
  public boolean accept( XQExprVisitor visitor, Stack stPath, Object ctx )
  {
    if ( stPath != null )
      stPath.push( this );
     
    if ( visitor.visitExpr( this, stPath, ctx ) )
      return( true );
     
    if ( m_expSrc != null )
    {
      if ( m_expSrc.accept( visitor, stPath, ctx ) )
      return( true );
    }
     
    if ( stPath != null )
      stPath.pop();
     
    return( false );
  }


	
}
