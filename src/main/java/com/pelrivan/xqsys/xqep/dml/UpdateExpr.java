package com.pelrivan.xqsys.xqep.dml;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.pathfinder.PathFinder;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XExprUtil;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * Streaming filter: each event goes through the PathFinder first, then on to the registered doc
 * handler unless it lies in the matched update location. New content is spliced into the same
 * outgoing stream.
 */
public class UpdateExpr extends XExpr implements XQExpr, XQExprQryPlan, BXDocHandler
{
	//----------------------------------------------------------------
	// Update Expr Flavors
	//----------------------------------------------------------------
	private static final int UEF_INIT = 0; 
	public static 	final int UEF_BASIC = 10;
	public static 	final int UEF_TEXT = 20;
	public static 	final int UEF_COMMENT = 30;
	public static 	final int UEF_PROCINST = 40;
	public static 	final int UEF_NODES	= 50;		// remove nodes on the fly. Feed back what path finder finds...

	//----------------------------------------------------------------
	// debug flags - debugging
	//----------------------------------------------------------------
	private static boolean DEBUG = false;			
	private static boolean DEBUG_EMIT = false;	// set true to trace the ins and outs of this expression.
	private static boolean DEBUG_TRACE = false;	// set true to verify and trace all emits of this expression.

	//----------------------------------------------------------------
	// data members
	//----------------------------------------------------------------
    private String m_loc = null;	//---------------- "/books/inventory"
    private Vector m_vSteps = null;	//---------------- [books][inventory]

    private PathFinder m_pf = new PathFinder();  //------- The PathFinder drives the update process. When SE's are
							//------- received it parses them against the update location expression
							//------- and notifies our callback methods. 

    private StringBuffer m_sb = new StringBuffer(); //---- buffer is used when debugging. Queries the pathfinder
							//------- and then outputs its state to the console.

    private int m_flavor = 0; 		//------------------- takes on the values denoted at the top of the file. Record 
							//------- what type of node is to be integrated into the document stream.
	
    XQExpr m_expSrc;			//------------------ Node or a set of Nodes to iterate through, Then replace the
							//------- content of the specified location with.

    XQExpr m_expContent = null;  	//------------------ New Content to put into place. In real estate terms, this
							//------- is an insert/update deal. If an element node already exists
							//------- at the update location, then it is replaced.

	private boolean m_fEOF = false;	//------------------ "End of File"

							//------- The remaining 3 data elements drive the update process
							//-------  -- they are predicates that condition the communication
							//-------     between the PathFinder and this expression. 
	private boolean m_bIgnoreAll = false;//------------- set to true once the location of the update is determined.

	private boolean m_bNoContentYet = false;//----------- used to unseal the content into the document stream.

 	private NameSpaceRegistry m_nsr;

	/**
	 * The flavor decides what a match replaces. BASIC replaces the whole element or attribute,
	 * NODES keeps the target's tags but replaces its children, and TEXT, COMMENT and PROCINST drop
	 * that node kind inside the target.
	 */
	public UpdateExpr( int pFlavor )
	{
		this();
		m_flavor = pFlavor;
	}

	public 	UpdateExpr()
	{
		super();
	}
	
	public void setNSR( NameSpaceRegistry pNsr )
	{
		m_nsr = pNsr;
		m_pf.setNSR( pNsr );
	}
	
	public void setType( int pFlavor )
	{
		m_flavor = pFlavor;
	}
	
	public void setTargetPath( String s )
	{
		m_loc = s;
		// The string is kept only so saveToFile can print it; matching uses the parsed step
		// vector.
		Vector v = m_pf.makeStepVector( m_loc );
		setStepVector( v );
	}
	
	public void setStepVector( Vector pvSteps )
	{
		m_vSteps = pvSteps;
		m_pf.setStepVector( m_vSteps );
	}
	
	public StringBuffer getStringBuffer()
	{
		return m_sb;
	}
	
	public void setSrcExpr(  XQExpr pSrc )
	{
		m_expSrc = pSrc;
	}
	
	public void setNewExpr( XQExpr pExp )
	{
		m_expContent = pExp;
	}
	
	public void reset()
	{
		if ( m_expSrc != null ) m_expSrc.reset();
		if ( m_expContent != null ) m_expContent.reset();
		m_fEOF = false;
	}

