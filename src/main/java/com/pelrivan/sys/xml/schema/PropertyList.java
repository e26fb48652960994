/*
 * Declares no fields or methods of its own.
 */
package com.pelrivan.sys.xml.schema;

public class PropertyList {
}
