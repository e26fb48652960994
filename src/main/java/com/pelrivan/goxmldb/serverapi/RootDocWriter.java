package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmlutil.XDocBinder;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.XLock;
import com.pelrivan.sys.xml.util.BXDHTee;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.BXDocReader;
import com.pelrivan.sys.xml.util.BXDocWriter;
import com.pelrivan.sys.xml.util.BXEventsToFlexString;
import com.pelrivan.sys.xml.util.FlexStringToBXEvents;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This routine outputs an existing document using the BXDoc event output.
 */

public class RootDocWriter
{
   private final static boolean DEBUG = false;

   // Document writers
   BXDocWriter        m_docWriter     = new BXDocWriter(null, null);
   BXDocReader        m_docReader     = new BXDocReader(null, null);
   XDocBinder         m_keyBinder     = new XDocBinder();
   XDocBinder         m_newKeyBinder  = new XDocBinder();     //there are two binders
                                                              // so that the methods
                                                              // do not share one
   BXDHTee            m_BXTee         = new BXDHTee();
   /**
    * Input events go to the tee, which forwards them to every target set in prepare.
    */
   BXDocHandler       m_inputDH       = m_BXTee; // input events go to the tee

   // Converters for text->event streams and visa-versa
   BXEventsToFlexString  m_BXtoFSBConverter         = new BXEventsToFlexString();
   FlexStringToBXEvents  m_FSBtoBXConverter         = new FlexStringToBXEvents();
   FlexStringBuffer      m_fsb                      = new FlexStringBuffer();

   /**
    * Element i collects the keys produced by bind definition i, so the order must match the
    * binder's bind ids.
    */
   Vector             m_vKeyVecs      = new Vector(); // vector of vectors, one per bind def
   Hashtable          m_htDCKeys      = null;
   DataIOStream       m_diosDC        = null;
   Vector             m_vTeeTargets   = new Vector();


   // parent root impl
   RootImpl           m_rootImpl = null;

   /**
    * Every entry point except writeXMLString holds this lock while it runs, because all calls
    * share one reader, writer, binder set and buffer.
    */
   private XLock m_xlock = new XLock();


   RootDocWriter(RootImpl rootImpl)
   {
      m_rootImpl = rootImpl;
      // Each input event then reaches both the document writer and the key binder, so storing a
      // document and extracting its keys take one pass.
      prepare(); // prepare tee with key binder first
   }

   // disallow creation
   private RootDocWriter()
   {
   }


   private void prepare()
   {
       m_vTeeTargets.removeAllElements();
       m_vTeeTargets.addElement(m_docWriter);
       m_vTeeTargets.addElement(m_keyBinder.getInputDocHandler());
       m_BXTee.setTeeTargets(m_vTeeTargets);
   }

   /**
    * One bind definition per index, in the order getAllIndexImpls enumerates them; bind id i
    * belongs to the i-th index.
    */
   void defineBindings()
   {
       m_keyBinder.removeAllDefs();

       try
       {
           Enumeration  eIndexes = m_rootImpl.getAllIndexImpls();
           while (eIndexes.hasMoreElements()!=false) {
             IndexImpl ii = (IndexImpl)eIndexes.nextElement();
             String xpath = ii.getXPath();
             m_keyBinder.defBind(xpath);
           }
       }
       catch ( CompileException ce ) {
           // A bad XPath is turned into an unchecked exception.
           throw new RuntimeException("RootDocWriter:  encountered bad XPath, "+ce.getMessage());
       }
   }

   /**
    * Document output (no binding)
    */

   public void emit(DataIOStream dios, BXDocHandler outputHandler)
   {
      // The stored document is replayed straight to outputHandler; no keys are bound.
      m_xlock.getXLock(true);
      try
      {

      // prepare the doc dumper
      m_docReader.setStream(dios);
      m_docReader.setStringTable(m_rootImpl.getDBImpl().getStringTable());
      m_docReader.setDocHandler(outputHandler);

      // dump it
      m_docReader.reset();
      m_docReader.emit();
      }
      finally
      {
      m_xlock.releaseXLock(true);
      }
   }

