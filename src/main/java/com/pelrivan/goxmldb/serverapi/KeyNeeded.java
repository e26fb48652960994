package com.pelrivan.goxmldb.serverapi;

  // internal interface which determines whether a certain object
  // needs a key check
  interface KeyNeeded {
    /**
     * Sets whether this object needs a key check.
     */
    public void setNeeded(boolean b);
    public boolean isNeeded();
  }
