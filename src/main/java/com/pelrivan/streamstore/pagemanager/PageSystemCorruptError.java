package com.pelrivan.streamstore.pagemanager;

/**
The exception thrown when some inconsistency is detected internally
from PageManager, CacheManager, or other systems related with PageManager. 
*/
class PageSystemCorruptError extends java.lang.Error
{
    /**
     * This extends Error, not Exception, so it passes through methods without throws clauses and
     * is not caught by catch (Exception).
     */
    PageSystemCorruptError () {
        super ();
    }
    /** 
    Constructor of a PageSystemCorruptError with error message
    @param errMsg the error message which will be printed out 
    by the error in string format
    */
    PageSystemCorruptError (String errMsg) {
        super (errMsg);
    }
}
