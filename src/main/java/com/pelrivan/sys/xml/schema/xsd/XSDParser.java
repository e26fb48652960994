package com.pelrivan.sys.xml.schema.xsd;

import com.pelrivan.sys.xml.schema.AttributeRef;
import com.pelrivan.sys.xml.schema.AttributesBoth;
import com.pelrivan.sys.xml.schema.CMNode;
import com.pelrivan.sys.xml.schema.Cardinality;
import com.pelrivan.sys.xml.schema.ElementRef;
import com.pelrivan.sys.xml.schema.GlobalAttributeDef;
import com.pelrivan.sys.xml.schema.GlobalElementDef;
import com.pelrivan.sys.xml.schema.GlobalGroupDef;
import com.pelrivan.sys.xml.schema.GroupBoth;
import com.pelrivan.sys.xml.schema.GroupChoice;
import com.pelrivan.sys.xml.schema.GroupRef;
import com.pelrivan.sys.xml.schema.GroupSequence;
import com.pelrivan.sys.xml.schema.InputNode;
import com.pelrivan.sys.xml.schema.LocalAttributeDef;
import com.pelrivan.sys.xml.schema.LocalElementDef;
import com.pelrivan.sys.xml.schema.SchemaParseException;
import com.pelrivan.sys.xml.schema.SchemaParser;
import com.pelrivan.sys.xml.schema.SimpleTypeRef;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Reads an XML Schema document with the JDK's DOM parser. The schema's element, group and
 * attribute declarations become GlobalElementDef, GlobalGroupDef and GlobalAttributeDef, in
 * document order. A complexType (inline, or named and used through type) gives its attributes in an
 * AttributesBoth, then its sequence (GroupSequence), choice (GroupChoice), all (GroupBoth) or
 * group (GroupRef); ref gives ElementRef, GroupRef and AttributeRef, and any other type a
 * SimpleTypeRef. minOccurs and maxOccurs give the Cardinality above each particle.
 */
public class XSDParser extends SchemaParser {

  private static final String PARTICLES = " element group sequence choice all ";

  private Hashtable m_complexTypes = new Hashtable();

  /** The complexTypes whose model is being added. */
  private HashSet m_expanding = new HashSet();

