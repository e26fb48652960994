package com.pelrivan.goxmlutil;

/** <p>
    The <code>XUSessionManager</code> interface is responsible for
    returning an <code>XUSession</code> instance.
    </p>
    @see XUSession
        @see XUSessionManagerImpl
      */
public interface XUSessionManager
  { // begin interface XUSessionManager
    /**
     * Each returned session must be closed by the caller.
     */
    XUSession createXUSession();
    
  } // end interface XUSessionManager
