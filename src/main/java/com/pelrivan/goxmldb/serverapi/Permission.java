package com.pelrivan.goxmldb.serverapi;

/**
 * Operation ids and check results used with the permission rules. The operation ids are the
 * operation constants of Permissions, and the results are what Permissions.checkPermission
 * returns.
 */
public class Permission
{
	public static final byte CREATE_PERMISSION_ID		= Permissions.CREATE;
	public static final byte READ_PERMISSION_ID			= Permissions.READ;
	public static final byte UPDATE_PERMISSION_ID		= Permissions.UPDATE;
	public static final byte DELETE_PERMISSION_ID		= Permissions.DELETE;
	public static final byte PERMISSION_PERMISSION_ID	= Permissions.PERMISSION;

	/** A rule allows the operation. */
	public static final int YES_PERMISSION				= 1;
	/** A rule denies the operation. */
	public static final int NO_PERMISSION				= -1;
	/** No rule for the operation. */
	public static final int NONE_PERMISSION				= 0;
}
