package com.pelrivan.goxmlutil;

/** <p>
    Creates <code>XUSession</code> instances
    (session manager).
    </p>
    @see XUSessionManager
        @see XUSession
      */
public class XUSessionManagerImpl
  implements XUSessionManager
  { 
    public XUSession createXUSession()
      { // begin createXUSession()
        // A new XUSessionImpl on every call; nothing is pooled or shared.
        return new XUSessionImpl();
      } // end createXUSession()
        
  } // end class XUSessionManagerImpl
