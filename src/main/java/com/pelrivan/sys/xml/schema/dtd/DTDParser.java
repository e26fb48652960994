package com.pelrivan.sys.xml.schema.dtd;

import com.pelrivan.sys.xml.schema.AttributesBoth;
import com.pelrivan.sys.xml.schema.CMNode;
import com.pelrivan.sys.xml.schema.Cardinality;
import com.pelrivan.sys.xml.schema.ElementRef;
import com.pelrivan.sys.xml.schema.GlobalElementDef;
import com.pelrivan.sys.xml.schema.GroupChoice;
import com.pelrivan.sys.xml.schema.GroupNone;
import com.pelrivan.sys.xml.schema.GroupSequence;
import com.pelrivan.sys.xml.schema.InputNode;
import com.pelrivan.sys.xml.schema.LocalAttributeDef;
import com.pelrivan.sys.xml.schema.SchemaParser;
import com.pelrivan.sys.xml.schema.SimpleTypeRef;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttlist;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDSequence;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * Reads a DTD with the com.wutka DTD parser. Every element declaration becomes a GlobalElementDef,
 * in DTD order, with its ATTLIST attributes in an AttributesBoth and then its content model, in
 * which the element names are ElementRefs. #PCDATA adds nothing, so EMPTY and (#PCDATA) give no
 * content, and mixed content keeps only the choice of its elements; ANY gives GroupNone.
 */
public class DTDParser extends SchemaParser {

  // Occurrence symbols by DTDCardinal.type: none, "?", "*", "+".
  private static final String[] CARDINALS = { Cardinality.ONE, "?", "*", "+" };

  public DTDParser(String schemaText) throws ParseException {
    DTD dtd;
    try {
      dtd = new com.wutka.dtd.DTDParser(new StringReader(schemaText)).parse();
    } catch (IOException e) {
      throw new ParseException(e.getMessage());
    }
    rootNode = new InputNode();
    Vector elements = dtd.getItemsByType(DTDElement.class);
    Vector attlists = dtd.getItemsByType(DTDAttlist.class);
    for (int i = 0; i < elements.size(); i++) {
      DTDElement element = (DTDElement) elements.elementAt(i);
      CMNode def = new GlobalElementDef();
      def.setValue(element.name);
      CMNode attrs = new AttributesBoth();
      for (int j = 0; j < attlists.size(); j++) {
        DTDAttlist attlist = (DTDAttlist) attlists.elementAt(j);
        for (int k = 0; attlist.name.equals(element.name) && k < attlist.attributes.size(); k++) {
          attrs.addChild(attribute((DTDAttribute) attlist.attributes.elementAt(k)));
        }
      }
      if (attrs.getNumChildren() > 0) {
        def.addChild(attrs);
      }
      CMNode content = particle(element.content);
      if (content != null) {
        def.addChild(content);
      }
      rootNode.addChild(def);
    }
    resolveRefs(rootNode);
  }

  /**
   * Cardinality ONE (#REQUIRED) or "?" over a LocalAttributeDef, whose type is the DTD's
   * attribute type (CDATA, ID, ...; NMTOKEN for an enumeration).
   */
  private CMNode attribute(DTDAttribute a) {
    CMNode attr = new LocalAttributeDef();
    attr.setValue(a.name);
    attr.addChild(wrap(Cardinality.ONE, new SimpleTypeRef((a.type instanceof String) ? (String) a.type : "NMTOKEN")));
    return wrap((a.decl == DTDDecl.REQUIRED) ? Cardinality.ONE : "?", attr);
  }

  /**
   * The item under a Cardinality for its occurrence, or null for EMPTY, #PCDATA and a mixed
   * content without elements.
   */
  private CMNode particle(DTDItem item) {
    CMNode node;
    if (item instanceof DTDName) {
      node = new ElementRef();
      node.setValue(((DTDName) item).value);
    } else if (item instanceof DTDAny) {
      node = new GroupNone();
    } else if (item instanceof DTDContainer) {
      node = (item instanceof DTDSequence) ? (CMNode) new GroupSequence() : new GroupChoice();
      DTDItem[] items = ((DTDContainer) item).getItems();
      for (int i = 0; i < items.length; i++) {
        if (!(items[i] instanceof DTDPCData)) {
          node.addChild(particle(items[i]));
        }
      }
      if (node.getNumChildren() == 0) {
        return null;
      }
    } else {
      return null;
    }
    return wrap(CARDINALS[item.cardinal.type], node);
  }

  private static CMNode wrap(String occurrence, CMNode node) {
    CMNode card = new Cardinality(occurrence);
    card.addChild(node);
    return card;
  }
}
