package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.xdm.XDMIterator;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.fe.filtereng.Dispatcher;
import com.pelrivan.xqsys.fe.filtereng.EvalStackElement;
import com.pelrivan.xqsys.fe.filtereng.FilterState;
import com.pelrivan.xqsys.fe.filtereng.NestCounterState;
import com.pelrivan.xqsys.fe.filtereng.State;
import com.pelrivan.xqsys.fe.filtereng.Variable;
import com.pelrivan.xqsys.fe.rsc.RSCollector;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * A path step. The step is evaluated by a filter dispatcher that
 * processes the content emitted by the source expression.
 */
public class XPathExpr  
     extends XExpr 
  implements XQExpr, XQExprQryPlan
{
  /**
   * Only PROPTYPE_ATTRIB is assigned in this class, by buildAttribChild. Until then m_propType
   * stays 0, which matches none of these values.
   */
  public final static int PROPTYPE_TEXT    = 1;
  public final static int PROPTYPE_STRING  = 2;
  public final static int PROPTYPE_DATA    = 3;
  public final static int PROPTYPE_ATTRIB  = 4;
  public final static int PROPTYPE_NAME    = 5;
  public final static int PROPTYPE_COMMENT = 6;
  public final static int PROPTYPE_PI      = 7;
  
 
  // Some emitNode states.
  private final static int NEXTNODE = 2;
  /**
   * While m_state is EOF, emit returns XQRC_ENDREACHED at once without touching the source.
   */
  private final static int EOF = 3;
 
  private Dispatcher m_dp = null;
  private RSCollector m_rsc = null;
  String       m_nsPrefix;
  String       m_stepName;
  XQExpr       m_srcExpr;
  private boolean m_fDesc = false;
  private int     m_state = NEXTNODE;
  XDMIterator    m_rscIter = null;
  private boolean        m_fEOF = false;

  // The pre-calculated FS in the step.
  private FilterState      m_fsStep;
  // Property type (PROPTYPE_*).
  private int  m_propType;
  /** The Uri id. */
  private int  m_nsrid;
  /** The namespace registry. */
  private NameSpaceRegistry  m_nsr = null;
 
  public XPathExpr()
  {}
  
  /**
   * Sets the name space registry.
   * @param nsr
   */
  public void setNSR( NameSpaceRegistry nsr )
  {
    m_nsr = nsr;
  }
  
  /**
   * Is this path a descending element?
   * @return  TRUE if descending. 
   */
  public boolean isDescending()
  {return( m_fDesc ); }
  
  
  /**
   * Returns the source expression of this step.
   */
  public XQExpr getSrcExpr()
  {return( m_srcExpr );}
  
  /**
   * Creates a new step for this path.
   * @param nsPrefix The namespace for the step.
   * @param stepName The name of the step.
   * @param nsrid  Id of the namespace uri.
   */
  public XPathExpr( String nsPrefix, String stepName, int nsrid )
  {
    m_nsPrefix = nsPrefix;
    m_stepName = stepName;
    m_nsrid = nsrid;
  }
  
  /**
   * Sets the Source expession.
   */
  public void setSrcExpr( XQExpr srcExpr )
  {
    m_srcExpr = srcExpr;
    // setSrcExpr and setDispatcher can be called in either order. Whichever runs second makes the
    // dispatcher the source's default handler, so the source's output feeds the filter.
    if ( m_dp != null )
      m_srcExpr.registerDefaultDocHandler( m_dp );
  }
  
  /**
   * Sets the filter dispatcher for this path step.
   */
  public void setDispatcher( Dispatcher dispatcher )
  {
    // The dispatcher must not be null. The collector and its iterator are taken from it once and
    // reused by every emit.
    m_dp = dispatcher;
    if ( m_srcExpr != null )
      m_srcExpr.registerDefaultDocHandler( m_dp );
    
    m_rsc = m_dp.getRSCollector();
    FailUtil.assertCondition( m_rsc != null, "Error:  unable to obtain RSC Iterator." );
    m_rscIter = m_rsc.getIterator();
  }
  
  /**
   * Sets the start-state of the dispatcher.
   */
  public void setRootState( State state )
  {
    // A dispatcher must be set first, through setDispatcher or one of the build methods.
    if ( m_dp == null )
      FailUtil.assertFailure();
    
    m_dp.setRoot( state );
  }
  
  /**
   * Resets the expression. 
   */
  public void reset()
  {
    // The source must already be set, because it is reset along with this step.
    m_state = NEXTNODE;
    m_srcExpr.reset();
    // Results collected but not yet read belong to the run before.
    m_rscIter.reset();
    m_rsc.clear();
    
    m_fInitXDM = true;
    m_fEOF = false;
  }
  
  /**
   * Registers the default doc handler that is called by this
   * expression.
   */
  public void registerDefaultDocHandler( BXDocHandler docHandler )
  {
    m_docHandler = docHandler;
  }
  
  
  /**
   * Emits the next node in the rs.
   * @return Zero if a node was emitted, 1 if the source reached its end.
   */
  private int emitNext( int emitType )
    throws XDBException
  {
    // Drains the current result set before pulling more input. Clearing the emit count first means
    // an entry that writes nothing is skipped, not reported as emitted. When the iterator runs
    // dry, the iterator and collector are cleared and one more source value is pushed through the
    // dispatcher. The return value 1 equals XQRC_ENDREACHED.
    while(true)
    {
      switch( m_rscIter.next() )
      {
        case 1:
          m_rsc.clearEmitCount();
          m_rscIter.emitCurrent( m_rsc.getDocHandler() );
          if ( m_rsc.emitCount() > 0 )
            return XQRC_OK;
          
          break;
        default:
          
          m_rscIter.reset();
          m_rsc.clear();
          if ( m_srcExpr.emit( SCP_NEXT_VALUE, emitType ) == XQRC_ENDREACHED )
            return XQRC_ENDREACHED;
          
          break;
      }
    }
  }

  /**
   * Emits all nodes in the rs.
   * @return XQRC_OK if any node was emitted, XQRC_ENDREACHED otherwise.
   */
  private int emitAll( int emitType )
    throws XDBException
  {
    // Drains every result set until the source ends. It returns XQRC_ENDREACHED only if nothing at
    // all was emitted, so an empty source yields ENDREACHED.
    int total = 0;
    while(true)
    {
      switch( m_rscIter.next() )
      {
        case 1:
          m_rscIter.emitCurrent( m_rsc.getDocHandler() );
          total += m_rsc.emitCount();
          break;
        default:
          m_rscIter.reset();
          m_rsc.clear();
          if ( m_srcExpr.emit( SCP_NEXT_VALUE, emitType ) == XQRC_ENDREACHED )
            return total == 0 ? XQRC_ENDREACHED : XQRC_OK;

          break;
      }
    }
  }
  
 
  /**
   * Emits the content of this expression on the given doc handler.
   */
  public int emit( byte scope, int emitType)
    throws XDBException
  {
    if ( m_srcExpr == null )
    {
       FailUtil.assertFailure( "Null ChildStep Source Expression." );
     }
    
    // The collector's handler is re-registered on every call, so a handler changed between calls
    // takes effect.
    m_rsc.registerDocHandler( m_docHandler );
    int iRet = 0 ;
    if ( DEBUG )
    {
      verifyEmit( scope, emitType, null );
      preTraceEmit( "XPathExpr[" + m_stepName + "]", scope, emitType, null );
     }
    
    if ( m_state == EOF )
    {
     return XQRC_ENDREACHED;
     }
  
    // Any scope other than SCP_NEXT_VALUE emits everything.
    if ( scope == SCP_NEXT_VALUE )
      iRet = emitNext( emitType );
    else
      iRet = emitAll( emitType );
    
    if ( DEBUG )
      postTraceEmit( "XPathExpr", iRet );
    
    return iRet;
  }
  
  /**
   * Intializes this step to work. A source expression must have
   * been set, otherwise a RuntimeException is thrown.
   */
  public void initialize()
    throws XDBException
  {
    if ( m_srcExpr == null )
      throw new RuntimeException(
        "Null Source Expr. A valid Source expression was " +
        "not specified for step '" + m_stepName + "'." );

     // The iterator is reset before the source initializes. m_nvFlag makes the first getValue read
     // the next value.
     m_rscIter.reset();
     m_srcExpr.initialize();
     m_nvFlag = SCP_NEXT_VALUE;
   }
  
  /** 
   * This creates a step for accessing a child
   * element from the source.
   */
  public void buildSimpleChild()
  {
    // Builds the filter chain StartState -> "*" -> named child. Only the named state collects
    // result-set context, at step level 1. Its namespace prefix, uri id and name come from the
    // constructor.
    m_dp = new Dispatcher();
    if ( m_srcExpr != null)
      m_srcExpr.registerDefaultDocHandler( m_dp );
    
    setDispatcher( m_dp );
    m_targetHandler = m_dp;
   
    State stateStart = new FilterState( null, 0, "StartState", m_dp );
    State stateAnyChild = new FilterState( null, 0, "*", m_dp );
    stateStart.setNextState( stateAnyChild );
    
    // The named child state collects the result-set context.
    FilterState psiChild = new FilterState( m_nsPrefix, m_nsrid, m_stepName, m_dp );
    stateAnyChild.setNextState( psiChild );
    psiChild.setStepLevel(1);
    psiChild.setRSEmitState( State.EMITDEEP );
    psiChild.collectRSContext(true);
    
    // And associate the dp with this state.
    m_dp.setRoot( stateStart );
    
    EvalStackElement evalDef = new EvalStackElement(false);
    m_dp.getEvalStack().push( evalDef );
    
    m_rsc = m_dp.getRSCollector();
    // The step-level vector is sized for the single level that setStepLevel(1) uses.
    m_rsc.initStepLevelVector( 1 );
    m_fsStep = psiChild;
  }
  
  
  /**
   * Builds the step for emitting an attribute of the path.
   */
  public void buildAttribChild( boolean desc, String prefixAt, int nsAt, String nameAt )
  {
    // The attribute is matched as a variable on the "*" state, with no state of its own. m_nsrid
    // is replaced by the attribute's uri id.
    m_dp = new Dispatcher();
    if ( m_srcExpr != null )
      m_srcExpr.registerDefaultDocHandler( m_dp );
    
    setDispatcher( m_dp );
    m_targetHandler = m_dp;
    
    State stateStart = new FilterState( null, 0, "StartState", m_dp );
    FilterState stateAnyChild = new FilterState( null, 0, "*", m_dp );
    stateStart.setNextState( stateAnyChild );
    
    m_nsrid = nsAt;
    
    
    if ( stateAnyChild != null )
    {
      Variable var = new Variable();
      stateAnyChild.collectRSContext( true );
      stateAnyChild.addAttributeVar( var );
      var.setName( nameAt );
      var.setNSRID( nsAt );
      stateAnyChild.setNdEmit( State.NDEMIT_ATTRIBONLY );
      stateAnyChild.setNdEmit( State.NDEMIT_HIDETAG );
      stateAnyChild.setRSEmitState( State.EMITSHALLOW );
    }


    stateAnyChild.setStepLevel(1);

    m_dp.setRoot( stateStart );
    
    
    EvalStackElement evalDef = new EvalStackElement(false);
    m_dp.getEvalStack().push( evalDef );
    
    
    m_rsc = m_dp.getRSCollector();
    m_rsc.initStepLevelVector( 1 );
    m_fsStep = stateAnyChild;
    
    // From here on getName and getQualifiedName put '@' in front of the name.
    m_propType = PROPTYPE_ATTRIB;
  }

  
  /**
   * Builds the step for a step operation such as "text()",
   * selected by the given type.
   */
  public void buildStepOpChild(boolean desc, int type )
  {
    m_dp = new Dispatcher();
    if ( m_srcExpr != null )
      m_srcExpr.registerDefaultDocHandler( m_dp );
    
    setDispatcher( m_dp );
    m_targetHandler = m_dp;
    
    State stateStart = new FilterState( null, 0, "StartState", m_dp );
    FilterState stateAnyChild = new FilterState( null, 0, "*", m_dp );
    stateStart.setNextState( stateAnyChild );
    
    // PROPTYPE_TEXT and PROPTYPE_DATA are configured alike, and so are PROPTYPE_STRING and
    // PROPTYPE_PI. Any other type fails an assertion.
    switch( type )
    {
      case PROPTYPE_TEXT:
        if ( stateAnyChild != null )
        {
          stateAnyChild.collectRSContext( true );
          stateAnyChild.collectText();
          stateAnyChild.setNdEmit( State.NDEMIT_TEXTONLY );
          stateAnyChild.setNdEmit( State.NDEMIT_HIDETAG );
          stateAnyChild.setRSEmitState( State.EMITSHALLOW );
        }
        
        break;

        case PROPTYPE_STRING:
        if ( stateAnyChild != null )
        {
          stateAnyChild.collectRSContext(true);
          stateAnyChild.collectDescendantText();
          stateAnyChild.setNdEmit( State.NDEMIT_TEXTONLY );
          stateAnyChild.setNdEmit( State.NDEMIT_HIDETAG );

          stateAnyChild.setRSEmitState( State.EMITDEEP );
        }
        
        break;

      case PROPTYPE_DATA:
        if ( stateAnyChild != null )
        {
          stateAnyChild.collectRSContext(true);
          stateAnyChild.collectText();
          stateAnyChild.setNdEmit( State.NDEMIT_TEXTONLY );
          stateAnyChild.setNdEmit( State.NDEMIT_HIDETAG );
          
          stateAnyChild.setRSEmitState( State.EMITSHALLOW );
        }
        
        break;

        case PROPTYPE_COMMENT:
        if ( stateAnyChild != null )
        {
          stateAnyChild.collectRSContext( true );
          stateAnyChild.setNdEmit( State.NDEMIT_HIDETAG );
          stateAnyChild.setRSEmitState( State.EMITDEEP );
        }
        
        break;

      case PROPTYPE_PI:
        if ( stateAnyChild != null )
        {
          stateAnyChild.collectRSContext( true );
          stateAnyChild.collectDescendantText();
          stateAnyChild.setNdEmit( State.NDEMIT_TEXTONLY );
          stateAnyChild.setNdEmit( State.NDEMIT_HIDETAG );

          stateAnyChild.setRSEmitState( State.EMITDEEP );
        }
        
        break;
        
        default:
        FailUtil.assertFailure();
     }
    
    stateAnyChild.setStepLevel(1);
    
    m_dp.setRoot( stateStart );
    
    EvalStackElement evalDef = new EvalStackElement(false);
    m_dp.getEvalStack().push( evalDef );
    
    m_rsc = m_dp.getRSCollector();
    m_rsc.initStepLevelVector( 1 );
    m_fsStep = stateAnyChild;
   }
  
  
  /**
   * Constructs a step that represents the  //a[...]
   * type of descending step.
   */
  public void buildSimpleDesc()
  {
    // The source is not registered here directly. setDispatcher registers it if one is already
    // set.
    m_dp = new Dispatcher();
    setDispatcher( m_dp );
    m_targetHandler = m_dp;

    State stateStart = new FilterState( null, 0, "StartState", m_dp );
    FilterState stateAnyChild = new FilterState( null, 0, "*", m_dp );
    stateStart.setNextState( stateAnyChild );
    FilterState descChild = new FilterState( m_nsPrefix, m_nsrid, m_stepName, m_dp );
    stateAnyChild.setNextState( descChild );
    descChild.setStepLevel(1);
    descChild.setRSEmitState( State.EMITDEEP );
    descChild.collectRSContext(true);
    descChild.setDescending();
    m_dp.setRoot( stateStart );

    EvalStackElement evalDef = new EvalStackElement(false);
    m_dp.getEvalStack().push( evalDef );
    
    m_rsc = m_dp.getRSCollector();
    m_rsc.initStepLevelVector( 1 );
    
    m_fDesc = true;
    // descChild is linked to "*" as its truth parent. The nest counter tracks descChild so that
    // matches nested at any depth are counted.
    descChild.setDescSPTruthParent( stateAnyChild );
    stateAnyChild.setSubPathOccurance();
    
    NestCounterState        nstate = new NestCounterState( null, m_dp );
    nstate.addState( descChild );
    stateAnyChild.addState( descChild );
    stateAnyChild.setNestCounter( nstate );
    m_fsStep = descChild;
  }

  
  /**
   * Returns the final state of this filter step.
   */
  public FilterState getStepFilterState()
  {
    return( m_fsStep );
  }
  
  
  /**
   * Returns the next value from the DB. SCP_ALLVALUES is
   * not supported.
   * @param scope  The emit scope.
   * @param typeId The type id of the returned value.
   * @param reuse  The client content.
   */
  public XDMValue getValue( byte scope, int typeId, XDMValue reuse )
    throws XDBException
  {
     // SCP_ALLVALUES fails an assertion. Null is returned after EOF or when emitting does not give
     // XQRC_OK.
     if ( scope == SCP_ALLVALUES )
       FailUtil.assertFailure();
    
    XDMValue  value = null;
  
    if ( m_fEOF )
      return( null) ;
    
    // Allocate one that we keep.
    if ( m_xdm == null )
      m_xdm = new XDMValueImpl();
    
    // Emit the reference.
    if ( XExprUtil.emitIntoXDM( this, scope, m_xdm ) != XQRC_OK )
      return( null );
    
    // m_nvFlag, not the scope argument, is used here. The first read after initialize takes
    // SCP_NEXT_VALUE and later reads take SCP_CUR_VALUE.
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
    QryPlanUtil.writeExpr( out, "XpathExpr", getQualifiedName(), level );
    super.writeBase( out, level );
    XExpr.bwWrite( out, "SrcExpr:", level, true );
    // The source must implement XQExprQryPlan, otherwise the cast throws ClassCastException.
    if ( m_srcExpr != null )
      ((XQExprQryPlan)m_srcExpr).saveToFile( out, level+1);
    
  }

  /**
   * Visitor pattern in request.
   * @param visitor  The visitor class to call back into.
   * @param stPath  The path that has gotten you to this point.
   * @return TRUE to stop visiting.
   */
  public boolean accept( XQExprVisitor visitor, Stack stPath, Object ctx )
  {
    // stPath is popped only when visiting did not stop. On an early return, this step stays on the
    // path to the stopping node.
    if ( stPath != null )
      stPath.push( this );
    
    if ( visitor.visitExpr( this, stPath, ctx ) )
      return( true );
    
    if ( m_srcExpr != null )
    {
      if ( m_srcExpr.accept( visitor, stPath, ctx ) )
      return( true );
      }
    
    if ( stPath != null )
      stPath.pop();
    
    return( false );
  }
  
  /**
   * Collects the expressions that are used for this
   * operation, source expressions first.
   */
  public void getExprStack( Stack stack )
  {
    // Source expressions are pushed first and this step last, so the innermost source sits lowest
    // on the stack.
    if ((m_srcExpr instanceof XPathExpr))
      ((XPathExpr)m_srcExpr).getExprStack( stack );

    if ( (m_srcExpr instanceof XFilterExpr) )
      ((XFilterExpr)m_srcExpr).getExprStack( stack );

    if ( (m_srcExpr instanceof DotExpr) )
      ((DotExpr) m_srcExpr).getExprStack(stack);
    
    // A root expression is pushed as is.
    else if ( (m_srcExpr instanceof com.pelrivan.xqsys.xqep.XDBRootExpr) )
      stack.push( m_srcExpr );
  

    // A variable deposits optimization information into the stack
    // that is features of the expression which is assigned to
    // this variable.
    else if ( (m_srcExpr instanceof com.pelrivan.xqsys.xqep.XVarExpr) )
    {
      Stack optExprs = ((com.pelrivan.xqsys.xqep.XVarExpr)m_srcExpr).getOptExprs();
      if ( optExprs != null ) 
        stack.addAll( optExprs );
    }
    
    // finaly put this one on the stack.
    stack.push( this );
  }
  
  /**
   * Returns the name of the content instance or target
   * instance.
   * @return Name without namespace prefix, with '@' for attributes.
   */
  public String getName() 
  {
    // Example: step "id" as an attribute gives "@id". getQualifiedName with prefix "x" gives
    // "@x:id".
    String nameId = "";
    
    if ( m_propType == PROPTYPE_ATTRIB )
      nameId += '@';
    
    nameId += m_stepName;
    return( nameId );
  }
  
  /**
   * Gets the full XML name, namely the qualified name.
   */
  public String getQualifiedName()
  {
    String nameId = "";
    
    if ( m_propType == PROPTYPE_ATTRIB )
      nameId += '@';
    
    if ( m_nsPrefix != null )
    {
      nameId += m_nsPrefix;
      nameId += ':';
    }
    
    nameId += m_stepName;
    return( nameId );
  }
  

}
