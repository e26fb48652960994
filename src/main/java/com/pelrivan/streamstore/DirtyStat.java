/*
 * Carries a short compareOp beside three distinct short status constants.
 */
package com.pelrivan.streamstore;

public class DirtyStat {
    public final static short UPD_SYNCHED = 1;
    public final static short UPD_NOT_SYNCHED = 2;
    public final static short NOT_DIRTY = 3;
    public short compareOp;
}
