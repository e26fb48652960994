/*
 * Keeps client-side copies of a server's user list and per-user permissions, and forwards user
 * administration to the Session. refresh, which the constructor also runs, rebuilds both Vectors
 * from two XML replies: user infos first, then permissions. The enumerations and getUserInfo read
 * only those caches. createUser and deleteUser go to the server without touching the caches, so
 * their effect shows only after the next refresh. authenticateUser works on a copy made from this
 * manager's session.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.EffectivePermissions;
import com.pelrivan.goxmldb.PermissionSetting;
import com.pelrivan.goxmldb.UserInfo;
import com.pelrivan.goxmldb.UserMgr;
import com.pelrivan.goxmldb.UserPermissions;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.monocs.UserInfoImpl;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RemoteUserMgr implements UserMgr {

    private boolean valid = false;
    private Session session;
    private Vector userInfos = new Vector();
    /**
     * Holds one UserPermissions per User element of the permissions reply, each with its own lists
     * of explicit and effective settings.
     */
    private Vector userPermissions = new Vector();

    public RemoteUserMgr(Session session) throws XDBException
    {
		// Set before refresh, because both refresh helpers begin with checkIfValid.
		valid = true;
		this.session = session;
		refresh();
    }

	public void close() {
		this.valid = false;
	}

	@Override
	public void refresh() throws XDBException {
		checkIfValid();
		// refresh data for all classes managed by this manager
		refreshUserInfos();
		refreshUserPermissions();
	}

	@Override
	public void createUser(AuthenticationInfo ai) throws XDBException {
		checkIfValid();
		// Sends the encrypted password from AuthenticationInfo, the same form that
		// authenticateUser puts on its session.
		this.session.createUser(ai.getUserName(), ai.getEncryptedPassword());
	}

	@Override
	public void deleteUser(String username) throws XDBException {
		checkIfValid();
		this.session.deleteUser(username);
	}

	@Override
	public Enumeration getUserInfoEnum() throws XDBException {
		checkIfValid();
		return this.userInfos.elements();
	}

	@Override
	public UserInfo getUserInfo(String username) throws XDBException {
		checkIfValid();
        Iterator itr = this.userInfos.iterator();
        UserInfo ui;
        while(itr.hasNext()) {
        	ui = (UserInfo)itr.next();
        	// The match is exact and case-sensitive, and the first hit wins. A null username makes
        	// compareTo throw NullPointerException, and no match returns null.
        	if(0 == ui.getUserName().compareTo(username))
        		return ui;
        }
		return null;
	}

	@Override
	public Enumeration getUserPermissionsEnum() throws XDBException {
		checkIfValid();
		return this.userPermissions.elements();
	}

	/**
	 * Logs in with the given credentials on a separate session, as the server checks them at
	 * connect; a refused login throws its XDBException.
	 */
	@Override
	public boolean authenticateUser(String user, String password)
			throws XDBException {
		checkIfValid();
		Session authSession = this.session.makeCopy();
		authSession.setUsername(user);
		authSession.setPassword(new AuthenticationInfo(user, password).getEncryptedPassword());
		// The method never returns false. disconnect is reached only when connect succeeded, and
		// an IOException from either call is turned into an XDBException by ECMap.
		try {
			authSession.connect();
			authSession.disconnect();
		} catch (IOException e) {
			throw ECMap.getXDBEx(e);
		}
		return true;
	}
	
	private void refreshUserInfos() throws XDBException
    {
		this.checkIfValid();
		// refresh the local cache of user infos
		this.userInfos.clear();
		// The list was cleared before this fetch, so a failed fetch or parse leaves the user list
		// empty.
		try {
			String s = this.session.getUserInfos();
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// keep external entities and DTDs out of the parsed reply
	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(s)));
	        // extract the User objects 
	        NodeList nl = doc.getElementsByTagName("User");
	        // The user-list reply carries the name in the attribute name, while the permissions
	        // reply below uses username; a missing attribute reads as an empty string.
	        for (int i = 0; i < nl.getLength(); i++) {
	        	Element e = (Element)nl.item(i);
	        	String nm = e.getAttribute("name");
	        	UserInfo uinf = new UserInfoImpl(nm);
	        	this.userInfos.add(uinf);
	        }
		} catch(IOException e) {
			ECMap.throwXDBEx(e);
		} catch(SAXException e) {
			ECMap.throwXDBEx(e);
		} catch(ParserConfigurationException e) {
			ECMap.throwXDBEx(e);
		}
    }

    private void refreshUserPermissions() throws XDBException
    {
		this.checkIfValid();
		// refresh the local cache of user permission infos
		this.userPermissions.clear();
		try {
			String s = this.session.getUserPermissions();
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// keep external entities and DTDs out of the parsed reply
	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(s)));
	        // extract the User objects 
	        NodeList nl = doc.getElementsByTagName("User");
	        for (int i = 0; i < nl.getLength(); i++) {
	        	// New Vectors for each user keep each UserPermissions from sharing its lists with
	        	// the next user.
	        	Vector perms = new Vector();
	        	Vector effectivePerms = new Vector();
	        	Element e = (Element)nl.item(i);
	        	String nm = e.getAttribute("username");
	        	// getElementsByTagName searches all descendants of this User element, not only its
	        	// direct children.
	        	NodeList pl = e.getElementsByTagName("Perm");
	        	for (int j = 0; j < pl.getLength(); j++) {
		        	Element p = (Element)pl.item(j);
		        	String rObj = p.getAttribute("resource");
		        	String perm = p.getAttribute("op");
		        	String permFlag = p.getAttribute("opFlag");
		        	// Example: a User element holding two Perm children and one EffPerm child
		        	// yields a UserPermissions with a two-entry list and a one-entry list, each
		        	// entry built from the attribute strings as read.
		        	PermissionSetting permSet = new PermissionSetting(rObj, perm, permFlag);
	        		perms.add(permSet);
	        	}
	        	pl = e.getElementsByTagName("EffPerm");
	        	for (int j = 0; j < pl.getLength(); j++) {
		        	Element p = (Element)pl.item(j);
		        	String rObj = p.getAttribute("resource");
		        	String effPerm = p.getAttribute("effective");
		        	EffectivePermissions effPermSet = new EffectivePermissions(rObj, effPerm);
		        	effectivePerms.add(effPermSet);
	        	}
	        	UserPermissions up = new UserPermissions(nm, perms, effectivePerms);
	        	this.userPermissions.add(up);
	        }
		} catch(IOException e) {
			ECMap.throwXDBEx(e);
		} catch(SAXException e) {
			ECMap.throwXDBEx(e);
		} catch(ParserConfigurationException e) {
			ECMap.throwXDBEx(e);
		}
    }

	private void checkIfValid() throws XDBException
    {
		if(!this.valid)
			throw new XDBException(-1, // TBD: replace with better error code
								   "Database Manager object is not valid");
    }

}
