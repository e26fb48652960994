package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.EffectivePermissions;
import com.pelrivan.goxmldb.PermissionSetting;
import com.pelrivan.goxmldb.UserInfo;
import com.pelrivan.goxmldb.UserMgr;
import com.pelrivan.goxmldb.UserPermissions;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;
import com.pelrivan.goxmldb.serverapi.SrvServerConfigMgr;
import com.pelrivan.goxmldb.serverapi.SrvServerConfigMgrImpl;
import com.pelrivan.goxmldb.serverapi.SrvUserMgr;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Md5;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *	This is an implementation of the <code>UserMgr</code> interface
 *	used for managing user account information.
 * *@see Server
 */
public class UserMgrImpl implements UserMgr {
	/**
	 *		The instance of the <code>UserMgrImpl</code> singleton.
	 */
	static private UserMgrImpl cm_instance = null;

	
	/**
	 *		The collection of <code>UserInfo</code> objects, used
	 *		to pass back user information.
	 */
	private Vector m_vUsers = new Vector();
	
	/**
	 *		The collection of <code>UserPermissions</code> objects, used
	 *		to pass back user permission information.
	 */
	private Vector m_vUserPermissions = new Vector();	
	
	private ServerConfigMgrImpl m_srvConfigMgr = null;

	
	
	
	/**
	 *		Private constructor that initializes this singleton by
	 *		loading all available user information and user permissions.
	 */
	private UserMgrImpl() throws XDBException, IOException {
		m_srvConfigMgr = ServerConfigMgrImpl.getServerConfigMgrImpl(null);
		loadUserInfos();
		loadUserPermissions();
	}
	
	
	/**
	 * 		A static method that returns the UserMgr singleton object.
	 */
	public static UserMgrImpl getUserMgrImpl() throws XDBException, IOException {
		if(cm_instance==null) {
			cm_instance = new UserMgrImpl();
		}
		return(cm_instance);
	}


	
	// Reloads the user information and user permissions
	public void refresh() throws XDBException {
		refreshUserInfos();
		refreshUserPermissions();
	}

	
	
	/**
	 *		This is just the private helper routine that can periodically refresh our data
	 */
	private void refreshUserInfos() throws XDBException	{
		m_vUsers.clear();
		loadUserInfos();	
	}
	
	
	/**
	 *		This is just the private helper routine that can periodically refresh our data
	 */	
	private void refreshUserPermissions() throws XDBException	{
		m_vUserPermissions.clear();
		loadUserPermissions();
	}
	
	
	/**
	 *		We ask the server to authenticate the specified username and password.
	 *		We return <code>true</code> if the server finds matching
	 *		authentication info for the user, and <code>false</code> if it does not.
	 */
	public boolean authenticateUser(String userName, String password) throws XDBException {
		AuthenticationInfo		ai = null;
		ai = new AuthenticationInfo(userName, password);
		ServerAuthInfo sai = null;
		{
			// Create ServerConfigMgrImpl object, then get user's server auth info
			ServerConfigMgrImpl							serverMgr; 
	
			try
			{
				m_srvConfigMgr = serverMgr = ServerConfigMgrImpl.getServerConfigMgrImpl(ai);
				sai = serverMgr.getSrvServerConfigManager().getUserMgr()
								.getAuthInfo(	ai.getUserName(),
												(new Md5(ai.getEncryptedPassword()+1)).getDigestString(), 1);
			}catch(IOException e)
			{
				ECMap.throwXDBEx(e);
			}
		}		
		
		if(sai==null) {
			return(false);
		}
		else {
			return(true);
		}
	}
	
	/**
	 *		We create a new user with the specified information,
	 *		on behalf of the currently authenticated user.
	 */
	public void createUser(AuthenticationInfo authInfo) throws XDBException {
		
		AuthenticationInfo 	ai;
		ai	=	m_srvConfigMgr.getCurrentAuthenticationInfo();		
		
		SrvUserMgr 			mgr	=	ServerConfigMgrImpl.getSrvServerConfigManager().getUserMgr();		
		ServerAuthInfo		callerAuthInfo = null;
		ServerAuthInfo 		newUserAuthInfo = null;		
		
		try	{				
			callerAuthInfo = mgr.getAuthInfo(	ai.getUserName(),
									(new Md5(ai.getEncryptedPassword()+1)).getDigestString(), 1);						
							
			newUserAuthInfo = new ServerAuthInfo(	authInfo.getUserName(),
										authInfo.getEncryptedPassword());
			
		}catch(IOException e)	{
			ECMap.throwXDBEx(e);
		}
		
		mgr.createUser(callerAuthInfo, newUserAuthInfo);
		
		// Map user name to a UserInfo object 
		UserInfoImpl ui;
		ui = new UserInfoImpl(	authInfo.getUserName());
		m_vUsers.add(ui);
	}

	/**
	 *		We delete the user that goes with the specified name,
	 *		on behalf of the currently authenticated user.
	 */
	public void deleteUser(String userName) throws XDBException	
	{
		SrvUserMgr mgr=ServerConfigMgrImpl.getSrvServerConfigManager().getUserMgr();	
		
		try
		{
			AuthenticationInfo 	ai	=	m_srvConfigMgr.getCurrentAuthenticationInfo();
			
			ServerAuthInfo 		sai	=	mgr.getAuthInfo(	ai.getUserName(),
																(new Md5(ai.getEncryptedPassword()+1)).getDigestString(), 1);
						
			mgr.deleteUser(sai, userName);
			m_vUsers.remove(getUserInfo(userName));
		}
		catch(IOException e)
		{
			ECMap.throwXDBEx(e);
		}
	}
	

