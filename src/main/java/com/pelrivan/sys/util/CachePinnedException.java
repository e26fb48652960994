package com.pelrivan.sys.util;

/**
 * The cache has no unpinned page left to give (error code XDBException.EC_CachePinned).
 */
public class CachePinnedException extends Exception
{
}
