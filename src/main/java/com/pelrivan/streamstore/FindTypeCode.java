/*
 * Holds a short findType and three constants: by key, successor, predecessor.
 */
package com.pelrivan.streamstore;

public class FindTypeCode {
    static final short BYKEY = 1;
    static final short SUCCESSOR = 2;
    static final short PREDECESSOR = 3;
    short findType;
}
