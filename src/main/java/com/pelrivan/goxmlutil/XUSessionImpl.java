package com.pelrivan.goxmlutil;

import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.sys.util.CheckSerialNumber;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LicenseHelper;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.SerialNumberUtil;
import com.pelrivan.sys.util.sng.SNG;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xml.sax.InputSource;

/** Construct instances of this class via <code>XUSessionManagerImpl</code>:
    <code>new XUSessionManagerImpl().createXUSession()</code>.
    */
class XUSessionImpl
  implements XUSession
  { 
    /**
     * Shared by every session; access is guarded by c_synchObject.
     */
    private static Vector c_vCurrentSessions = new Vector();
    private static Object c_synchObject = new Object();
    
    
    /**
     * Package-private lock; any code touching c_vCurrentSessions must synchronize on this object,
     * as close() does.
     */
    static Object getSynchObject()
      { // begin getSynchObject()
        return c_synchObject;
      } // end getSynchObject()
      
    
    public void beginTransaction()
      throws IOException
      { // begin beginTransaction()
        // Not implemented.
        FailUtil.internalAssert(
                                  false
                                , "not implemented."
                                );
      } // end beginTransaction()
    
    
    public boolean isTransactionActive()
      { // begin isTransactionActive()
        FailUtil.internalAssert(
                                  false
                                , "not implemented."
                                );
        return false;
      } // end isTransactionActive()
    
    
    public void commitTransaction()
      throws IOException
      { // begin commitTransaction()
        // Not implemented.
        FailUtil.internalAssert(
                                  false
                                , "not implemented."
                                );
          
      } // end commitTransaction()
    
    
    public void rollbackTransaction()
                                    throws IOException
      { 
        // Not implemented.
        FailUtil.internalAssert(
                                  false
                                , "not implemented."
                                );
      } // end rollbackTransaction()
    
    
    public void close ()
                       throws IOException
      { // begin close()
        // Locks the shared session list while removing this session, since other sessions use the
        // same list.
        synchronized(getSynchObject())
          {
            c_vCurrentSessions.removeElement(this);
          }        
      } // end close()
    
    
    /**
     * Runs at the start of every query; the outcome of verify() goes to reportError(). Without a
     * server, which sets the serial file's path, the file is looked for beside the jars.
     */
    public void checkLicense()
      { // begin checkLicense()
        if(!ServerSystemManager.isActive())
          CheckSerialNumber.setSerialNumberPath(
                    LicenseHelper.makePath(LicenseHelper.getJarNames(), SNG.SERIALNUMFILENAME));
        SerialNumberUtil.reportError(CheckSerialNumber.verify());
        
      } // end checkLicense()
    
    
    /** Checks the license, then queries the named files. */
    public XUResultSet queryFiles ( Vector filenames
                                  , String xupath
                                  ) 
                                throws NotFoundException
                                     , IOException
                                     , CompileException
      { // begin queryFiles()
        checkLicense();
        
        XUResultSet xur = new XUResultSetImpl(filenames, xupath);
        
        return xur;
      } // end queryFiles()
    
    
    /** Checks the license, then queries the input sources. */
    public XUResultSet queryInputSources ( Vector inputSources
                                         , String xupath
                                         ) 
                                       throws NotFoundException
                                            , IOException
                                            , CompileException
      { // begin queryInputSources()
        checkLicense();
        XUResultSet xur = new XUResultSetImpl(inputSources, xupath);
        
        
        return xur;
      } // end queryInputSources()
    
    
    /** Query an XML document given as a <code>String</code> and return the
        serialized document node sets. */
    public String queryString(String xmlString, String xupath)
                      throws NotFoundException
                           , IOException
                           , CompileException
    { // begin queryString()
      checkLicense();
      
      // The string is wrapped as the only InputSource in a one-element vector so
      // queryInputSources() can be reused.
      StringReader sr = new StringReader(xmlString);
      InputSource is = new InputSource(sr);
      Vector vSource = new Vector(1);
      vSource.add(0, is);
      
      XUResultSet rs = queryInputSources(vSource, xupath);
      
      StringBuffer sb = new StringBuffer();
      
      boolean bEmitAll = false;
      // Ends only when EndReachedException is thrown; every node set is trimmed and appended to
      // the same buffer, so two sets end up back to back.
      while(!bEmitAll)
      {
          try
          {
            rs.sbGetNextDocumentNodeSet(sb, true);
          } // end try block
          
          catch(EndReachedException e)
          { // end the query execute/emit cycle:
            bEmitAll = true;
          }
      } // end loop-until-emit all loop
      return sb.toString();
    } // end queryString()
    
    
    
    private Object parse(String xml
                                    )
    { // begin parse()
      Object results = null;
      return results;
    } // end parse()
  
    
  } // end class XUSessionImpl
