/*
 * Loads a schema, either from a URL or from a source string with an extension. The extension
 * chooses the parser, and the parser builds the tree in its constructor. The target namespace then
 * falls back to a file name when the parser leaves it unset. The root's children are kept as the
 * global definitions, which the lookup, add and delete methods search by name and kind code.
 */
package com.pelrivan.sys.xml.schema;

import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.xml.schema.display.RootDisplayNode;
import com.pelrivan.sys.xml.schema.xq.XQSchemaParser;
import com.pelrivan.sys.xml.schema.xsd.XSDParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public class Schema {

  /**
   * Use this method to fetch and parse the schema
   */
  public Schema( URL url) throws SchemaParseException{
    try {
      //Fetch and determine parser then parse it, then if needed adjust the targetnamespace
      m_url = url;
      // Steps run in this order because the namespace check and the global definitions both read
      // from the parser built here.
      m_parser = getParserByFilenameExt( url);
      normalizeTargetNamespaceCheck( url.getFile(), m_parser);
      // Holds the root's own children array, but add and delete put a new array here, so after
      // either call the root no longer matches this list.
      m_globalDefs = m_parser.getRootNode().getChildren();
    } catch (java.io.IOException io) {
      // Only the message is kept, the cause is dropped.
      throw new SchemaParseException (io.getMessage() );
    } catch (Exception e) {
      throw new SchemaParseException (e.getMessage() );
    }
  }


  /**
   * m_url stays null here, so getTargetNameSpace returns null; the namespace fallback is built as
   * targetNamespace + "." + ext, e.g. "bib" and "xqs" give "bib.xqs".
   */
  public Schema(String targetNamespace, String ext, String src) throws SchemaParseException {
    m_parser = getParserByExt( ext, src);
    normalizeTargetNamespaceCheck(targetNamespace + "." + ext, m_parser);
    m_globalDefs = m_parser.getRootNode().getChildren();
  }

  /**
   * The source is read up to a limit of 1048576 chars.
   */
  public SchemaParser getParserByFilenameExt( URL url) throws SchemaParseException,java.io.IOException {
  		// READSIZE is 1048576 chars; any text after that is dropped.
  		int size=READSIZE;
		char buffer[]=null;
      	String source=null;
      	int numread=0;
      	buffer = new char[size];
      	// Uses the platform default charset because none is passed.
      	InputStreamReader reader=null;
      	reader = new InputStreamReader( url.openStream());
      	int n;
      	// read may return fewer chars than asked for, so the loop runs until the buffer is full or
      	// the stream ends.
      	while (numread < size && (n = reader.read(buffer, numread, size - numread)) != -1) {
      	  numread += n;
      	}
      	reader.close();
      	source= new String(buffer,0,numread);
	    String filename= url.getFile();
	    // Takes the last three characters of the path, e.g. "test/bib.xqs" gives "xqs"; a path
	    // shorter than three characters throws StringIndexOutOfBoundsException.
	    String ext = filename.substring(filename.length() - 3);
	    return getParserByExt(ext, source);
  }
  public SchemaParser getParserByExt( String ext, String src) throws SchemaParseException {
    SchemaParser parser=null;
    String packagename;
    // Built from the runtime class, so for this class the DTD parser is looked up as
    // com.pelrivan.sys.xml.schema.dtd.DTDParser; a subclass in another package changes that name.
    String classname = this.getClass().getName();
    int   i=classname.lastIndexOf(".");
    packagename = classname.substring(0,i);
    Constructor construct=null;

    try {
      // The extension match ignores case.
      if (ext.toUpperCase().equals("XQS")) {
        parser = new XQSchemaParser(src);
      } else if (ext.toUpperCase().equals("DTD")) {
        // the DTD parser is loaded by name from the dtd subpackage
        Class parserClass = Class.forName( packagename + ".dtd." + "DTD" + "Parser" );
        // The class needs a public constructor that takes one String.
        construct = parserClass.getConstructor( new Class[]{ String.class });
        parser = (SchemaParser) construct.newInstance( new Object[]{ src } );
      } else if (ext.toUpperCase().equals("XSD")) {
        parser = new XSDParser(src);
      } else {
        throw new SchemaParseException("unrecognized schema ext: " + ext);
      }
    } catch (NoSuchMethodException e) {
      throw new SchemaParseException("unrecognized schema ext: " + ext);
    } catch (ClassNotFoundException e) {
      throw new SchemaParseException("unrecognized schema ext: " + ext);
    } catch (InstantiationException e) {
      throw new SchemaParseException("unrecognized schema ext: " + ext);
    } catch (IllegalAccessException e) {
      throw new SchemaParseException("unrecognized schema ext: " + ext);
    } catch (InvocationTargetException e) {
      // An exception thrown inside the parser constructor is passed on with its own message.
      throw  new SchemaParseException(e.getTargetException().getMessage());
    }

    return parser;
  }


  /**
   * Replaces a missing or UNDEFINEDTNS namespace with the given file name, and leaves any other
   * value as it is.
   */
  public void normalizeTargetNamespaceCheck( String filename, SchemaParser parser) {
    String targetNameSpace;
    targetNameSpace = parser.getTargetNameSpace();
    if  ( (targetNameSpace==null) ||  (targetNameSpace.equals(UNDEFTARGETNAMESPACE)) ) {
      parser.setTargetNameSpace( filename );
    }
  }
  public URL getTargetNameSpace( ) {
    return m_url;
  }

  public CMNode getRootNode() {
    return m_parser.getRootNode();
  }


  /*
   *  finds the ComponentDef that matches name and type.
   *   Valid types are Schema.CKID_ELEMENT, Schema.CKID_ATTRIBUTE,Schema.CKID_GROUP
   */
  ComponentDef getGlobalDef( String name, int type ) {
    // Linear scan that returns the first entry with the exact name and kind code, or null; every
    // entry must be a ComponentDef with a non-null value.
    ComponentDef cdef;
     int defType;
     for (int i = 0; i< m_globalDefs.length; i++) {
        cdef = (ComponentDef) m_globalDefs[i];
        defType = getComponentDefType(cdef);
        if (cdef.getValue().equals( name) && defType==type)
        {
          return cdef;
        }
      }
      return null;
  }
  /**
   * Grows the array by one on each call and appends at the end.
   */
  public void addGlobalDef( ComponentDef c) {
    if ( m_globalDefs==null) {
        m_globalDefs= new CMNode[1];
    } else {
        //must add it
        CMNode tmp[] = new CMNode[ m_globalDefs.length + 1];
        System.arraycopy( m_globalDefs, 0 , tmp, 0, m_globalDefs.length );
        m_globalDefs= tmp;
    }
    m_globalDefs[m_globalDefs.length-1] = c;
  }
  public void deleteGlobalDef( String name, int type ) throws com.pelrivan.sys.util.NotFoundException {
        //create a new array and copy over elements as long as not found
        ComponentDef cdef;
        int defType;
        boolean found=false;
        // One slot shorter, so [A,B,C] with B deleted becomes [A,C].
        CMNode tmp[] = new CMNode[ m_globalDefs.length-1];
        int tmpi = 0;

        for (int i = 0; i< m_globalDefs.length; i++) {
          cdef = (ComponentDef) m_globalDefs[i];
          defType = getComponentDefType(cdef);
          if (cdef.getValue().equals( name) && defType==type)
          {
            found=true;
          } else if (tmpi < tmp.length) {
            tmp[tmpi++]= cdef;
          }
        }
        // When nothing matches, m_globalDefs is left unchanged.
        if (!found ) throw new com.pelrivan.sys.util.NotFoundException();
        m_globalDefs = tmp;
  }

  /**
   * Returns 0 for any other class, which equals no CKID code, so getGlobalDef and deleteGlobalDef
   * never match such an entry.
   */
  public int getComponentDefType( ComponentDef c ) {
    if (c instanceof GlobalAttributeDef) {
      return CKID_ATTRIBUTE;
    } else if (c instanceof GlobalElementDef) {
      return CKID_ELEMENT;
    } else if (c instanceof GlobalGroupDef) {
      return CKID_GROUP;
    } else {
      //this should never get called
      return 0;
    }
  }


  public static void main (String args[]) throws Exception {
    // Demo that parses test/bib.xqs with the XQS parser.
    new Schema( new java.net.URL( "file","localhost","test/bib.xqs"));
  }

  public SchemaParser getParser()
  {
    return m_parser;
  }

  public RootDisplayNode getDisplayTree()
  {
    // Built from the root on the first call and cached, so later calls return the same object.
    if (rootDisplayNode==null)
      rootDisplayNode = new RootDisplayNode( m_parser.getRootNode());
    return rootDisplayNode;
  }


  /**
   * Kind codes returned by getComponentDefType and compared in getGlobalDef and deleteGlobalDef.
   */
  public static final int CKID_GROUP=1, CKID_ELEMENT=2,CKID_ATTRIBUTE=3;
  /**
   * Marker that normalizeTargetNamespaceCheck treats the same as a missing namespace.
   */
  public static final String UNDEFTARGETNAMESPACE="UNDEFINEDTNS";

  private CMNode[] m_globalDefs;
  private SchemaParser m_parser;
  private static final int READSIZE=1048576;
  private URL m_url;
  private RootDisplayNode rootDisplayNode=null;

}
