/*
 * Packs a namespace id and three flag bits into one int and unpacks them again. The id sits at bit
 * 3 and above, and the EXPLICIT, INHERITED and DECLARED flags sit in bits 0 to 2. Node classes
 * store this int as m_nsInfo and pass it to the static getters, while isIDEquiv compares a bare id
 * against a packed value.
 */
package com.pelrivan.sys.xml.xdm;

//
//	NameSpaceInfo
//
public class NameSpaceInfo
{
	// ========
	//	NameSpaceInfo	
	// ========
	//
	// NameSpace ID : bits NS_ID_SHIFT and up, flags : low bits
	// 
	// Defaults
	//
	public static final int NS_FLAGS_MASK = 0x07;
	public static final int NS_ID_MASK = 0xFFFFFFF8;
	private static final int NS_ID_SHIFT = 3;
	public static final int NSI_NONE = 0<<NS_ID_SHIFT;
	public static final int NSI_WILDCARD = -16;

	//
	// Flags
	//
	public static final int NSF_NONE = 0;
	public static final int NSF_EXPLICIT = 1;
	public static final int NSF_INHERITED = 2;
	public static final int NSF_DECLARED = 4;

	
	//
	//	createNSInfo
	//
	public static int createNSInfo(int id, int flags)
	{
		// Flags must lie in 0 to 7 because they are ORed in unmasked, and the id loses its top
		// bits to the shift; for example, id 5 with flags 3 gives 43.
		return (id << NS_ID_SHIFT) | flags;
	}
	
	//
	//	getId
	//
	public static int getId(int nsInfo)
	{
		// The shift is arithmetic, so negative ids survive a round trip: NSI_WILDCARD (-16) packs
		// to -128 and unpacks back to -16.
		return (nsInfo & NS_ID_MASK) >> NS_ID_SHIFT;
	}

	//
	//	getFlags
	//
	public static int getFlags(int nsInfo)
	{
		return (nsInfo & NS_FLAGS_MASK);
	}
		
	//
	//	getPrefix
	//
	public static String getPrefix(int nsInfo)
	{
		return "";
	}
		
	//
	//	getURI
	//
	public static String getURI(int nsInfo)
	{
		return "";
	}
 	
 	//
 	//	isDeclared
 	//
	public static boolean isDeclared(int nsInfo)
	{
		// True when bit 2 is set; for example, nsInfo 20 (id 2, flags 4) is declared but neither
		// inherited nor explicit.
		if ((nsInfo & NS_FLAGS_MASK & NSF_DECLARED) > 0)
			return true;
		return false;
	}
	
 	//
 	//	isInherited
 	//
	public static boolean isInherited(int nsInfo)
	{
		if ((nsInfo & NS_FLAGS_MASK & NSF_INHERITED) > 0)
			return true;
		return false;				
	}
	
 	//
 	//	hasExplicitPrefix
 	//
	public static boolean hasExplicitPrefix(int nsInfo)
	{
		if ((nsInfo & NS_FLAGS_MASK & NSF_EXPLICIT) > 0)
			return true;
		return false;
	}
	
	//
	//	isIDEquiv
	//
	public static boolean isIDEquiv(int idA, int nsInfoB)
	{
		// A wildcard ID matches any namespace:
		//
 		if (idA == NSI_WILDCARD)
 		{
 			// Passing NSI_WILDCARD as idA accepts every nsInfoB.
 			return true;
 		}
 		// idA is a bare id, not a packed value, and flags are ignored, so id 2 matches both
 		// nsInfoB 20 and nsInfoB 17.
 		if (idA == getId(nsInfoB))
 		{
 			return true;
 		}
 		return false;
	}

}
