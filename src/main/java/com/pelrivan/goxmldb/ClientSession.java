/*
 * Empty type passed as the session argument to GlobalStringTable lookups.
 */
package com.pelrivan.goxmldb;

public class ClientSession
{
}
