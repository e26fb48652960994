/*
 * One server account: USID, name, stored password string, group ids and its own permission
 * overrides, along with the binary record format that SrvUserMgrImpl reads and writes in the
 * security file. Records are loaded into an object built by the no-argument constructor. Accounts
 * created in code use the four-argument constructor, which starts with empty permissions.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.Encryption;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public class UserImpl implements User, DataStreamable
{

    /**
     * Stays -1 until dataLoad or the four-argument constructor sets it.
     */
    int m_USID = -1;
    // Saved user's name
    String m_userName = null;
    String m_encryptedPassword = null;
    /**
     * Group ids as Integer objects; getGroups returns this same vector.
     */
    Vector m_vGroups = new Vector();
    /**
     * Null after the no-argument constructor until dataLoad creates it, so the permission methods
     * need a loaded or fully constructed user.
     */
    Permissions m_permissions = null;

    public UserImpl()
    {
        m_USID = -1;
        m_userName = null;
        m_encryptedPassword = null;
    }

    public UserImpl(int usid, String username, String encrypPwd, Vector vGroups)
    {
        m_USID = usid;
        m_userName = username;
        m_encryptedPassword = encrypPwd;
        m_vGroups = vGroups;

        m_permissions = new Permissions();
        
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getEncryptedPassword()
    {
        return m_encryptedPassword;
    }

    public Vector getGroups()
    {
        return m_vGroups;
    }

    public void setPermission(byte resourceId, byte operation,byte operationFlag)
    {
        m_permissions.setPermission(resourceId, operation, operationFlag);
    }

    public void clearPermissions()
    {

    }
    public void clearPermissions(byte resourceId)
    {
         m_permissions.clearPermissions(resourceId);    
   
    }
    public byte getPermission(byte rscid, byte permid)
    {
        return m_permissions.checkPermission(rscid, permid);
    }

    public int getUSID()
    {
        return m_USID;
    }

    public void setPassword(String pwd)
    {
        m_encryptedPassword = pwd;
    }

    /**
     * Record layout: int length of the encrypted name, int USID, encrypted name bytes, int
     * password length, password bytes in the default charset, int group count, each group id, then
     * the permission block. The name length comes first so a reader can stop on a non-positive
     * value.
     */
    public void dataSave(DataOutput out) throws IOException
    {
        byte bVal[] = Encryption.encrypt(m_userName.getBytes());
		out.writeInt(bVal.length);
        out.writeInt(m_USID);
        out.write(bVal);
        bVal = m_encryptedPassword.getBytes();
        out.writeInt(bVal.length);
        out.write(bVal);        		
         out.writeInt(m_vGroups.size());
        for (int i = 0; i < m_vGroups.size(); i++)
        {
            out.writeInt(((Integer)m_vGroups.elementAt(i)).intValue());
        }
        m_permissions.dataSave(out);
        
    }
	public void dataLoad(DataInput dis) throws IOException
	{
	    byte bVal[];
	    Integer tmpInt;
	    int iNumGrps;
	    int iLength =    dis.readInt();
	    // A non-positive length is the end marker that saveUsers writes; it is reported as an
	    // IOException so the loader stops.
	    if (iLength <= 0) {
	        throw new IOException();
		}

		m_USID    = dis.readInt();
        
        //read user name

        bVal = new byte[iLength];
        dis.readFully(bVal,0, bVal.length);
        m_userName = new String(Encryption.decrypt(bVal));


        //read encrypted password
        iLength = dis.readInt();
        bVal = new byte[iLength];
        dis.readFully(bVal,0, bVal.length);
        m_encryptedPassword = new String(bVal);        
        
        //read groups
        iNumGrps = dis.readInt();
        for (int i = 0; i < iNumGrps; i++) {
            tmpInt = new Integer(dis.readInt());
            // On the empty vector of a fresh object, add(i, ...) appends the group ids in file
            // order.
            m_vGroups.add(i,tmpInt);
        }
        m_permissions = new Permissions();
        m_permissions.dataLoad(dis);
   	}
   	
    public void getPermissionXML(FlexStringBuffer strBuffer)
    {
      	m_permissions.getPermissionXML(strBuffer);
    }
    public void displayPermissions()
    {
        m_permissions.displayPermissions();
    }
}
