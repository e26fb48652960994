package com.pelrivan.streamstore;

/**
This merely groups all assert strings in one place. This doesn't guarantee
that they'll always remain the same.
*/
public class AssertStrings {

/**
 * Only holds string constants, so no instances are needed.
 */
private AssertStrings() {}

public static final String TRAN_MUSTBE_ACTIVE = 
	"Transaction must be active to perform this operation.";

public static final String ALREADY_OPEN = 
	"already open.";

public static final String PARM_MUSTBE_OPEN = 
	"must be open.";

}
