/*
 * Immutable pair of a resource name and the permission string in effect on it. Both getters return
 * the constructor values unchanged.
 */
package com.pelrivan.goxmldb;

public class EffectivePermissions
{
	private String m_resource;
	private String m_effectivePermissions;
  
	public EffectivePermissions(String resource, String effectivePermissions)
	{
		m_resource = resource;
		m_effectivePermissions = effectivePermissions;
	}
  
	public String getResource()
    throws XDBException
	{
		return m_resource;
	}
  
	public String getEffectivePermissions()
    throws XDBException
	{
		return m_effectivePermissions;
	}
}
