package com.pelrivan.goxmlutil;

import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.xml.util.BXDocHandler;

/** <p>
    <code>XUResultSet</code> interface: result of an <code>XUSession</code> query,
    read either into <code>StringBuffer</code>s or emitted to registered
    <code>BXDocHandler</code>s.
    </p>
    @see XUResultSet#IC_VECTOR
    @see XUResultSet#NM_SHORT
    @see XUResultSet#IC_SINGLE
    @see XUResultSet#NM_FULL
    @see XUResultSet#BF_DFLT
    @see XUResultSet#DEFAULT_FLAGS
 */
public interface XUResultSet
  {
    /**
     * Flags are separate bits combined with "|"; IC_VECTOR and IC_SINGLE, and NM_SHORT and
     * NM_FULL, are alternatives.
     */
    public static final int BF_DFLT       = 0x00;    // Default: no flags
    public static final int IC_VECTOR     = 0x01;    // Vector of like bindings emitted as one
    public static final int IC_SINGLE     = 0x02;    // Each binding will be emitted individually
    public static final int NM_SHORT      = 0x04;    // Short name only when "lookup by string"
    public static final int NM_FULL       = 0x08;    // Full name when "lookup by string"
    
    /** Serves as alias for <code>XUResultSet.BF_DFLT | XUResultSet.IC_SINGLE | XUResultSet.NM_SHORT</code>.
     */
    public static final int DEFAULT_FLAGS = BF_DFLT | IC_SINGLE | NM_SHORT;
    
    
    
    /** Define a binding for an XPath expression.
        @param path The XPath expression.
        @param flags Combination of the flag constants of this interface.
        @param dfltValue A default value used when no value is found.
        @see XUResultSet#bindSB(String, StringBuffer)
        @see XUResultSet#rebindX(int, Object)
        @see XUResultSet#rebindNM(String, Object)
      */
    public void defBind ( String path
                        , int flags
                        , String dfltValue
                        )
      throws CompileException;
    
    
    /** Bind an XPath expression to a <code>StringBuffer</code> for later processing.
        @see XUResultSet#defBind(String, int, String)
      */
    public void bindSB(String path, StringBuffer rv)
      throws CompileException;
    
    
    public void rebindX(int pathId, Object target);
    
    
    public void rebindNM(String bindName, Object target)
      throws NotFoundException;
    
    
    public void sbGetNextNode( StringBuffer target
                             , boolean bTrim
                             )
      throws EndReachedException;
        
    
    /**
     * The end is signalled only by EndReachedException; queryString() calls this repeatedly into
     * one buffer until it is thrown.
     */
    public void sbGetNextDocumentNodeSet ( StringBuffer target
                                         , boolean bTrim
                                         )
      throws EndReachedException;
    
    
    /**
     * Unlike the single-step reads, this declares no EndReachedException; the three-argument form
     * takes bThrowEndOnFail.
     */
    public void sbGetAllNodeSet ( StringBuffer target
                                , boolean bTrim
                                );
    
    
    public void sbGetAllNodeSet ( StringBuffer target
                                , boolean bTrim
                                , boolean bThrowEndOnFail
                                );
    
    
    /**
     * Add an additional <code>BXDocHandler</code> to the list of handlers 
     * currently bound to this <code>XUResultSet</code> instance.
     * <p>
     * Result events are passed on to the registered handlers, which may in turn
     * serialize them or process them further.
     * </p>
     * @param target Reference to <code>BXDocHandler</code> that is the target 
     * of event pass-through.
     */
    public void registerDocHandler(BXDocHandler target);
    
    
    /**
     * Events go to the handlers added through registerDocHandler(), so register them before
     * emitting.
     */
    public void emitNextNode()
      throws EndReachedException;
    
    
    public void emitNextDocumentNodeSet()
      throws EndReachedException;
    
    
    public void emitAll();
    
  } // end interface XUResultSet