	public int emit( byte pScope, int pEmitType ) throws XDBException
	{
		int nResult = 0;
		if ( DEBUG_TRACE )
		{
			verifyEmit( pScope, pEmitType, null );
			preTraceEmit( "UpdateExpr", pScope, pEmitType, null );
		}
		if (m_fEOF)
		{
		 	if (DEBUG_TRACE) postTraceEmit( "UpdateExpr", 1 );
		 	return XQRC_ENDREACHED;
		}
		// we don't emit content immediately. It is queued for lazy evaluation.
		//  -- see the PathFinder callback methods for more!
		nResult = m_expSrc.emit(SCP_ALLVALUES, ST_SAME);
		// Sticky until reset(), so later calls return 1 without touching the source again.
		if (nResult != XQRC_OK) m_fEOF = true;
	 	if (DEBUG_TRACE) postTraceEmit( "UpdateExpr", nResult );
		return nResult;
	}
	
	public void initialize() throws XDBException 
	{
		if ( m_expSrc != null ) m_expSrc.initialize();
		if ( m_expContent != null ) m_expContent.initialize();
	}
	
	public void registerDefaultDocHandler( BXDocHandler pxmlh )
	{
		// Content events go straight to the downstream handler and skip this filter, so injected
		// nodes are never matched against the location.
		super.registerDocHandler( pxmlh );
		if ( m_expContent != null )
			m_expContent.registerDefaultDocHandler( pxmlh );
	}

	public XDMValue getValue(byte pScope, int pTypeId, XDMValue pReuse)
		throws XDBException
	{
		// Mode 3 is only valid through emit, never through getValue.
		if (pScope == SCP_ALLVALUES) FailUtil.assertFailure();
		if (m_fEOF)
		{
			return null;
		}
		XDMValue xmlVal = null;

		if (m_xdm == null)
			m_xdm = new XDMValueImpl();
		if (XExprUtil.emitIntoXDM(this, pScope, m_xdm) != XQRC_OK)
		{
			return null;
		}
		xmlVal = m_xdm.getValue(m_nvFlag, 0);
		// Only the first read after creation uses the initial m_nvFlag; every later read uses 2.
		m_nvFlag = 2;
		return xmlVal;
	}
	
	public void saveToFile( BufferedWriter bwOut, int pnTabLevel )  
		throws IOException
	{
		QryPlanUtil.writeExpr( bwOut, "UpdateExpr", "", pnTabLevel );
		writeBase( bwOut, pnTabLevel );

		if ( m_expSrc != null )
		{
	 		bwWrite( bwOut, "SourceExpr: " + m_expSrc.toString(), pnTabLevel, true );	
			((XQExprQryPlan) m_expSrc).saveToFile( bwOut, pnTabLevel+1 );
		}
		//------------ print out the location path from the step vector
		if ( m_loc == null )
		{
			int iStep;
	 		bwWrite( bwOut, "UpdateLocation: ", pnTabLevel, false );
			// Reached when only setStepVector was called; m_vSteps must then be non-null.
			for ( iStep = 0; iStep < m_vSteps.size(); iStep++ )
			{
	 			bwWrite( bwOut, "/" + PathFinder.getQName( m_vSteps, iStep), pnTabLevel, false );
			}
	 		bwWrite( bwOut, "", pnTabLevel, true );
		}
		else
	 		bwWrite( bwOut, "UpdateLocation: " + m_loc, pnTabLevel, true );

		if ( m_expContent != null )
		{
	 		bwWrite( bwOut, "UpdtContentExpr: " + m_expContent.toString(), pnTabLevel, true );	
			((XQExprQryPlan) m_expContent).saveToFile( bwOut, pnTabLevel+1 );
		}
	}

	public boolean accept( XQExprVisitor pv, Stack pstkPath, Object pvParam )
	{
		// The path stays pushed when a visit returns true, so the caller sees the route to the
		// hit; it is popped only on a full miss.
		if ( pstkPath != null )
		{
			pstkPath.push( this );
		}

		try
		{
			if ( pv.visitExpr( this, pstkPath, pvParam ) ) return true;
		
			if ( m_expSrc != null )
			{
				if ( m_expSrc.accept( pv, pstkPath, pvParam ) ) return true;
			}

			if ( m_expContent != null )
			{
				if ( m_expContent.accept( pv, pstkPath, pvParam ) ) return true;
			}
		}
		catch ( Exception e ) {;}

		if ( pstkPath != null )
			pstkPath.pop();
		return false;
	}


