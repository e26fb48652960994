/*
 * Stores database access rules as one byte each in a growable byte array and answers whether an
 * operation on a resource is allowed, denied or not set. Each rule byte packs a resource code in
 * the top three bits, an operation code in bits 2 to 4 and an allow or deny flag in the low two
 * bits. Slot 0 of the array is a header, and every loop over rules starts at index 1. The
 * constructors and setPermission build the rule list, clearPermissions removes rules,
 * checkPermission looks them up, and dataSave and dataLoad move the rule bytes to and from a
 * stream. getPermissionXML and displayPermissions render the same bytes as XML fragments or a text
 * table.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Every method here reads or replaces m_perm as a whole. setPermission and clearPermissions swap
 * in a new array rather than resizing, so a reference to the old array taken earlier does not see
 * later changes.
 */
public class Permissions implements DataStreamable 
{

	/**
	 * Resource codes use only bits 5 to 7 (0x20 steps), so exactly eight resources fit, and all
	 * eight are defined below.
	 */
	public static final byte SERVER				= (byte) 0x00;
	public static final byte DATABASE			= (byte) 0x20;
	public static final byte ROOT				= (byte) 0x40;
	public static final byte INDEX				= (byte) 0x60;
	public static final byte DOCUMENT			= (byte) 0x80;
	public static final byte SCHEMA				= (byte) 0xa0;
	public static final byte USER				= (byte) 0xc0;
	public static final byte FILESET			= (byte) 0xe0;
	/**
	 * The string constructor walks this array in this order to grant or deny rules per resource.
	 */
	public static final byte[] RESOURCES 		= {SERVER, DATABASE, ROOT, INDEX, DOCUMENT, SCHEMA, USER, FILESET};

	/**
	 * Operation codes sit in bits 2 to 4 in steps of 4. The codes 0x14, 0x18 and 0x1c are defined
	 * by no constant and show up as "?" in the XML output.
	 */
	public static final byte CREATE				= 0x00;
	public static final byte READ				= 0x04;
	public static final byte UPDATE				= 0x08;
	public static final byte DELETE				= 0x0c;
	public static final byte PERMISSION			= 0x10;
	
	/**
	 * A flag value of 0 or 3 is neither constant; checkPermission reports it as denied.
	 */
	public static final byte DENY				= (byte) 0x001;
	public static final byte ALLOW				= (byte) 0x002;

	/**
	 * These three masks cover disjoint bits and together cover the whole byte, so OR-ing the
	 * masked parts never lets one field overwrite another.
	 */
	private static final byte RESOURCE_MASK		= (byte) 0xe0; 
	private static final byte CRUDP_MASK		= (byte) 0x1c; 
	private static final byte PERM_MASK			= (byte) 0x03; 

	// index 0 contains the length of the whole array
	private byte[] m_perm = new byte[] {(byte) 0};


	/* Permissions Object	- Object to display, stream out and stream in
	 * 						  permission array.
	 */


	// -----------------------------------------------------------------------------
	// Method:	Default Constructor
	// -----------------------------------------------------------------------------

	public Permissions ()
	{
	}

	// -----------------------------------------------------------------------------
	// Method:	Constructor
	// -----------------------------------------------------------------------------

	public Permissions (byte p_resource, byte p_operation, byte p_operationFlag)
	{
		// Replaces the default one-slot array with a header of 2 and room for a single rule.
		byte[] l_newPerm;
		l_newPerm = new byte[2];
		l_newPerm[0] = (byte) 0x02;
		l_newPerm[1] = (byte) 0x00;
		m_perm = l_newPerm;

		// Example: DOCUMENT (0x80) | READ (0x04) | ALLOW (0x02) gives 0x86, or 10000110 in
		// printBits. Masking each argument keeps stray bits out of the neighbouring fields.
		m_perm[1] = (byte) ((byte) (p_resource & RESOURCE_MASK) | (byte) (p_operation & CRUDP_MASK) | (byte) (p_operationFlag & PERM_MASK));
	}

	// -----------------------------------------------------------------------------
	// Method:	Constructor
	// -----------------------------------------------------------------------------

