package com.pelrivan.goxmlutil;

import com.pelrivan.sys.util.FailUtil;

import java.util.Vector;

import org.xml.sax.InputSource;

/** <p>
    Static convenience wrappers around <code>XUSession</code> that return
    the whole result as a <code>String</code>.
    </p> */
public class CSession
  {
    /**
     * Runs one query over the named files in a new session and returns every result node
     * serialized into one String, untrimmed.
     */
    public static String queryFiles ( String[] files
                                    , String query
                                    )
      { 
        StringBuffer rc = null;
                
        try
          {
            long ts1 = System.currentTimeMillis();

            // A new manager and session per call, so calls share no session state.
            XUSessionManager manager = new XUSessionManagerImpl();
            XUSession session = manager.createXUSession();
            
            // Copy the Strings in the input array into a Vector,
            // as required by the session's signature.
            Vector vFilename = new Vector();
            copyFileNames(files, vFilename);
            
            try
              {
                XUResultSet xuResult = session.queryFiles(vFilename, query);
                rc = new StringBuffer();
                // false means the nodes are not trimmed.
                xuResult.sbGetAllNodeSet(rc, false);
              }
            finally
              {
                session.close();
              }
            
          } // end try block
          
        catch(Exception e)
          {
            // Any exception thrown in the try block, from the session or from copying, is reported
            // here without a message.
            FailUtil.internalAssert(false);
            // handled internally by internalAssert().
          }
          
        return rc.toString();
      } // end queryFiles()


    /**
     * Appends in array order, so element i of the vector is files[i]; elements already in
     * vFilename are kept.
     */
    private static void copyFileNames ( String[] files
                                      , Vector   vFilename
                                      )
      {
        try
          {
            int nSize = files.length;
            for(int i=0; i < nSize; i++)
              {
                vFilename.addElement(files[i]);
              }
          } // end try block
    
        catch(Exception e)
          {
            FailUtil.internalAssert(false, "Failure");
          }
        
      } // end copyFileNames()


    /** Run a query against the given <code>InputSource</code> instances and
        return all result nodes serialized into a single <code>String</code>.
     */
    public static String queryInputSources ( InputSource[]  inputSources
                                           , String         sQuery
                                           )
      { // begin queryInputSources()
        StringBuffer rc = null;
                
        try
          {
            long ts1 = System.currentTimeMillis();

            // A new manager and session per call, as in queryFiles().
            XUSessionManager manager = new XUSessionManagerImpl();
            XUSession session = manager.createXUSession();
            
            // Copy the InputSources in the input array into a Vector,
            // as required by the session's signature.
            Vector vInputSources = new Vector();
            copyInputSources(inputSources, vInputSources);
            
            try
              {
                XUResultSet xuResult = session.queryInputSources(vInputSources, sQuery);
                rc = new StringBuffer();
                // false means the nodes are not trimmed.
                xuResult.sbGetAllNodeSet(rc, false);
              }
            finally
              {
                session.close();
              }
            
          } // end try block
          
        catch(Exception e)
          {
            FailUtil.internalAssert(false, e.toString());
            // handled internally by internalAssert().
          }
          
        return rc.toString();
      } // end queryInputSources()
    
    
    /**
     * Appends in array order after any elements already in vTarget.
     */
    private static void copyInputSources ( InputSource vSource[]
                                         , Vector       vTarget
                                         )
      {
        try
          {
            for(int i = 0, iMax = vSource.length; i < iMax; i++)
              vTarget.addElement(vSource[i]);
            
          } // end try block
          
        catch(Exception e)
          {
            FailUtil.internalAssert(false, "Failure");
          }
      } // end copyInputSources()

  } // end class CSession
