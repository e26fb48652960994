/*
 * An IOException subtype with an optional message and no extra state.
 */
package com.pelrivan.sys.util;

import java.io.IOException;

public class DeadLockRollBackException extends IOException {  
  public DeadLockRollBackException () { super(); }  
  public DeadLockRollBackException (String s) { super(s); }  
}
