/*
 * A checked exception that carries only a message string.
 */
package com.pelrivan.goxmldb.server;

public class HandlerException extends Exception {

    public HandlerException(String s) {
        super(s);
    }
}
