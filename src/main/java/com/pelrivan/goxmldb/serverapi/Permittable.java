package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

import java.util.Vector;

/**
 * Implemented by objects whose operations are guarded by permissions.
 * A user must hold a permission that permits an operation on the resource.
 */
public interface Permittable
{
    // Determines if a user can do the operation.
    // returns true if a user can use the resource.
    public boolean requestPermission(ServerAuthInfo p_sauthinfo, byte p_resourceId, byte p_permissionId) throws XDBException;

    // set or drop a permission by id to the resource.
    public boolean setPermission(ServerAuthInfo p_sauthinfo, int p_userId, byte p_resourceId, byte p_permissionId) throws XDBException;
    /**
     * Drops the permission stored under p_userId, the same id used with setPermission; like
     * setPermission it reports its outcome as a boolean.
     */
    public boolean clearPermission(ServerAuthInfo p_sauthinfo, int p_id) throws XDBException;

    // get the unique complete path for this resource so it can be
    // identified for fine-grain access.
    public Vector getResourcePath() throws XDBException;

    /** get the existing permissions for user */
    public Vector getPermissions(ServerAuthInfo p_sauthinfo) throws XDBException;
}