   /**
    * Document output with binding (prep)
    */

   public void eventsBegin(Hashtable htDCKeys
                        ,  DataIOStream dios)
   {
      // The lock is held until eventsEnd, so each eventsBegin must be paired with eventsEnd on the
      // same writer. Between them, events sent to getInputDocHandler are written to dios and their
      // keys collected.
      m_xlock.getXLock(true);

      m_htDCKeys = htDCKeys;

      // reset our bind target vectors
      setupTargetVectors(htDCKeys, m_keyBinder.getBindCount());

      // rebind
      try
      {
         for (int i = 0; i < m_vKeyVecs.size(); i++)
         {
            // After rebinding, binding i appends its keys into m_vKeyVecs element i.
            m_keyBinder.rebindById(i, (Vector) m_vKeyVecs.elementAt(i));
         }
      }
      catch (NotFoundException nfe )
      {
          throw new RuntimeException("RootDocWriter:  rebind failure:  "+nfe.getMessage());
      }

      // setup the doc writer
      m_diosDC = dios;
      m_docWriter.setStream(m_diosDC);
      m_docWriter.setStringTable(m_rootImpl.getDBImpl().getStringTable());
      m_docWriter.setForceEmitDocNodes(true);
      m_docWriter.reset();

      // bind
      m_keyBinder.eventsBegin();
   }

   /**
    * Hands each key vector to the table from eventsBegin under its index name, then releases the
    * lock taken there.
    */
   public void eventsEnd()
   {
      // finish it
      m_docWriter.finalize();

      // finish it
      m_keyBinder.eventsEnd();

      // move binded keys into the table
      for (int i = 0; i < m_vKeyVecs.size(); i++)
      {
         String indexName = m_keyBinder.getNameById(i);
         m_htDCKeys.put(indexName, m_vKeyVecs.elementAt(i));
      }
      // Only the list is emptied; the table still holds the vectors themselves.
      m_vKeyVecs.removeAllElements();

      m_xlock.releaseXLock(true);
   }

   // return the input handler so we can patch it in to an SAX parser.
   public BXDocHandler getInputDocHandler()
   {
      // Events sent here reach both the document writer and the key binder through the tee.
      return m_inputDH;
   }

   /**
    * Out of context key builder.
    */
   void buildKeys(DataIOStream dc, Hashtable htDCKeys)
   {
      // Re-reads a stored document to fill htDCKeys with keys for every defined index, without
      // writing anything.
      m_xlock.getXLock(true);
      try
      {

      // reset our bind target vectors
      // Make sure lengths match in binder and keys
      int vLen = m_keyBinder.getBindCount();
      // The vector count is taken from the binder so every bind id has a target vector.
      setupTargetVectors(htDCKeys, vLen);

      // rebind
      try
      {
         for (int i = 0; i < vLen; i++)
         {
            m_keyBinder.rebindById(i, (Vector) m_vKeyVecs.elementAt(i));
         }
      }
      catch (NotFoundException nfe)
      {
      }

      // point the doc reader at it, target is the binder's input doc handler
      m_docReader.setStream(dc);
      m_docReader.setStringTable(m_rootImpl.getDBImpl().getStringTable());
      m_docReader.setDocHandler(m_keyBinder.getInputDocHandler());

      // bind
      m_keyBinder.eventsBegin();
      m_docReader.reset();
      m_docReader.emit();
      m_keyBinder.eventsEnd();

      // move binded keys into the hashtable by name
      for (int i = 0; i < m_vKeyVecs.size(); i++)
      {
         String idxName = m_keyBinder.getNameById(i);
         htDCKeys.put(idxName, m_vKeyVecs.elementAt(i));
      }
      }
      finally
      {
      m_xlock.releaseXLock(true);
      }
   }