	//==============================================================================================
	// bx methods
	//  -- The location path is parsed against the document stream. 
	//  -- The Pathfinder notifies us of activity in the XML stream by invoking bx methods.
	//==============================================================================================

	public void bxStartDocument(DocumentInfo documentInfo)
	{
		m_pf.bxStartDocument( documentInfo );

		if ( DEBUG_EMIT ) m_sb.setLength(0);	//--- debugging...
		
		if ( m_docHandler != null )
		{
			m_docHandler.bxStartDocument( documentInfo );
		}
	}


	public void bxEndDocument()
	{
		m_pf.bxEndDocument();

		if ( DEBUG_EMIT ) System.out.println( m_sb.toString() );	// debugging...
		
		if ( m_docHandler != null )
		{
			m_docHandler.bxEndDocument();
		}
	}

	
	//--------------------------------------------------
	// Call startElement on our supporter. If
	// we are issuing an update for the mLoc, then do not
	// call our supporters methods. 
	//--------------------------------------------------
	public void bxStartElement( String pElement, 
									int pNsInfo,
									int pTypeId,
									int pFlags )
	{
		// A pending start tag is resolved by the next event of any kind, so content is injected
		// right after the target's start tag and before its first child. This also covers an empty
		// target, since an end event triggers it too.
		if ( m_bNoContentYet && !m_bIgnoreAll )
		{
			checkBoundaryCases();
			m_bNoContentYet = false;
		}
	 	// Must run before the isValid checks below so they refer to this element.
	 	m_pf.bxStartElement( pElement, pNsInfo, pTypeId, pFlags );

		if ( DEBUG_EMIT )
		{
			m_sb.append( "start:  " + pElement );
			if ( m_pf.isValid() )
				m_sb.append( "  <--- XPath Target" );
			m_sb.append( "\n" );
		}

		if ( m_bIgnoreAll ) return;

		if ( ( m_flavor == UEF_BASIC ) && m_pf.isValid() )
		{
			//------------- we are not to propagate the element through the outbound pipeline
			if ( m_expContent != null )
			try
			{
				// Reset after each emit so the next match emits the content again from its start.
				m_expContent.emit( SCP_ALLVALUES, ST_SAME );		// ... this fires events and thus
				m_expContent.reset();					// ... inserts in the output stream.
			}
			catch ( XDBException xe ) { throw new RuntimeException( xe.getMessage() ); }

			// With no content, the matched element is simply dropped.
			m_bIgnoreAll = true;
		}
		else
		{
			if ( m_docHandler != null )
				m_docHandler.bxStartElement( pElement, pNsInfo, pTypeId, pFlags );
		}
		
		//--------------- Handle "remove Nodes" differently. We inject our copy location's nodes once the
		//--------------- target's attributes have passed -- see checkBoundaryCases.
		// Set on every start; checkBoundaryCases acts only when the PathFinder still reports a
		// match.
		m_bNoContentYet = true;
	}

	private void checkBoundaryCases()
	{
		if ( ( m_flavor == UEF_NODES ) && m_pf.isValid() )
		{
			if ( m_expContent != null )
			try
			{
				m_expContent.emit( SCP_ALLVALUES, ST_SAME );		// ... this fires events and thus
				m_expContent.reset();					// ... inserts in the output stream.
			}
			catch ( XDBException xe ) { throw new RuntimeException( xe.getMessage() ); }

			m_bIgnoreAll = true;
			return;
		}
		// No content means the matched nodes are only removed.
		if ( m_expContent == null ) return;
		if ( 		( ( m_flavor == UEF_TEXT ) 
					|| ( m_flavor == UEF_COMMENT )
					|| ( m_flavor == UEF_PROCINST ) )
				&& m_pf.isValid() )
		{
			try
			{
				m_expContent.emit( SCP_ALLVALUES, ST_SAME );
				m_expContent.reset();
			}
			catch ( XDBException xe ) { throw new RuntimeException( xe.getMessage() ); }
		}	
	}