  public XSDParser(String schemaText) throws SchemaParseException {
    Element schema;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      schema = factory.newDocumentBuilder().parse(new InputSource(new StringReader(schemaText))).getDocumentElement();
    } catch (SAXParseException e) {
      throw new SchemaParseException("At line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage());
    } catch (Exception e) {
      throw new SchemaParseException(e.getMessage());
    }
    if (schema.hasAttribute("targetNamespace")) {
      setTargetNameSpace(schema.getAttribute("targetNamespace"));
    }
    for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
      if ("complexType".equals(n.getLocalName())) {
        m_complexTypes.put(((Element) n).getAttribute("name"), n);
      }
    }
    rootNode = new InputNode();
    for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
      CMNode def = null;
      if ("element".equals(n.getLocalName())) {
        def = new GlobalElementDef();
        content((Element) n, def);
      } else if ("group".equals(n.getLocalName())) {
        def = new GlobalGroupDef();
        model((Element) n, def);
      } else if ("attribute".equals(n.getLocalName())) {
        def = new GlobalAttributeDef();
        def.addChild(wrap(Cardinality.ONE, new SimpleTypeRef(((Element) n).getAttribute("type"))));
      }
      if (def != null) {
        def.setValue(((Element) n).getAttribute("name"));
        rootNode.addChild(def);
      }
    }
    resolveRefs(rootNode);
  }

  /**
   * Adds the content of element e to def: the model of its complexType, or a SimpleTypeRef for
   * any other type. An element with neither gets no content, and so does an element inside its
   * own complexType, such as a tree node's child of the node's type.
   */
  private void content(Element e, CMNode def) {
    String type = e.getAttribute("type");
    Node complexType = (Node) m_complexTypes.get(localName(type));
    for (Node n = e.getFirstChild(); n != null && type.length() == 0; n = n.getNextSibling()) {
      if ("complexType".equals(n.getLocalName())) {
        complexType = n;
      }
    }
    if (complexType != null) {
      if (m_expanding.add(complexType)) {
        model((Element) complexType, def);
        m_expanding.remove(complexType);
      }
    } else if (type.length() > 0) {
      def.addChild(wrap(Cardinality.ONE, new SimpleTypeRef(type)));
    }
  }

  /**
   * Adds the attributes of a complexType or group as an AttributesBoth, then its particle.
   */
  private void model(Element e, CMNode def) {
    CMNode attrs = new AttributesBoth();
    CMNode particle = null;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if ("attribute".equals(n.getLocalName())) {
        attrs.addChild(attribute((Element) n));
      } else if (isParticle(n)) {
        particle = particle((Element) n);
      }
    }
    if (attrs.getNumChildren() > 0) {
      def.addChild(attrs);
    }
    if (particle != null) {
      def.addChild(particle);
    }
  }

  /**
   * Cardinality ONE (use="required"), ZERO (use="prohibited") or "?" over a LocalAttributeDef
   * with its type, or over an AttributeRef.
   */
  private CMNode attribute(Element e) {
    String ref = e.getAttribute("ref");
    String use = e.getAttribute("use");
    CMNode attr = new AttributeRef();
    attr.setValue(localName(ref));
    if (ref.length() == 0) {
      attr = new LocalAttributeDef();
      attr.setValue(e.getAttribute("name"));
      attr.addChild(wrap(Cardinality.ONE, new SimpleTypeRef(e.getAttribute("type"))));
    }
    return wrap(use.equals("required") ? Cardinality.ONE : use.equals("prohibited") ? Cardinality.ZERO : "?", attr);
  }

  /**
   * An element, group, sequence, choice or all under the Cardinality of its minOccurs and
   * maxOccurs.
   */
  private CMNode particle(Element e) {
    String kind = e.getLocalName();
    String ref = e.getAttribute("ref");
    CMNode node;
    if (kind.equals("element") && ref.length() == 0) {
      node = new LocalElementDef();
      node.setValue(e.getAttribute("name"));
      content(e, node);
    } else if (kind.equals("element") || kind.equals("group")) {
      node = kind.equals("element") ? (CMNode) new ElementRef() : new GroupRef();
      node.setValue(localName(ref));
    } else {
      node = kind.equals("sequence") ? new GroupSequence() : kind.equals("choice") ? (CMNode) new GroupChoice() : new GroupBoth();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (isParticle(n)) {
          node.addChild(particle((Element) n));
        }
      }
    }
    return occurs(e, node);
  }

  /**
   * The symbol for the bounds ("?", "*", "+", ONE or ZERO), or "min..max" for other bounds.
   */
  private static CMNode occurs(Element e, CMNode node) {
    String min = e.hasAttribute("minOccurs") ? e.getAttribute("minOccurs") : "1";
    String max = e.hasAttribute("maxOccurs") ? e.getAttribute("maxOccurs") : "1";
    int lo = Integer.parseInt(min);
    int hi = max.equals("unbounded") ? Integer.MAX_VALUE : Integer.parseInt(max);
    String symbol = (hi == 0) ? Cardinality.ZERO : (hi == 1) ? ((lo == 0) ? "?" : Cardinality.ONE)
        : (hi == Integer.MAX_VALUE && lo < 2) ? ((lo == 0) ? "*" : "+") : min + ".." + max;
    Cardinality card = (Cardinality) wrap(symbol, node);
    card.setMin(lo);
    card.setMax(hi);
    return card;
  }

  private static boolean isParticle(Node n) {
    return (n instanceof Element) && PARTICLES.indexOf(" " + n.getLocalName() + " ") >= 0;
  }

  private static String localName(String qname) {
    return qname.substring(qname.indexOf(':') + 1);
  }

  private static CMNode wrap(String occurrence, CMNode node) {
    CMNode card = new Cardinality(occurrence);
    card.addChild(node);
    return card;
  }
}
