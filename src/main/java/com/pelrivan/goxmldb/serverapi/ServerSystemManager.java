package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.sort.Sorter;
import com.pelrivan.sys.util.CheckSerialNumber;

import java.io.File;
import java.util.Vector;

/** This class is the base for all other System Managers
  * that are in the server. In embedded mode, it maintains
  * the interface/implementation. In network mode the interface
  * is ported to the client and calls into this through
  * the NetworkServer. NetworkServer handles all other
  * Interface classes.
*/
public class ServerSystemManager
{
    private static DBSessionManagerImpl cm_sesMgrImpl;

    private static SrvServerConfigMgrImpl m_serverConfigMgr = null;

    private static Vector m_vGlobTran = new Vector();

    private static boolean m_bActive = false;

    /* Should never be called. This static object never gets instantiated.
      It only contains static methods.
    */
    private ServerSystemManager()
    {
    }

    /** Initializes this static object. MUST BE CALLED BEFORE ANY
      * OTHER METHODS ARE CALLED. Has to be ran on the server to initialize
      * the system.
    */
    public static void init() throws XDBException
    {
       ErrMsg.assertCondition(!m_bActive,1002,"ServerSystemManager");
       cm_sesMgrImpl = DBSessionManagerImpl.getDBSessionManager();
       m_serverConfigMgr = null;

       try
       {
          // Ensure that the sort directory is created
          File file = new File(DistInfo.getServerSortDir());
          if(!file.exists())
             file.mkdirs();
          Sorter.setDataDirectory(file);

          // Initialize the serial number path for this server.
          CheckSerialNumber.setSerialNumberPath(
                                 DistInfo.getServerSerialNumberFilePath());
       }
       catch(Throwable t)
       {
          ECMap.throwXDBEx(t);
       }
       m_bActive = true;
    }

    /** Shuts down the ServerSystemManager and frees the resources associated with this object.
    */
    public static void shutdown() throws XDBException
    {
        ErrMsg.assertCondition(m_bActive,1001,"ServerSystemManager");
        closeAllSessions();
        m_bActive = false;
    }

    /** Close all db sessions associated with this server.
    */
    private static void closeAllSessions()
    {
        cm_sesMgrImpl.closeAllDBSessions();
    }

    /** Close the referenced db sessions for the db name.
    */
    public static void closeDBSessionsForName(String dbName)
    {
        Object[] trans = m_vGlobTran.toArray();
        for(int i=0; i<trans.length; i++) {
            ((GlobalTransactionImpl)trans[i]).closeDBSessionsForName(dbName);
        }
        cm_sesMgrImpl.closeDBSessionsForName(dbName);
    }

    /** Get a server global transaction.
      @param srvAuth the authentication info of the user.
    */
    public static GlobalTransaction getGlobalTransaction(ServerAuthInfo srvAuth)
        throws XDBException
    {
      ErrMsg.assertCondition(m_bActive,1001,"ServerSystemManager");

      GlobalTransactionImpl goTran = new GlobalTransactionImpl(srvAuth);
      goTran.init(cm_sesMgrImpl);
      m_vGlobTran.addElement(goTran);
      return goTran;
    }

    /** Release the global transaction. This is called by the global transaction.
    @see GlobalTransaction
      This has to be ran on the server to indicate to the system that
      the transaction is complete.
    */
    public static void releaseGlobalTransaction(GlobalTransactionImpl gti)
    {
      for(int i=0; i<m_vGlobTran.size(); i++) {
          GlobalTransactionImpl globTran = (GlobalTransactionImpl)m_vGlobTran.elementAt(i);
          if (globTran == gti) {
            m_vGlobTran.removeElement(globTran);
            return;
          }
      }
    }

   public static SrvServerConfigMgr getServerConfigMgr(ServerAuthInfo srvAuth)
       throws XDBException
   {
     synchronized(ServerSystemManager.class)
     {
       if(m_serverConfigMgr == null)
       {
          if(srvAuth == null)
             srvAuth = SrvUserMgrImpl.getAdminAuthInfo();
          SrvServerConfigMgrImpl mgr = new SrvServerConfigMgrImpl();
          mgr.init(srvAuth,cm_sesMgrImpl);
          m_serverConfigMgr = mgr;
       }
       return m_serverConfigMgr;
     }
   }

    /** Returns if this singleton is active.
    */
  public static boolean isActive()
  {
    return m_bActive;
  }


}