	public Permissions (String p_type)
	{
		// Starts from the field's one-slot array with header 0. Any string other than the two
		// handled here leaves no rules, so checkPermission answers not-set for everything. A null
		// p_type throws a NullPointerException at compareTo.
		if ((p_type.compareTo("administrator")) == 0) {
			// Grants all five operations on all eight resources, 40 rules in all. setPermission
			// puts each new rule first, so the array ends in reverse order, starting with FILESET
			// PERMISSION.
			for (int i=0; i<RESOURCES.length; i++) {
				setPermission(RESOURCES[i], CREATE, ALLOW);
				setPermission(RESOURCES[i], READ, ALLOW);
				setPermission(RESOURCES[i], UPDATE, ALLOW);
				setPermission(RESOURCES[i], DELETE, ALLOW);
				setPermission(RESOURCES[i], PERMISSION, ALLOW);
			}
		}
		if ((p_type.compareTo("user")) == 0) {
			for (int i=0; i<RESOURCES.length; i++) {
				// Document and user resources get full CRUD but no permission changes. Each other
				// resource gets only an explicit PERMISSION deny, and its CRUD operations stay
				// not-set. That makes 2×5 + 6×1 = 16 rules.
				if ((RESOURCES[i] == DOCUMENT) || (RESOURCES[i] == USER)) {
					setPermission(RESOURCES[i], CREATE, ALLOW);
					setPermission(RESOURCES[i], READ, ALLOW);
					setPermission(RESOURCES[i], UPDATE, ALLOW);
					setPermission(RESOURCES[i], DELETE, ALLOW);
					setPermission(RESOURCES[i], PERMISSION, DENY);
				}
				else
					setPermission(RESOURCES[i], PERMISSION, DENY);
			}
		}
	}

	// -----------------------------------------------------------------------------
	// Method:	setPermission()
	// -----------------------------------------------------------------------------

	public void setPermission (byte p_resource, byte p_operation, byte p_operationFlag)
	{
		byte[] l_newPerm;

		// Check to see if this permission is already set - This means the
		// routine can be used to reset permission also.
		for (int i=1; i<m_perm.length; i++)
		{
			// A rule matches on resource and operation only, ignoring the flag, so each pair is
			// stored at most once through this method.
			byte resource = (byte) (m_perm[i] & RESOURCE_MASK);
			byte operation = (byte) (m_perm[i] & CRUDP_MASK);
			if ((resource == (byte) (p_resource & RESOURCE_MASK)) &&
				(operation == (byte) (p_operation & CRUDP_MASK)))
			{
				// Reset the permission for this resource / operation combination
				m_perm[i] = (byte) 0x00;
				// Overwrites the existing byte in place with the new flag. The array keeps its
				// size and order, and the method returns so no duplicate is added.
				m_perm[i] = (byte)  ((byte) (p_resource & RESOURCE_MASK) | (byte) (p_operation & CRUDP_MASK) | (byte) (p_operationFlag & PERM_MASK));
				return;
			}
		}
		// Not found: grow the array and put the new permission first
		l_newPerm = new byte[m_perm.length+1];
		// The new header is the new array length, as in the three-argument constructor. For
		// example, a one-rule array of length 2 becomes length 3 with header 3.
		l_newPerm[0] = (byte) ((byte) (m_perm.length)+1);
		l_newPerm[1] = (byte) ((byte) (p_resource & RESOURCE_MASK) | (byte) (p_operation & CRUDP_MASK) | (byte) (p_operationFlag & PERM_MASK));
		// Old rules shift one slot down behind the new rule at index 1, so the newest rule is
		// always checked first.
		for (int i=1; i<m_perm.length; i++)
			l_newPerm[i+1] = m_perm[i];
		m_perm = l_newPerm;
	}

	// -----------------------------------------------------------------------------
	// Method:	clearPermissions()
	// -----------------------------------------------------------------------------

	public void clearPermissions (byte p_resource)
	{
		// First pass counts matching rules so the new array can be sized exactly before copying.
		int found = 0;
		byte[] l_newPerm;

		// How many Permissions are there for the requested Resource?
		// Index 0 is the length header, not a permission.
		for (int i=1; i<m_perm.length; i++)
		{
			// p_resource is compared unmasked, so only an exact resource constant matches. A value
			// carrying operation or flag bits clears nothing.
			if ((byte) (m_perm[i] & RESOURCE_MASK) == p_resource)
				found++;
		}
		// Nothing to clear
		if (found == 0)
			return;

		// Example: an array of length 4 (header plus three rules) with one matching rule yields a
		// new array of length 3.
		l_newPerm = new byte[(m_perm.length - found)];
		int index = 1;
		// to skip the first index in the array --
		// the first index contains the length of the array.
		l_newPerm[0] = (byte) ((byte) l_newPerm.length -1);
		// i walks the new array and index walks the old one. On a match, i is held back while
		// index still advances, so the match is skipped. The loop stops once every kept rule is
		// placed, so trailing matches are never read. Note that the header set just above is the
		// rule count, not the array length.
		for (int i=1; i<l_newPerm.length; i++)
		{
			if ((byte) (m_perm[index] & RESOURCE_MASK) != p_resource)
			{
				l_newPerm[i] = m_perm[index];
			} else {
				// This permission is the one we want to clear out
				// -- so decrement the loop counter.
				i--;
			}
			// index advances on every pass, kept or skipped, and can never pass the old length
			// because there are exactly found skips.
			index++;
		}
		m_perm = l_newPerm;
	}

