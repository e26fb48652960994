package com.pelrivan.goxmlutil;

import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.IOException;
import java.util.Vector;

/** <p>
    Query session.
    </p>
    <p>
    <b>Warning:</b> Always call <code>close()</code> when releasing this session.
    </p>
    @see XUSessionManager
    @see XUSessionManagerImpl
      */
public interface XUSession
  { 
    /** Close the session. */
    public void close()
      throws IOException;
    
    
    /**
     * filenames holds String elements, as CSession fills it; xupath is the query text.
     */
    public XUResultSet queryFiles ( Vector filenames
                                  , String xupath
                                  )
                                throws NotFoundException
                                     , IOException
                                     , CompileException;
    
    
    /**
     * inputSources holds InputSource elements, as CSession and queryString() fill it.
     */
    public XUResultSet queryInputSources ( Vector inputSources
                                         , String xupath
                                         )
                                       throws NotFoundException
                                            , IOException
                                            , CompileException;
    
    
    /**
     * Returns the query result over xmlString serialized into one String.
     */
    public String queryString(String xmlString, String xupath)
      throws NotFoundException
           , IOException
           , CompileException;
    
  } // end interface XUSession