	/**
	 *		We return an <code>Enumeration</code> object which
	 *		allows us to enumerate over all users defined, as
	 *		represented by a collection of <code>UserInfo</code> objects.
	 */
	public Enumeration getUserInfoEnum() throws XDBException {
		return(m_vUsers.elements());

	}
	
	/**
	 *		We return a <code>UserInfo</code> object for the
	 *		the user specified by name, returning null if this user
	 *		does not exist.
	 */
	public UserInfo getUserInfo(String name) throws XDBException {
		UserInfoImpl 	ui;
		int 			userCount 	=	m_vUsers.size();
		
		for(int i=0; i < userCount; i++) {
			ui = (UserInfoImpl)	m_vUsers.elementAt(i);
			
			if (name.equals(ui.m_name)){
				return(ui);
			}
		}

		return(null);
	}
	
	
	/**
	 *		This helper method gets the user information via an XML representation,
	 * 		parses the XML, and then constructs a collection of <code>UserInfo</code>
	 *		objects from the <code>name</code> attribute of each <code>User</code> element.
	 */
	private void loadUserInfos() throws XDBException {
		try {
			// Use the FlexStringBuffer class to hold undefined amount of data. 
			FlexStringBuffer buff =	new FlexStringBuffer();	
			SrvServerConfigMgr srvConfigMgr = null;
			srvConfigMgr =	ServerConfigMgrImpl.getSrvServerConfigManager();
			SrvServerConfigMgrImpl	mgr = (SrvServerConfigMgrImpl)srvConfigMgr;
			srvConfigMgr.getUserMgr().getInfoXML(mgr.getServerAuthInfo(), buff);			
			
			InputSource stream = new InputSource(new StringReader(buff.toString())); 
			
			// This variable holds the top level Document interface of the resulting DOM Tree 
			Document dom;			
			// Get the document builder factory
			final DocumentBuilderFactory factory	=	
						DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Using document builder factory above, get a Document Builder class
			DocumentBuilder builder	=
						factory.newDocumentBuilder();
			dom	=	
				builder.parse(stream);
			dom.getDocumentElement();
			
			final NodeList usersList = 
						dom.getElementsByTagName("User");
			for (int i = 0; i < usersList.getLength(); i++) {
				final Element userElement = 
						(Element) usersList.item(i);
				final 	String name =	userElement.getAttribute("name");
				final	UserInfoImpl ui = 
						new UserInfoImpl(name);
				m_vUsers.add(ui);
			}			
		} catch (SAXException e1) {
			ECMap.throwXDBEx(e1);
		} catch (ParserConfigurationException e2) {
			ECMap.throwXDBEx(e2);
		} catch (IOException e3) {
			ECMap.throwXDBEx(e3);
		}
	}
	

	/**
	 *		This helper method gets the user permissions via an XML representation,
	 *		parses the XML, and then constructs a collection of
	 *		<code>UserPermissions</code> objects, one per <code>User</code> element.
	 */
	private void loadUserPermissions() throws XDBException		{
		try	{
			// Use the FlexStringBuffer class to hold undefined amount of data. 
			FlexStringBuffer 	buff	=	new FlexStringBuffer();			
			SrvServerConfigMgr 	srvConfigMgr = null;	
			srvConfigMgr 	=	ServerConfigMgrImpl.getSrvServerConfigManager();			
			SrvServerConfigMgrImpl 	mgr = (SrvServerConfigMgrImpl)srvConfigMgr;		
            
			srvConfigMgr.getUserMgr().getPermissionXML(mgr.getServerAuthInfo(), buff);
			
		
			InputSource stream = new InputSource(new StringReader(buff.toString())); 
			
			// This variable holds the top level Document interface of the resulting DOM Tree 
			Document dom;				
			// Get the document builder factory
			DocumentBuilderFactory 	factory	=	
						DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Using document builder factory above, get a Document Builder class
			DocumentBuilder builder	=
						factory.newDocumentBuilder();
			dom	=	builder.parse(stream);
			dom.getDocumentElement();
			
			NodeList usersList = 
						dom.getElementsByTagName("User");
			for (int i = 0; i < usersList.getLength(); i++)
			{
				Vector permVect	=	new Vector();				
				Vector effPermVect	=	new Vector();
				
				Element userElement = 
						(Element) usersList.item(i);				
				String username =	userElement.getAttribute("username");
				
				NodeList permList = 
						userElement.getElementsByTagName("Perm");
				for (int k = 0; k < permList.getLength(); k++)
				{
					Element permElement = 
							(Element) permList.item(k);
					
					String resource =	permElement.getAttribute("resource");
					String op = permElement.getAttribute("op");
					String opFlag =	permElement.getAttribute("opFlag");
					PermissionSetting perm	=	new PermissionSetting(resource,op,opFlag);
					permVect.add(perm);
					
				}
				
				NodeList effpermList = 
						userElement.getElementsByTagName("EffPerm");
				for (int j = 0; j < effpermList.getLength(); j++)
				{
					Element effpermElement = 
							(Element) effpermList.item(j);					
					String resource	=	effpermElement.getAttribute("resource");
					String effective =	effpermElement.getAttribute("effective");
					EffectivePermissions effPerm	=	new EffectivePermissions(resource,effective);
					effPermVect.add(effPerm);
					
				}
				UserPermissions userPerm =	new UserPermissions(username, permVect, effPermVect);
				m_vUserPermissions.add(userPerm);
			}
				
		} catch (SAXException e1) {
			ECMap.throwXDBEx(e1);
		} catch (ParserConfigurationException e2) {
			ECMap.throwXDBEx(e2);
		} catch (IOException e3) {
			ECMap.throwXDBEx(e3);
		}

	}
	
	public Enumeration getUserPermissionsEnum() throws XDBException
	{
		return(m_vUserPermissions.elements());
	}
}