	// -----------------------------------------------------------------------------
	// Method:	checkPermission()
	// -----------------------------------------------------------------------------

	public byte checkPermission (byte p_resource, byte p_operation)
	{
		// return 0 if the permissions have not been initialized to anything but 00
		if (m_perm[0] == (byte) 0x00)
			return (byte) Permission.NONE_PERMISSION;

		// Returns the flag of the first rule whose resource and operation match. With rules added
		// only through setPermission, at most one rule exists per pair. An empty or header-0 list
		// gives the not-set result without scanning.
		for (int i=1; i<m_perm.length; i++)
		{
			// As in clearPermissions, the resource argument must be an exact constant because it
			// is not masked, while the operation is masked before comparing.
			if (((byte) (m_perm[i] & RESOURCE_MASK) == p_resource) &&
				((byte) (m_perm[i] & CRUDP_MASK) == (byte) (p_operation & CRUDP_MASK)))
			{
				// Only the ALLOW flag grants access. A flag of DENY, 0 or 3 all produce the
				// no-permission result.
				if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
					return (byte) Permission.YES_PERMISSION;
				else // must be DENY
					return (byte) Permission.NO_PERMISSION;

			}
		}

		// No rule for this pair means not set, which callers can tell apart from an explicit deny.
		return (byte) Permission.NONE_PERMISSION;

	}

	// -----------------------------------------------------------------------------
	// Method: 	dataSave() - 			Writes this object to a data stream.
	// -----------------------------------------------------------------------------

	public void dataSave (DataOutput p_stream) throws IOException
	{
		// Writes the rule count, as dataLoad reads it, followed by every rule byte.
		p_stream.writeByte(m_perm.length - 1);
		// The header byte itself is never written, so the stream carries a count byte and then
		// exactly that many rule bytes.
		p_stream.write(m_perm, 1, m_perm.length - 1);
	}

	// -----------------------------------------------------------------------------
	// Method:	dataLoad() -			Reads this object from a data stream.
	// -----------------------------------------------------------------------------

	public void dataLoad (DataInput p_stream) throws IOException
	{
		// The count is a signed byte, matching what dataSave writes for up to 127 rules.
		byte length = p_stream.readByte();
		// Rebuilds the in-memory layout with the count stored as the header, so after loading the
		// header is the rule count rather than the array length.
		byte[] perm = new byte[length + 1];
		perm[0] = length;
		// With zero rules there is nothing more to read, and the result is the same one-slot array
		// with header 0 that the default constructor has.
		if (length == 0)
		{
			m_perm = perm;
			return;
		}
		// readFully blocks until all the rule bytes arrive and throws an EOFException if the
		// stream ends first. m_perm is only replaced after a complete read.
		p_stream.readFully(perm, 1, length);
		m_perm = perm;
	}

	// -----------------------------------------------------------------------------
	// Method: 	printBits() - 			Displays the Bit template for debugging
	// -----------------------------------------------------------------------------

	public void printBits (byte p_bits)
	{
		// Prints the eight bits from most significant to least, with no trailing newline. Example:
		// 0x86 prints as 10000110.
		for (int i = 0x80; i > 0; i >>= 1)
			if ((p_bits & i) == i)
				System.out.print("1");
			else
				System.out.print("0");
	}

	// -----------------------------------------------------------------------------
	// Method:	getPermissionXML() -	Builds the Permissions XML
	// -----------------------------------------------------------------------------

