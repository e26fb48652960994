package com.pelrivan.sys.xml.schema;

/**
 * This is thrown when the parser for some reason cannot provide a tree or
 * parse tree.
 */
public class SchemaParseException extends Exception {

    public SchemaParseException()
    {
        super();
    }

    /**
     * Carries only the detail message, with no cause.
     */
    public SchemaParseException(String strDetail)
    {
        super(strDetail);
    }
}
