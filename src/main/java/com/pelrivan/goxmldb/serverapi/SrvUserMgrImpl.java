/*
 * Keeps the server's user accounts in memory and in the security file, authenticates logins, and
 * decides and edits per-user permissions. init loads the file once into m_vUsers and records
 * m_lastUID; every method that changes an account (createUser, deleteUser, setPassword, the
 * permission setters) then rewrites the whole file through saveUsers. Access checks go through
 * requestPermission, which combines the permissions of the user's groups with the user's own
 * overrides, and getEffectivePermissionXML renders a similar combination as letter codes. init
 * must run before any other instance method, because the file path and the config manager are set
 * there.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.PermissionSetting;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.goxmldb.util.ResourceType;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Md5;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SrvUserMgrImpl implements SrvUserMgr, Permittable
{
    /**
     * Path of the security file, taken from DistInfo in init and reused by saveUsers.
     */
    String m_userFile = null;
    /**
     * UserImpl records in file order; lookups scan it linearly by name or USID.
     */
    Vector m_vUsers = new Vector();
    /**
     * Highest USID issued so far, persisted as the file header, so IDs of deleted users are not
     * handed out again after a restart.
     */
    int m_lastUID = 0;
    SrvServerConfigMgr m_configMgr;
	/**
	 * Group-level permissions consulted by requestPermission and getEffectivePermissionXML for
	 * members of the administrator and user groups.
	 */
	Permissions m_AdminGrpPerms = new Permissions("administrator");
	Permissions m_UserGrpPerms = new Permissions("user");
	/**
	 * When true, requestPermission grants every request without looking at the user.
	 */
	public static boolean DEBUG;

	// debug mode is switched on by the presence of the DEBUG system property
	static {
		if (System.getProperty("DEBUG") != null) {
			DEBUG = true;
		} else {
			DEBUG = false;
		}
	}

    /**
     * Reads the header int into m_lastUID, then loads records until UserImpl.dataLoad throws. That
     * covers both the end of the file and the trailing zero length that saveUsers writes. A read
     * error inside a record also ends loading, keeping the users read so far. A missing file or an
     * unreadable header becomes an XDBException.
     */
    public void init(SrvServerConfigMgr configMgr) throws XDBException
    {
		m_configMgr = configMgr;
		m_userFile = DistInfo.getServerSecurityFilePath();
		DataInputStream s = null;
		try {
            s = new DataInputStream(new FileInputStream(new File(m_userFile)));
            m_lastUID = s.readInt();
			while (true) {
				UserImpl tmpUser = new UserImpl();
				try {
                    tmpUser.dataLoad(s);
				}
				catch (IOException e) {
					break;
				}
				// Reached only when the record loaded completely, so a partly read record is never
				// added.
				m_vUsers.addElement(tmpUser);
			}
			s.close();
		} catch (IOException e) {
            if (s != null) try { s.close(); } catch (IOException ec) {}
            throw new XDBException(XDBException.EC_Unclassified,e.getMessage());
        }

    }

    /**
     * Lists every user name as a <User> element. An exception from the check is rewrapped as
     * "permission denied", while a plain false return leaves xmlBuffer untouched.
     */
    public void getInfoXML(ServerAuthInfo authInfo, FlexStringBuffer xmlBuffer) throws XDBException
	{
        boolean permitted= false;
        try {
            permitted = requestPermission(authInfo, ResourceType.USER_RSRC_ID,
                                  Permission.READ_PERMISSION_ID);
        }
        catch (XDBException e) {
            throw new XDBException(XDBException.EC_Unclassified, "permission denied");
        }
        if (!permitted)
        {
            return;
        }
		xmlBuffer.append("<Users>\n");
		for (int i = 0; i < m_vUsers.size(); i++) {
			UserImpl tmpUser = (UserImpl)m_vUsers.elementAt(i);
			xmlBuffer.append("\t<User name=\"" + tmpUser.getUserName() + "\" />\n");
		}

		xmlBuffer.append("</Users>\n");
	}
	
    /**
     * An exception from either read check, on the user resource or on resource id 16, aborts
     * before anything is appended. For each user it writes the stored permission entries, then the
     * effective ones.
     */
    public void getPermissionXML(ServerAuthInfo authInfo, FlexStringBuffer strBuffer) throws XDBException
    {
		try {
			requestPermission(authInfo, ResourceType.USER_RSRC_ID, Permission.READ_PERMISSION_ID);
			requestPermission(authInfo, (byte) 16, Permission.READ_PERMISSION_ID);
		}
		
		catch (XDBException  ve) {
			throw new XDBException(XDBException.EC_Unclassified, "permission denied");
		}
		strBuffer.append("\n<Permissions>\n");	
		
		for (int i = 0; i < m_vUsers.size(); i++) {
			UserImpl tmpUser = (UserImpl)m_vUsers.elementAt(i);
			strBuffer.append("\t<User username=\"" + tmpUser.getUserName() + "\">\n");
			tmpUser.getPermissionXML(strBuffer);
			getEffectivePermissionXML(strBuffer, tmpUser);
			strBuffer.append("\t</User>\n");
		}
		strBuffer.append("\n</Permissions>\n");
    }


	/**
	 * Appends one EffPerm element per resource. Its effective attribute concatenates a letter per
	 * permission: C, R, U, D or P when granted, the same letter prefixed with "-" when denied, and
	 * nothing when undecided. For example, a user with own YES for create and own NO for delete on
	 * the user resource, in a group whose setting is NONE for both, gets resource="user"
	 * effective="C-D".
	 */
	private void getEffectivePermissionXML(FlexStringBuffer strBuffer, UserImpl tmpUser)
	{
		byte resourceval[] = { ResourceType.PUBLIC_DOC_RSRC_ID, ResourceType.USER_RSRC_ID, 
								ResourceType.DATABASE_RSRC_ID, ResourceType.ROOTELEMENT_RSRC_ID,
								ResourceType.INDEX_RSRC_ID};
		byte permval[] = { Permission.CREATE_PERMISSION_ID, Permission.READ_PERMISSION_ID,
							Permission.UPDATE_PERMISSION_ID, Permission.DELETE_PERMISSION_ID,
							Permission.PERMISSION_PERMISSION_ID};
		for (int res = 0; res < resourceval.length; res++) {
			strBuffer.append("\t\t<EffPerm resource=\"");
			switch (resourceval[res]) {
				case ResourceType.PUBLIC_DOC_RSRC_ID:
					strBuffer.append("document\" effective=\"");
					break;
				case ResourceType.USER_RSRC_ID:
					strBuffer.append("user\" effective=\"");
					break;
				case ResourceType.DATABASE_RSRC_ID:
					strBuffer.append("database\" effective=\"");
					break;
				case ResourceType.ROOTELEMENT_RSRC_ID:
					strBuffer.append("root\" effective=\"");
					break;
				case ResourceType.INDEX_RSRC_ID:
					strBuffer.append("index\" effective=\"");
					break;
			}
			for (int perm = 0; perm < permval.length; perm++) {
				// finalpermission is decided per group from four combinations of group and user
				// values. Any other combination keeps the previous group's result, so with several
				// groups the last matching combination wins, and -1 produces no letter.
				int finalpermission = -1;
				int userpermission = -1;
				int grouppermission = -1;
				userpermission = tmpUser.getPermission(resourceval[res], permval[perm]);
				//get group
				Vector tmpGrps = tmpUser.getGroups();
				for (int g = 0; g < tmpGrps.size(); g++) {
					Integer groupId = (Integer)tmpGrps.elementAt(g);
					// Reset for each group, so a group that is neither the user nor the
					// administrator group stays -1, which none of the four combinations accepts.
					grouppermission = -1;
					if (groupId.intValue() == ServerAuthInfo.USERGROUPID) {
						grouppermission = m_UserGrpPerms.checkPermission(resourceval[res], permval[perm]);	
					}
					if (groupId.intValue() == ServerAuthInfo.ADMINISTRATORGROUPID) {
						grouppermission = m_AdminGrpPerms.checkPermission(resourceval[res], permval[perm]);
					}
					if ((grouppermission == Permission.NONE_PERMISSION && userpermission == Permission.YES_PERMISSION)) {
						finalpermission = Permission.YES_PERMISSION;
					}
					else if ((grouppermission == Permission.NONE_PERMISSION && userpermission == Permission.NO_PERMISSION)) {
						finalpermission = Permission.NO_PERMISSION;
					}
					else if ((grouppermission == Permission.YES_PERMISSION && userpermission == Permission.NONE_PERMISSION)) {
						finalpermission = Permission.YES_PERMISSION;
					}
					else if ((grouppermission == Permission.YES_PERMISSION && userpermission == Permission.YES_PERMISSION)) {
						finalpermission = Permission.YES_PERMISSION;
					}
				}

				if (finalpermission == Permission.YES_PERMISSION) {
					switch (permval[perm]) {
						case Permission.CREATE_PERMISSION_ID:
							strBuffer.append("C");
							break;
						case Permission.READ_PERMISSION_ID:
							strBuffer.append("R");
							break;
						case Permission.UPDATE_PERMISSION_ID:
							strBuffer.append("U");
							break;
						case Permission.DELETE_PERMISSION_ID:
							strBuffer.append("D");
							break;
						case Permission.PERMISSION_PERMISSION_ID:
							strBuffer.append("P");
							break;
					}
				}
				if (finalpermission == Permission.NO_PERMISSION) {
					switch (permval[perm]) {
						case Permission.CREATE_PERMISSION_ID:
							strBuffer.append("-C");
							break;
						case Permission.READ_PERMISSION_ID:
							strBuffer.append("-R");
							break;
						case Permission.UPDATE_PERMISSION_ID:
							strBuffer.append("-U");
							break;
						case Permission.DELETE_PERMISSION_ID:
							strBuffer.append("-D");
							break;
						case Permission.PERMISSION_PERMISSION_ID:
							strBuffer.append("-P");
							break;
					}
				}
			} //permval
			strBuffer.append("\" />\n");
		} //resourceval
	}

	/**
	 * The caller must exist by name and hold create permission on the user resource, and the new
	 * name must be unused. The new account joins only the user group, takes the next USID and is
	 * saved at once. Example: with m_lastUID 7 the new user gets USID 8, and 8 becomes the file
	 * header.
	 */
	public void createUser(ServerAuthInfo authInfo, ServerAuthInfo newAuthInfo) throws XDBException
	{
		UserImpl tmpUser = findUser(authInfo.getUserName());
		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified," permission denied");
		}
 
		boolean permitted = false;
        permitted = requestPermission(authInfo, ResourceType.USER_RSRC_ID, Permission.CREATE_PERMISSION_ID);
		if (!permitted) {
			throw new XDBException(XDBException.EC_Unclassified," permission denied");
		}

        tmpUser = findUser(newAuthInfo.getUserName());
        if (tmpUser != null) {
            throw new XDBException(XDBException.EC_Unclassified, tmpUser.getUserName()+" already exists");
        }
        Vector vGroups = new Vector();
        vGroups.addElement(new Integer(ServerAuthInfo.USERGROUPID));

        // The password is stored exactly as newAuthInfo supplies it in its encrypted form.
        tmpUser = new UserImpl(++m_lastUID,newAuthInfo.getUserName(),newAuthInfo.getEncryptedPassword(), vGroups);
        m_vUsers.addElement(tmpUser);
        saveUsers();
	}

	/**
	 * The name "administrator" is refused before any other check, so that account cannot be
	 * removed here. Otherwise the caller must exist and hold delete permission on the user
	 * resource, and the target must exist.
	 */
	public void deleteUser(ServerAuthInfo authInfo, String username) throws XDBException
	{
		if (username.compareTo("administrator") == 0) {
			throw new XDBException(XDBException.EC_Unclassified," permission denied");
		}
		// Validate user
		UserImpl tmpUser = findUser(authInfo.getUserName());
		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}

		// Check for permission to delete users
		boolean permitted = false;
        permitted = requestPermission(authInfo, ResourceType.USER_RSRC_ID, Permission.DELETE_PERMISSION_ID);
		if (!permitted) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}
		// Delete user
        tmpUser = findUser(username);        
		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,username+"user does not exist");
		}
        // Removal does not lower m_lastUID, so the freed USID is not reused.
        m_vUsers.removeElement(tmpUser);

        saveUsers();
	}

    /**
     * oldPwd is compared with the stored encrypted password as-is, so callers pass the encrypted
     * form, and newPwd is stored unchanged. On a mismatch it returns false without saving. Only
     * the caller's own account is changed.
     */
    public boolean setPassword(ServerAuthInfo authInfo,String oldPwd, String newPwd) throws XDBException
    {
        boolean changed = false;
        UserImpl tmpUser = findUser(authInfo.getUserName());
		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}        
		try {
			if (oldPwd.compareTo(tmpUser.getEncryptedPassword())== 0) {
				tmpUser.setPassword(newPwd);
				changed = true;
				saveUsers();
			}
		}
		catch (Exception e) {
                throw new XDBException(XDBException.EC_Unclassified, e.getMessage());
        }
        return changed;
    }

    /**
     * Challenge check: the client's digest must equal the MD5 of the stored encrypted password
     * followed by the decimal nonce; for nonce 42 that is the hash of password+"42". An unknown
     * name gives "permission denied" and a wrong digest gives an authentication failure. On
     * success the returned info carries the user's USID and groups.
     */
    public ServerAuthInfo getAuthInfo(String username,String digest,int nonce) throws XDBException
    {
        UserImpl tmpUser = findUser(username);

		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}

		try {
			Md5 md5p = new Md5(tmpUser.getEncryptedPassword() + nonce);
			if (md5p.getDigestString().compareTo(digest)!= 0) {
				throw new XDBException(XDBException.EC_AuthenticationFailed,ErrMsg.MID_AuthenticationFailed_1,username);
			}
		} catch (XDBException e) {
			throw e;
		} catch (Exception e) {
			throw new  XDBException(XDBException.EC_Unclassified,e.getMessage());
		}
		return new ServerAuthInfo(username,tmpUser.getEncryptedPassword(),tmpUser.getUSID(),tmpUser.getGroups());
    }

    /**
     * Builds auth info for the in-memory account named "administrator", and fails if init loaded
     * no such account.
     */
    public ServerAuthInfo getDfltAuthInfo() throws XDBException
    {
		UserImpl tmpUser = findUser("administrator");
		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,"administrator user is unknown?");
		}
		return new ServerAuthInfo(tmpUser.getUserName(),tmpUser.getEncryptedPassword(),tmpUser.getUSID(),tmpUser.getGroups());
	}
	
	/**
	 * Static, so it reads the security file itself without needing init. It skips the header and
	 * loads records until one has USID 0 or loading fails. It returns null only if the file cannot
	 * be opened or its header cannot be read.
	 */
	public static ServerAuthInfo getAdminAuthInfo() throws XDBException
	{
		String fileName = DistInfo.getServerSecurityFilePath();
		
		DataInputStream s = null;
		UserImpl  user = null;
		
		try {
            s = new DataInputStream(new FileInputStream(new File(fileName)));
            s.readInt();
			// stops at the user with USID 0 or at the end of the file
			while (true) {
				user = new UserImpl();
				try {
					user.dataLoad(s);
				}
				catch (IOException e) {
					break;
				}
                if (user.getUSID() == 0) {
                    break;
                }
			}
			s.close();
		} catch (IOException e) {
			if (s != null) try { s.close(); } catch (IOException ec) {}
			return null;
		}		
		return new ServerAuthInfo(user.getUserName(),user.getEncryptedPassword(),user.getUSID(),user.getGroups());
	}

    /**
     * Looks the caller up by USID, not by name. Each user or administrator group in the user's
     * list overwrites the group value, so the last such group in the list decides. If none
     * matched, or its check returned -1, the request is refused outright. Otherwise the user's own
     * NO refuses, own YES grants, and failing both a group YES grants. Example: group YES with
     * user NONE grants, while group YES with user NO refuses.
     */
    public boolean requestPermission(ServerAuthInfo authInfo,byte resourceId, byte permissionId) throws XDBException
    {
	if(DEBUG) return true;
        if (authInfo == null) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
        }

        UserImpl tmpUser = findUser(authInfo.getUSID());
        if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
        }
        byte userpermission = -1;
        byte grouppermission = -1;


		Vector tmpGrps = tmpUser.getGroups();
		for (int g = 0; g < tmpGrps.size(); g++) {
			Integer groupId = (Integer)tmpGrps.elementAt(g);
			if (groupId.intValue() == ServerAuthInfo.USERGROUPID) {
				grouppermission = m_UserGrpPerms.checkPermission(resourceId, permissionId);	
			}
			if (groupId.intValue() == ServerAuthInfo.ADMINISTRATORGROUPID) {
				grouppermission = m_AdminGrpPerms.checkPermission(resourceId, permissionId);
			}
		}

        //check overrides
		if (grouppermission == -1) {
			return false;
		}
        userpermission = tmpUser.getPermission(resourceId, permissionId);
        if (userpermission == Permission.NO_PERMISSION) {
            return false;
        }
        else if ((userpermission == Permission.YES_PERMISSION )) {
            return true;
		}
		else if ((grouppermission == Permission.YES_PERMISSION)) {
            return true;
		}
        return false;

    }

    /**
     * A null authInfo returns false without throwing. Otherwise the caller needs PERMISSION
     * permission on the same resource; the setting is then written onto the user found by usid and
     * saved. permissionId is passed as both the operation and the operation flag.
     */
    public boolean setPermission(ServerAuthInfo authInfo, int usid,byte resourceId, byte permissionId) throws XDBException
    {
        if (authInfo == null) {
            return false;
        }
        if (!requestPermission(authInfo, resourceId, Permission.PERMISSION_PERMISSION_ID)) {
            throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}

        UserImpl tmpUser = findUser(usid);
        if (tmpUser == null) {
            throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}

		tmpUser.setPermission(resourceId, permissionId, permissionId);
		saveUsers();
		return true;
	}

    /**
     * The caller is looked up by USID and must hold PERMISSION permission on the user resource.
     * The target found by usid then has clearPermissions() called, and the file is rewritten.
     */
    public boolean clearPermission(ServerAuthInfo authInfo, int usid) throws XDBException
    {
        if (authInfo == null) {
            return false;
        }
        UserImpl tmpUser = findUser(authInfo.getUSID());
        if (tmpUser == null) {
            throw new XDBException(XDBException.EC_Unclassified,"permission denied");
        }
        if (!requestPermission(authInfo, ResourceType.USER_RSRC_ID, Permission.PERMISSION_PERMISSION_ID)) {
            throw new XDBException(XDBException.EC_Unclassified,"permission denied");
        }
        tmpUser = findUser(usid);
        if (tmpUser == null) {
            throw new XDBException(XDBException.EC_Unclassified,"permission denied");
        }

        tmpUser.clearPermissions();
        saveUsers();
        return true;
    }
	
	/**
	 * Clears the named user's settings for one resource type after a PERMISSION check on that
	 * type, then saves. In DEBUG mode authInfo is replaced by a default ServerAuthInfo, the check
	 * passes anyway, and all permissions are dumped to stdout.
	 */
	public boolean clearPermission(ServerAuthInfo authInfo,String userName,byte resourceType,String resourcePath,boolean recursive) throws XDBException
	{
		if (DEBUG)
		{
			authInfo = new ServerAuthInfo();
		}
		UserImpl tmpUser = findUser(userName);
		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}
		if (!requestPermission(authInfo, resourceType, Permission.PERMISSION_PERMISSION_ID)) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}

		tmpUser.clearPermissions(resourceType);
		saveUsers();
		if (DEBUG)
		{
			printPermissionXML();
		}
		return true;

	}

    public Vector getPermissions(ServerAuthInfo authInfo) throws XDBException
    {
        return null;
    }
    public Vector getResourcePath() throws XDBException
    {
        return null;
    }

    /**
     * Linear scan; returns null when no user has that USID.
     */
    private UserImpl findUser(int usid)
    {
        UserImpl tmpUser = null;
        for (int i = 0; i < m_vUsers.size(); i++) {
            tmpUser = (UserImpl)m_vUsers.elementAt(i);
            if (tmpUser.getUSID() == usid)
                return tmpUser;
        }
        return null;
    }

    /**
     * Exact, case-sensitive name match via compareTo; returns null when the name is absent.
     */
    private UserImpl findUser(String username)
    {
        UserImpl tmpUser = null;
        for (int i = 0; i < m_vUsers.size(); i++) {
            tmpUser = (UserImpl)m_vUsers.elementAt(i);
            if (tmpUser.getUserName().compareTo(username) == 0)
                return tmpUser;
        }
        return null;
    }

    /**
     * Overwrites the whole file: the m_lastUID header, each user record, then an int 0. init and
     * getAdminAuthInfo read that 0 as a non-positive name length and stop there. Open and write
     * failures are printed and turned into XDBException; any exception from the second close in
     * finally is ignored.
     */
    private void saveUsers() throws XDBException
    {
        DataOutputStream s = null;
        try {
            s = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(m_userFile))));
            s.writeInt(m_lastUID);
            try {
                for (int i = 0; i < m_vUsers.size(); i++) {
                    ((UserImpl)m_vUsers.elementAt(i)).dataSave(s);
                }
                s.writeInt(0);
                s.close();
            }
            catch (IOException ee)
            {
                System.out.println("Problem writing to "+m_userFile);
                throw new XDBException(XDBException.EC_Unclassified,"Problem writing to "+m_userFile);
            }
        }
        catch (IOException e)
        {
            System.out.println("Problem opening "+m_userFile);
            throw new XDBException(XDBException.EC_Unclassified,"Problem opening "+m_userFile);
        }
        finally
        {
            if (s != null) try { s.close(); } catch (IOException ec) {}
        }
    }


	/**
	 * Only resource type 0 is handled; any other type returns false. Every setting is
	 * permission-checked before any is applied, so one denial leaves the user unchanged. Each
	 * setting's operation and flag ids are OR-ed into one byte and passed to setPermission, which
	 * checks again and saves. An XDBException there is printed, and the remaining settings still
	 * go ahead.
	 */
	public boolean setPermissions(ServerAuthInfo authInfo, byte resourceType,String resourceName,String userName,Vector permissionSettings) throws XDBException
	{

		if(DEBUG)
		{
			authInfo = new ServerAuthInfo();
		}
		if (resourceType != 0) {
			return false;
		}
		PermissionSetting pSet;
		UserImpl tmpUser = findUser(userName);
		if (tmpUser == null) {
			throw new XDBException(XDBException.EC_Unclassified,"permission denied");
		}
		for (int i = 0; i < permissionSettings.size(); i++) {
			pSet = (PermissionSetting)permissionSettings.elementAt(i);
			if (!requestPermission(authInfo, ResourceType.convertStringToId(pSet.getResource()), Permission.PERMISSION_PERMISSION_ID)) {
				throw new XDBException(XDBException.EC_Unclassified,"permission denied");
			}
		}

		for (int i = 0; i < permissionSettings.size(); i++) {
			pSet = (PermissionSetting)permissionSettings.elementAt(i);
			try {
				byte pperm = (byte) (ResourceType.convertOperationStringToId(pSet.getOperation()) | ResourceType.convertOperationFlagStringToId(pSet.getOperationFlag())); 

				setPermission(authInfo, tmpUser.getUSID(), ResourceType.convertStringToId(pSet.getResource()), pperm);
			}
			catch (XDBException ve) {
					System.out.println("FIXME-requestPermission threw an exception in setPermissions");
			}
		}
        saveUsers();
		if(DEBUG)
		{
			printPermissionXML();
		}
        return true;
    }

	public void getPermissionXML(String name,String path,FlexStringBuffer xmlBuffer)
	{
	}	
	/******************************************************************************
	 * Name    : printPermissionXML
	 * u-param : None
	 * c-param : None
	 * returns : None
	 * func    : Prints all permissions for all users in XML format to stdout.
	 ******************************************************************************/
	public void printPermissionXML()
	{
		FlexStringBuffer xmlBuffer = new FlexStringBuffer();
		// Casts the config manager passed to init in order to get the server's own auth info. If
		// the permission check throws, whatever was already appended is still printed.
		SrvServerConfigMgrImpl tmpMgr = (SrvServerConfigMgrImpl)m_configMgr;

		try {
			getPermissionXML(tmpMgr.getServerAuthInfo(), xmlBuffer);
		}
		catch (XDBException ve) {
			System.out.println("getPermission threw an exception");
		}
		System.out.println(xmlBuffer.toString());
	}

} // SrvUserMgrImpl