   /**
    * Out of context key builder, used to build keys for newly added indexes.
    */
   void buildNewKeys(Vector vIndexesViews, DataIOStream dc, Hashtable htDCKeys)
   {
      // Builds keys only for the given indexes, using a binder rebuilt on every call; bind id i is
      // element i of vIndexesViews.
      m_xlock.getXLock(true);
      try
      {
      // reset our bind target vectors
      // Make sure lengths match in binder and keys
      m_newKeyBinder.removeAllDefs();
      int vLen = vIndexesViews.size();
      setupTargetVectors(htDCKeys, vLen);

      // define bindings for new indexes and assign key vectors
      try {
          for (int i = 0; i < vIndexesViews.size(); i++)
          {
              IndexView iv = (IndexView) vIndexesViews.elementAt(i);
              m_newKeyBinder.defBind(iv.getXPath());
              Vector vKeys = (Vector)m_vKeyVecs.elementAt(i);
              m_newKeyBinder.rebindById(i, vKeys);
          }
      }
      catch (NotFoundException nfe)
      {
      }
      catch ( CompileException ce ) {
         throw new RuntimeException("RootDocWriter:  encountered bad XPath, "+ce.getMessage());
      }

      // point the doc reader at it, target is the binder's input doc handler
      m_docReader.setStream(dc);
      m_docReader.setStringTable(m_rootImpl.getDBImpl().getStringTable());
      m_docReader.setDocHandler(m_newKeyBinder.getInputDocHandler());

      // bind
      m_newKeyBinder.eventsBegin();
      m_docReader.reset();
      m_docReader.emit();
      m_newKeyBinder.eventsEnd();

      // move binded keys into the hashtable by name
      for (int i = 0; i < m_vKeyVecs.size(); i++)
      {
         String idxName = m_newKeyBinder.getNameById(i);
         htDCKeys.put(idxName, (Vector) m_vKeyVecs.elementAt(i));
      }
      }
      finally
      {
      m_xlock.releaseXLock(true);
      }
   }

   /**
    * Setup vectors for binding targets
    */
   private void setupTargetVectors(Hashtable htDCKeys, int vLen)
   {
      // The caller's table is cleared first, so keys from an earlier document never remain in it.
      htDCKeys.clear();
      m_vKeyVecs.removeAllElements();
      // setup the vectors
      for (int i = 0; i < vLen; i++)
      {
         Vector v = new Vector();
         m_vKeyVecs.addElement(v);
      }
   }

   /**
    * Convert BX Event stream to an XML string
    */

   String readXMLString(DataIOStream dcs)
   {
      // Decodes a stored document back to XML text through m_fsb, the same buffer writeXMLString
      // uses.
      m_xlock.getXLock(true);
      try
      {
      // make sure our flexstring is clear
      m_fsb.clear();

      // setup stream converter to document reader
      m_BXtoFSBConverter.setBuffer(m_fsb);

      // convert doc stream to BXEvents stream to XMLString stream
      m_docReader.setStream(dcs);
      m_docReader.setStringTable(m_rootImpl.getDBImpl().getStringTable());
      m_docReader.setDocHandler(m_BXtoFSBConverter);

      m_docReader.reset();
      m_docReader.emit();
      return m_fsb.toString();
      }
      finally
      {
      m_xlock.releaseXLock(true);
      }
   }

   /**
    * Convert XML String into a BX event stream (tee)
    */

   void writeXMLString(String xmlStr)
   {
      // Sends the parsed events into the tee. The writer's stream is set by eventsBegin, so this
      // belongs between eventsBegin and eventsEnd.
      m_fsb.clear();
      m_fsb.append(xmlStr);

      m_FSBtoBXConverter.setBuffer(m_fsb);
      m_FSBtoBXConverter.registerDocHandler(m_BXTee);
      m_FSBtoBXConverter.emit();
   }
}
