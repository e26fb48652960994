package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Server side only user manager interface.
 */
public interface SrvUserMgr
{
    /** Checks the digest of the user's stored password and the nonce and returns the user's
      * authentication info.
    */
    ServerAuthInfo getAuthInfo(String userName, String digest, int nonce) throws XDBException;

    void createUser(ServerAuthInfo authInfo, ServerAuthInfo newAuthInfo) throws XDBException;

    void deleteUser(ServerAuthInfo authInfo, String userName) throws XDBException;

    /** Dumps the user names in XML format into the buffer.
    */
    void getInfoXML(ServerAuthInfo authInfo, FlexStringBuffer xmlBuffer) throws XDBException;

    /** Dumps the permissions of every user in XML format into the buffer.
    */
    void getPermissionXML(ServerAuthInfo authInfo, FlexStringBuffer xmlBuffer) throws XDBException;
}
