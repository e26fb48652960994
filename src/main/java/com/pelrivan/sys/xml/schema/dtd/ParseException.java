package com.pelrivan.sys.xml.schema.dtd;

/**
 * A DTD that DTDParser cannot read. The message says where, as "At line L, column C: ...".
 */
public class ParseException extends Exception {

  public ParseException(String message) {
    super(message);
  }
}
