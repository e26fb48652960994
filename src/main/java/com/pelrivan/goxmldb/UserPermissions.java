/*
 * Groups a user name with two caller-supplied vectors: permission settings and effective
 * permissions. The getters return the stored vector references, not copies, so changes made
 * through them are seen by every holder.
 */
package com.pelrivan.goxmldb;

import java.util.Vector;

public class UserPermissions
{
	private String m_username;
	private PermissionSetting m_permissionSetting;

	private Vector m_vEffectivePermissions;
	private Vector m_vPermissionSettings;
  
	public UserPermissions(
		String userName, 
		Vector permissionSettings, 
		Vector effectivePermissions)
	{
		m_username = userName;
		m_vPermissionSettings = permissionSettings;
		m_vEffectivePermissions = effectivePermissions;
	}
  
	public Vector getPermissionSettings()
    throws XDBException
	{
		return m_vPermissionSettings;
	}
  
	public Vector getEffectivePermissions()
    throws XDBException
	{
		return m_vEffectivePermissions;
	}
  
	public String getUserName()
    throws XDBException
	{
		return m_username;
	}
}
