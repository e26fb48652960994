/*
 * Holds the metadata of an XML document: collection name, document id, document URI and XML
 * declaration, each in its own FlexStringBuffer, plus a byte for the document id type. Setters
 * copy text into the existing buffers. Getters return those same buffers, so a caller that edits a
 * returned buffer changes this object. dataSave and dataLoad persist only the URI and the XML
 * declaration, in that order; the collection name, document id and id type are not written.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * Class that encapsulates all of the metadata associated with an XML Document.
 *
 */
public class DocumentInfo
{
    private byte             m_docIdType    = 0;
    private FlexStringBuffer m_collName     = new FlexStringBuffer();
    private FlexStringBuffer m_docId        = new FlexStringBuffer();
    private FlexStringBuffer m_docURI       = new FlexStringBuffer();
    private FlexStringBuffer m_XMLDeclaration = new FlexStringBuffer();

    public DocumentInfo() {};

    /**
     * Only the document id is taken from fsb; every other field keeps its empty default.
     */
    public DocumentInfo(FlexStringBuffer fsb)
    {
        fsb.copyToOther(m_docId);
    }

    /**
     * Copies the four text fields; the document id type is not copied and stays 0 in the new
     * object.
     */
    public DocumentInfo(DocumentInfo docData)
    {
        docData.getCollectionName().copyToOther(m_collName);
        docData.getDocId().copyToOther(m_docId);
        docData.getDocURI().copyToOther(m_docURI);
        docData.getXMLDeclaration().copyToOther(m_XMLDeclaration);
    }

    /**
     * The document id type is left unchanged here, and isEmpty does not look at it either.
     */
    public void clear()
    {
        m_collName.clear();
        m_docURI.clear();
        m_docId.clear();
        m_XMLDeclaration.clear();
    }

    public boolean isEmpty()
    {
        return((m_docId.length()  == 0) &&
               (m_collName.length()    == 0) &&
               (m_docURI.length()  == 0) &&
               (m_XMLDeclaration.length()  == 0));
    }

    public void setDocIdType(byte bType)
    {
        m_docIdType = bType;
    }

    public byte getDocIdType()
    {
        return m_docIdType;
    }

    public FlexStringBuffer getCollectionName()
    {
        return(m_collName);
    }

    public void setCollectionName(FlexStringBuffer collName)
    {
        // Do nothing if value is null
        if(collName == null)
            return;

        collName.copyToOther(m_collName);
    }

    // Set collection name.
    public void setCollectionName(String collName)
    {
        // Do nothing if value is null
        if(collName == null)
            return;

        m_collName.clear();
        m_collName.append(collName);
    }

    /**
     * A null FlexStringBuffer throws NullPointerException, because copyToOther is called on it;
     * setXMLDeclaration with a buffer behaves the same way.
     */
    public void setDocURI(FlexStringBuffer docURI)
    {
        docURI.copyToOther(m_docURI);
    }

    public void setDocURI(String docURI)
    {
        m_docURI.clear();
        m_docURI.append(docURI);
    }

    public FlexStringBuffer getDocURI()
    {
        return(m_docURI);
    }

    public void setDocId(FlexStringBuffer docId)
    {
        // Do nothing if value is null
        if(docId == null)
            return;

        docId.copyToOther(m_docId);
    }

    public void setDocId(String docId)
    {
        // Do nothing if value is null
        if(docId == null)
            return;

        m_docId.clear();
        m_docId.append(docId);
    }

    public FlexStringBuffer getDocId()
    {
        return(m_docId);
    }

    public void setXMLDeclaration(FlexStringBuffer xmlDecl)
    {
        xmlDecl.copyToOther(m_XMLDeclaration);
    }

    public void setXMLDeclaration(String xmlDecl)
    {
        m_XMLDeclaration.clear();
        m_XMLDeclaration.append(xmlDecl);
    }

    public FlexStringBuffer getXMLDeclaration()
    {
        return(m_XMLDeclaration);
    }

    // Save Document info to data output
    public void dataSave(DataOutput dataOut)
                             throws IOException
    {
        String sDocURI = "";
        String sXMLDecl = "";

        if(m_docURI != null)
           sDocURI = m_docURI.toString();

        if(m_XMLDeclaration != null)
           sXMLDecl = m_XMLDeclaration.toString();

        // dataLoad must read in this same order: URI, then declaration. writeUTF writes a two-byte
        // length before each string, and throws UTFDataFormatException if the encoded text exceeds
        // 65535 bytes.
        dataOut.writeUTF(sDocURI);
        dataOut.writeUTF(sXMLDecl);
    }


    // Load document info from data input
    public void   dataLoad(DataInput dataIn)
                           throws IOException
    {
        String   sCollName   = "";
        String   sDocId      = "";
        String   sImplName   = "";

        String sDocURI = dataIn.readUTF();
        String sXMLDecl= dataIn.readUTF();
        // New buffers replace the old ones, so buffers obtained earlier from getDocURI or
        // getXMLDeclaration no longer track this object.
        m_docURI = new FlexStringBuffer(sDocURI);
        m_XMLDeclaration = new FlexStringBuffer(sXMLDecl);
    }

}
