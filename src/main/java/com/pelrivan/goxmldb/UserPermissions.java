package com.pelrivan.goxmldb;

import java.util.Vector;

public class UserPermissions
{
	private String m_username;
	private PermissionSetting m_permissionSetting;

	private Vector m_vEffectivePermissions;
	private Vector m_vUserPermissions;
  
	public UserPermissions(
		String userName, 
		Vector permissionSettings, 
		Vector effectivePermissions)
	{
		m_username = userName;
		m_vUserPermissions = permissionSettings;
		m_vEffectivePermissions = effectivePermissions;
	}
  
	public Vector getPermissionSettings()
    throws XDBException
	{
		return m_vUserPermissions;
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