	//--------------------------------------------------
	// Call endElement on our supporter. Do
	// not call ours if we are issuing an update for
	// the location.
	//--------------------------------------------------
	public void bxEndElement( String pElement )   
	{
		if ( m_bNoContentYet && !m_bIgnoreAll )
		{
			checkBoundaryCases();
			m_bNoContentYet = false;
		}
		if ( DEBUG_EMIT ) m_sb.append( "  end:  " + pElement + "\n" );

		// For non-BASIC flavors, suppression is lifted before forwarding, so the target's end tag
		// is kept.
		if ( ( m_flavor != UEF_BASIC ) && ( m_pf.isValid() ) )
			m_bIgnoreAll = false;

		if ( m_docHandler != null && !m_bIgnoreAll )
			m_docHandler.bxEndElement( pElement );

		// For BASIC, suppression is lifted only after the forwarding check, so the replaced
		// element's end tag is dropped too.
		if ( m_flavor == UEF_BASIC )
		{
			if ( m_pf.isValid() )
				m_bIgnoreAll = false;
		}

		// Runs last so every isValid check above still refers to the closing element.
		m_pf.bxEndElement( pElement );
	}

	public void bxAttribute( String pName, 
									int pNsId, 
									XDMValue typedVal, 
									FlexStringBuffer value )
	{
	 	// The PathFinder sees attributes even while output is suppressed, so its state stays
	 	// aligned with the stream.
	 	m_pf.bxAttribute( pName, pNsId,  typedVal, value );

		if ( m_bIgnoreAll ) return;

		if ( DEBUG_EMIT )
		{
			m_sb.append( " attr:  " + pName + "='" + value.toString() + "'" );
			if ( m_pf.isValidAttribute() )
				m_sb.append( "  <--- XPath Target" );
			m_sb.append( "\n" );
		}

		// The matched attribute is never forwarded, and with no content it is removed.
		if ( ( m_flavor == UEF_BASIC ) && ( m_pf.isValidAttribute() ) )
		{
			if ( m_expContent != null )
			{
				try 
				{ 
					m_expContent.emit( SCP_ALLVALUES, ST_SAME ); 
					m_expContent.reset();
				}
				catch ( XDBException xe ) { throw new RuntimeException( xe.getMessage() ); }
			}
		}
		else
		{
			if ( m_docHandler != null )
				m_docHandler.bxAttribute( pName, pNsId, typedVal, value );
		}
	}

	public void bxText( FlexStringBuffer chars )
	{
		if ( m_bNoContentYet && !m_bIgnoreAll )
		{
			checkBoundaryCases();
			m_bNoContentYet = false;
		}

		m_pf.bxText( chars );

		if ( m_bIgnoreAll ) return;

		if ( DEBUG_EMIT ) m_sb.append( " text:  " + chars.toString() + "\n" );

		// Text inside a TEXT target is dropped; its replacement was already emitted at the
		// boundary.
		if ( ( m_flavor != UEF_TEXT ) || ( ! m_pf.isValid() ) )
		if ( m_docHandler != null ) m_docHandler.bxText( chars );
	}


	public void bxSimpleValue( XDMSimpleValue simpleValue )
	{
		if ( m_bNoContentYet && !m_bIgnoreAll )
		{
			checkBoundaryCases();
			m_bNoContentYet = false;
		}

		m_pf.bxSimpleValue( simpleValue );

		if ( m_bIgnoreAll ) return;

		if ( DEBUG_EMIT ) m_sb.append( " data:  " + simpleValue.toString() + "\n" );

		if ( m_docHandler != null ) m_docHandler.bxSimpleValue( simpleValue );
	}

	
	public void bxComment( FlexStringBuffer chars )
	{
		if ( m_bNoContentYet && !m_bIgnoreAll )
		{
			checkBoundaryCases();
			m_bNoContentYet = false;
		}
	 	m_pf.bxComment( chars );

		if ( m_bIgnoreAll ) return;

		if ( DEBUG_EMIT ) m_sb.append( " comm:  " + chars.toString() + "\n" );

		if ( ( ( m_flavor != UEF_COMMENT ) || ( ! m_pf.isValid() ) ) )
			if ( m_docHandler != null ) m_docHandler.bxComment( chars );
	}

	public void bxProcessingInstruction( String target, String data )
	{
		if ( m_bNoContentYet && !m_bIgnoreAll )
		{
			checkBoundaryCases();
			m_bNoContentYet = false;
		}

	 	m_pf.bxProcessingInstruction( target, data );

		if ( m_bIgnoreAll ) return;

		if ( DEBUG_EMIT ) m_sb.append( " proc:  " + target + " -- " + data + "\n" );

		if ( ( ( m_flavor != UEF_PROCINST ) || ( ! m_pf.isValid() ) ) ) 
			if ( m_docHandler != null ) 
				m_docHandler.bxProcessingInstruction( 
						target, 
						data );
	}

}
