package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.Md5;

import java.io.IOException;
import java.util.Vector;

/** Information that is immutable and must always be valid for a
  * User that is connected to the system. This is the base class.
  * For a network client, this class should be subclassed to
  * re-create this object when the client connects. The server
  * should validate whatever data you send.
  *
  * For a client that runs in the same memory space as the server
  * the getServerAuthInfo method within SrvUserManager can be
  * used instead. This returns the ServerAuthInfo to be used
  * after validation by the manager. For better security this
  * class can be subclassed and the server can check that the
  * specific ServerAuthInfo was only created by the server.
  * All ServerAuthInfo objects must be immutable.
  */
public class ServerAuthInfo
{
      /** Group id of the administrators. */
      public static final int ADMINISTRATORGROUPID = 0;

      /** Group id of the users. */
      public static final int USERGROUPID = 1;

      /** The user name.
      */
      String m_userName;

      /** The user's encrypted password.
      */
      String m_encryptedPassword;

      /** The user's unique System id.
      */
      int m_USID;

      /** The group system ids the user belongs to. If user does not belong
        * to any group this is null.
      */
      Vector m_vGroupUSIDs = null;


      /** Create with user's base system id and encrypted password.
        The group Ids are used if the groups are known.
      */
      public ServerAuthInfo(String userName,
                                String encryptedPass,
                                int USID,
                                Vector vGroupIDs)
      {
        m_userName = userName;
        m_encryptedPassword = encryptedPass;
        m_USID = USID;
        m_vGroupUSIDs = vGroupIDs;
      }

      /** Create with user name and encrypted password.
      */
      public ServerAuthInfo(String userName, String encryptedPass)
      {
        m_userName = userName;
        m_encryptedPassword = encryptedPass;
        m_USID = -1;
        m_vGroupUSIDs = null;
      }

      /** Creates a ServerAuthInfo for the administrator.
      */
      public ServerAuthInfo()
      {
        m_userName = "administrator";
        try
        {
          m_encryptedPassword = new Md5((m_userName + "goxmldb")).getDigestString();
        }
        catch(IOException ioe)
        {
          System.out.println("problem encrypting pass");
        }
        m_USID = 0;
        m_vGroupUSIDs = new Vector();
        m_vGroupUSIDs.addElement(new Integer(USERGROUPID));
        m_vGroupUSIDs.addElement(new Integer(ADMINISTRATORGROUPID));
      }

      public String getEncryptedPassword()
      {
        return m_encryptedPassword;
      }

      public String getUserName()
      {
        return  m_userName;
      }

      public int getUSID()
      {
        return m_USID;
      }

      public Vector getGroupUSIDs()
      {
        return m_vGroupUSIDs;
      }
}