	public void getPermissionXML (FlexStringBuffer p_permissions)
	{
		
		// Each exported rule appends one line such as <Perm resource="document" op="R" opFlag="A"
		// />, indented with two tabs.
		for (int i=1; i<m_perm.length; i++)
		{
			// The byte and mask are promoted to int with sign extension, and the byte constants in
			// the case labels are promoted the same way. This makes values like DOCUMENT (-128)
			// match correctly.
			switch (m_perm[i] & RESOURCE_MASK)
			{
				case USER:
					p_permissions.append("\t\t<Perm resource=\"user\" ");
					break;
				case DATABASE:
					p_permissions.append("\t\t<Perm resource=\"database\" ");
					break;
				case ROOT:
					p_permissions.append("\t\t<Perm resource=\"root\" ");
					break;
				case INDEX:
					p_permissions.append("\t\t<Perm resource=\"index\" ");
					break;
				case DOCUMENT:
					p_permissions.append("\t\t<Perm resource=\"document\" ");
					break;
				// continue here leaves the switch and moves on to the next rule, so SERVER, SCHEMA
				// and FILESET rules produce no partial element at all.
				default:
					// other resources are not exported
					continue;
			}
			p_permissions.append("op=\"");
			// Operation bits that match no constant still produce a complete element, marked "?".
			switch (m_perm[i] & CRUDP_MASK)
			{
				case CREATE:
					p_permissions.append("C\" ");
					break;
				case READ:
					p_permissions.append("R\" ");
					break;
				case UPDATE:
					p_permissions.append("U\" ");
					break;
				case DELETE:
					p_permissions.append("D\" ");
					break;
				case PERMISSION:
					p_permissions.append("P\" ");
					break;
				default:
					p_permissions.append("?\" ");
					break;
			}
			p_permissions.append("opFlag=\"");
			// Here the masked value is cast back to byte before switching, so the labels are
			// compared against values 0 to 3.
			switch ((byte) (m_perm[i] & PERM_MASK))
			{
				case ALLOW:
					p_permissions.append("A\" ");
					break;
				case DENY:
					p_permissions.append("D\" ");
					break;
				default:
					p_permissions.append("?\" ");
					break;
			}
			// Closes each element and ends its line. The caller's buffer is only appended to and
			// never cleared.
			p_permissions.append("/>\n");
		}
	}

	// -----------------------------------------------------------------------------
	// Method: 	displayPermissions() - 	To be used for debugging of the m_perm array
	// -----------------------------------------------------------------------------

	public void displayPermissions ()
	{
		// The table text builds up in output, but bit patterns print right away. All patterns
		// therefore appear on one line, space-separated, before the header and table are printed.
		String output = "RESOURCE (length of m_perm is "+m_perm.length+")\n----------------------------------\n";
		for (int i=1; i<m_perm.length; i++)
		{
			// Writes this rule's bits now, ahead of the accumulated table text.
			printBits(m_perm[i]);
			System.out.print(" ");
			// Each resource branch below repeats the same five operation checks. Any flag other
			// than ALLOW is listed as DENY, and an operation matching none of the five adds only
			// the resource name with no line break.
			if ((byte) (m_perm[i] & RESOURCE_MASK) == SERVER)
			{
				output += "SERVER\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			} else if ((byte) (m_perm[i] & RESOURCE_MASK) == DATABASE)
			{
				output += "DATABASE\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			} else if ((byte) (m_perm[i] & RESOURCE_MASK) == ROOT)
			{
				output += "ROOT\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			} else if ((byte) (m_perm[i] & RESOURCE_MASK) == INDEX)
			{
				output += "INDEX\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			} else if ((byte) (m_perm[i] & RESOURCE_MASK) == DOCUMENT)
			{
				output += "DOCUMENT\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			} else if ((byte) (m_perm[i] & RESOURCE_MASK) == SCHEMA)
			{
				output += "SCHEMA\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			} else if ((byte) (m_perm[i] & RESOURCE_MASK) == USER)
			{
				output += "USER\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			} else if ((byte) (m_perm[i] & RESOURCE_MASK) == FILESET)
			{
				output += "FILESET\t";
				if ((byte) (m_perm[i] & CRUDP_MASK) == CREATE)
				{
					output += "\tCREATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == READ)
				{
					output += "\tREAD\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == UPDATE)
				{
					output += "\tUPDATE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == DELETE)
				{
					output += "\tDELETE\t\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				} else if ((byte) (m_perm[i] & CRUDP_MASK) == PERMISSION)
				{
					output += "\tPERMISSIONS\t";
					if ((byte) (m_perm[i] & PERM_MASK) == ALLOW)
						output = output + "ALLOW\n";
					else
						output = output + "DENY\n";
				}
			}
		}
		// Prints the whole table at once, after every rule's bit pattern has already been written.
		System.out.println(output);
	}
}
