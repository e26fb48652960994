package com.pelrivan.goxmldb.common.protocol;

/**
 * Constants of the client/server protocol.
 */
public class GodbProtocol
{
    /**
     * Text of each reply status, indexed by the status byte (the status codes of
     * com.pelrivan.goxmldb.server.Job; 0 is not used).
     */
    public static final String[] StatusString =
    {
        "Unknown status",               // 0
        "OK",                           // 1  OK
        "Not OK",                       // 2  NOT_OK
        "Not processed",                // 3  NOT_PROCESSED
        "Bad authentication",           // 4  BAD_AUTHENTICATION
        "Transaction already started",  // 5  TXN_ALREADY_STARTED
        "Bad query",                    // 6  BAD_QUERY
        "Not logged in",                // 7  NOT_LOGGED_IN
        "Not permitted",                // 8  NOT_PERMITTED
        "No such object",               // 9  NO_SUCH_OBJECT
        "Connection failed"             // 10 CONNECTION_FAILED
    };
}
