package com.pelrivan.goxmldb.monocs;

/**
 * store constants that represent password restrictions
 */
public class PasswordRestriction
{
    /**
     * Upper and lower bounds on a password's length.
     */
    static public final int MAX_PASSWORD_LENGTH = 16;
    static public final int MIN_PASSWORD_LENGTH = 4;
}
