package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Identifies a document by type, collection name and document id. It is serialized as the type
 * character, '$', the collection name, '$', and the document id.
 */
public class GlobalDocId
{
    // Document Id Types
    public static final byte       DIT_NONE            = 0;
    public static final byte       DIT_GOXMLDB         = 1;
    public static final byte       DIT_FILESET         = 2;
    public static final byte       DIT_INTERNAL        = 3;


    // member data
    private byte                   m_type                = DIT_GOXMLDB; // default to goXML Document Source
    private FlexStringBuffer       m_collName            = new FlexStringBuffer();
    private FlexStringBuffer       m_docId               = new FlexStringBuffer();
    /**
     * Scratch buffer used only by the String constructor.
     */
    private FlexStringBuffer       m_tempFSB             = new FlexStringBuffer();

    public GlobalDocId()
    {
    }

    // This creates a GlobalDocId from a string
    public GlobalDocId(String serialized)
    {
        m_tempFSB.setFromString(serialized);
        fromFlexString(m_tempFSB);
    }

    // This creates a GlobalDocId from a FlexStringBuffer, which uses the same
    //     serialization as the string
    public GlobalDocId(FlexStringBuffer fromFSB)
    {
        fromFlexString(fromFSB);
    }

    // This creates a GlobalDocId from 2 strings, and the type
    public GlobalDocId(byte fromType, String collName, String docName)
    {
        m_type     = fromType;
        m_collName.setFromString(collName);
        m_docId.setFromString(docName);
    }

    // This creates a GlobalDocId from 2 FlexStringBuffers, and the type
    public GlobalDocId(byte fromType, FlexStringBuffer collName,
                         FlexStringBuffer docName)
    {
        m_type      = fromType;
        collName.copyToOther(m_collName);
        docName.copyToOther(m_docId);
    }

    public void fromFlexString(FlexStringBuffer fromFSB)
    {
        int docIdType;
        int sepIndex;

        // initialize the data from the string
        //    The string is in the form type$collName$docName, where
        //       type is a single character holding the type code
        //take the "type" section from the first character
		docIdType = fromFSB.charAt(0);
		// Only DIT_GOXMLDB and DIT_FILESET pass this check, so a string serialized with DIT_NONE
		// or DIT_INTERNAL is rejected here. The character at index 1 is taken to be '$' and is not
		// checked.
		FailUtil.assertCondition(((byte) docIdType == DIT_GOXMLDB) 
  		 || ((byte) docIdType == DIT_FILESET), "Invalid Document type code.");

        m_type = (byte) docIdType;
        
        // Go get the next $
        sepIndex = fromFSB.IndexOf(2,"$");
        // The first '$' from index 2 ends the collection name, so a collection name must not
        // contain '$', while the document id may. For example, type 1, "orders" and "A17"
        // serialize to 12 characters with sepIndex = 8. The collection is then characters 2 to 7
        // (length 6), and the document id starts at 9 with length 12 - 8 - 1 = 3. An empty
        // collection gives sepIndex = 2 and length 0.
        FailUtil.assertCondition((sepIndex != -1), "Invalid GlobalDocId string (" + fromFSB.toString() + ").");

        // After we locate the next "$",
        // the text before it is the collection name, and the text after it
        // is the docId.
        m_collName.setFromBuffer(fromFSB.toCharArray(),
                               2,
                               sepIndex - 2);
        m_docId.setFromBuffer(fromFSB.toCharArray(), sepIndex + 1,
                                fromFSB.length() - sepIndex - 1);
    }

    public void toFlexString(FlexStringBuffer stringOut)
    {
        serialize(stringOut, m_type, m_collName, m_docId);
    }

    // Create the Serialization of the Class data.
    // This converts all of the members into a string of the form:
    //   [type]$[collName]$[docName]
    static public void serialize(FlexStringBuffer stringOut, byte docIdType, FlexStringBuffer collName,
                                 FlexStringBuffer docId)
    {
        stringOut.clear();

        // The type is stored as the character with that code; for example, DIT_FILESET becomes
        // char 2, not the digit '2'.
        stringOut.append((char) docIdType);        // Mapping the type
        stringOut.append("$");
        // Now copy in the collName
        stringOut.append(collName.toCharArray(), 0, collName.length());
        stringOut.append("$");
        // Now copy in the docId
        stringOut.append(docId.toCharArray(), 0, docId.length());
    }


    public byte getCollectionType()
    {
        return(m_type);
    }

    public String getCollectionName()
    {
        return(m_collName.toString());
    }

    public String getDocumentId()
    {
        return(m_docId.toString());
    }

    public void getCollectionName(FlexStringBuffer collNameOut)
    {
        collNameOut.clear();
        m_collName.copyToOther(collNameOut);   // Advantage is that we don't have create new copy.
    }

    public void getDocumentId(FlexStringBuffer docIdOut)
    {
        docIdOut.clear();
        m_docId.copyToOther(docIdOut);   // Advantage is that we don't have create new copy.
    }

    
    
}
