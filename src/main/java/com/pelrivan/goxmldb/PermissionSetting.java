/*
 * Mutable record of one permission entry: a resource, an operation on it and a flag string for
 * that operation. The resource is fixed at construction, while the operation and the flag can be
 * changed through the setters.
 */
package com.pelrivan.goxmldb;

public class PermissionSetting
{
	private String m_resource;
	private String m_operation;
	private String m_operationFlag;
  
	
	public PermissionSetting(String resource, String operation, String operationFlag)
	{
		m_resource = resource;
		m_operation = operation;
		m_operationFlag = operationFlag;
	}

	public String getResource()
		throws XDBException
	{
		return m_resource;
	}
	
	public String getOperation()
		throws XDBException
	{
		return m_operation;
	}

	public String getOperationFlag()
		throws XDBException
	{
		return m_operationFlag;
	}

	public void setOperation(String operation)
		throws XDBException
	{
		m_operation = operation;
	}
	public void setOperationFlag(String operationFlag)
		throws XDBException
	{
		m_operationFlag = operationFlag;
	}
	

}
