/*
 * Replays a binary event stream written by BXDocWriter as calls on a BXDocHandler. emit() reads
 * one op byte at a time. The op byte's low four bits pick the event, and its upper bits flag which
 * optional fields follow. Each emit method reads those fields in the writer's order and then calls
 * the handler. Names arrive as indexes into the StringTable, so m_st must hold the strings the
 * writer's table added. End events carry no name: names pushed on m_stkElemNames at each start are
 * popped to close elements, either by an EndElement op or by the end-element flag on the next op.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.StreamUtil;
import com.pelrivan.sys.util.StringTable;
import com.pelrivan.sys.util.StringUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.GlobalDocId;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.EOFException;
import java.io.IOException;
import java.util.Stack;

public class BXDocReader
{
	private static final boolean DEBUG = false;

	private static final boolean POOL_RES = true;

	/**
	 * Op byte of the event being decoded; the emit methods test its flag bits, so dispatchBXDEvent
	 * must set it before any of them runs.
	 */
	private byte m_bOp;
	private int m_id = 1;
	private DataIOStream m_in = null;
	private BXDocHandler m_docHandler = null;
	private StringTable m_st = null;
	/**
	 * Reused for attribute, text and comment values, and the handler gets this same buffer each
	 * time, so a handler that keeps a value must copy it before the next event.
	 */
	FlexStringBuffer m_fsb = new FlexStringBuffer();
	FlexStringBuffer m_fsbTemp = new FlexStringBuffer();
	private DocumentInfo m_docInfo = new DocumentInfo();
	/**
	 * Copied into the DocumentInfo built by emitStartDocument; these are set through the setters
	 * before emit(), not read from the stream.
	 */
	private byte m_docIdType = GlobalDocId.DIT_GOXMLDB;
	private String m_collName = null;
	private String m_docId = null;

	/**
	 * Names of open elements, innermost on top; the name handed to bxEndElement comes from here
	 * because end events in the stream hold none.
	 */
	private Stack m_stkElemNames = new Stack();

	public BXDocReader()
	{
	}

	public BXDocReader(DataIOStream in, StringTable st)
	{
		m_in = in;
		m_st = st;
	}

	public void setStream(DataIOStream in)
	{
		m_in = in;
	}

	public void setDocHandler(BXDocHandler docHandler)
	{
		this.m_docHandler = docHandler;
	}

	public void setDocIdType(byte idType)
	{
		this.m_docIdType = idType;
	}

	public void setCollectionName(String collName)
	{
		this.m_collName = collName;
	}

	public void setDocIdStr(String docIdStr)
	{
		this.m_docId = docIdStr;
	}

	public void setStringTable(StringTable st)
	{
		this.m_st = st;
	}

	public void reset()
	{
		m_in.seek(0);
	}

	// Dispatches events until the end of the stream is reached
	public void emit()
	{
		// Only an EOFException from reading the op byte ends the loop; an end of input inside an
		// event's payload is caught by that emit method and rethrown as a RuntimeException, which
		// leaves emit().
		boolean done = false;
		while (!done)
		{
			try
			{
				dispatchBXDEvent();
			}
			catch (EOFException e)
			{
				done = true;
			}
			catch (IOException e)
			{
				// If FailUtil.assertFailure returns, the loop reads on from the current stream position.
				FailUtil.assertFailure("BXDocReader: unexpected exception, " + e.getMessage());
			}
		}
	}

	private void dispatchBXDEvent() throws IOException
	{
		m_bOp = m_in.readByte();

		// Low nibble selects the event and upper bits are flags; e.g. 0x45 is Text (5) with
		// GEN_ENDELEMENT_BIT (0x40), which closes the open element before the text is passed on.
		switch ((byte) (m_bOp & 0xf))
		{
			case BXDocWriter.BXDOP_StartDocument:
				emitStartDocument();
				break;

			case BXDocWriter.BXDOP_EndDocument:
				emitEndDocument();
				break;

			case BXDocWriter.BXDOP_StartElement:
				emitStartElement();
				break;

			case BXDocWriter.BXDOP_EndElement:
				emitEndElement();
				break;

			case BXDocWriter.BXDOP_Attribute:
				emitAttribute();
				break;

			case BXDocWriter.BXDOP_Text:
				emitText();
				break;

			case BXDocWriter.BXDOP_Comment:
				emitComment();
				break;

			case BXDocWriter.BXDOP_ProcessingInstruction:
				emitProcessingInstruction();
				break;

			case BXDocWriter.BXDOP_SimpleValue:
				emitSimpleValue();
				break;

			default:
				FailUtil.assertFailure("BXDocReader:  unknown read op.");
				break;
		}
	}

	public void emitStartDocument()
	{
		DocumentInfo docInfo = new DocumentInfo();

		try
		{
			docInfo.setDocIdType(m_docIdType);
			docInfo.setCollectionName(m_collName);
			docInfo.setDocId(m_docId);

			// DOC_XMLDECL_BIT shares the value 0x10 with other flags; it means a declaration index
			// follows only because the op is StartDocument.
			if ((m_bOp & BXDocWriter.DOC_XMLDECL_BIT) > 0)
			{
				int declIndex = StreamUtil.readCompactInt(m_in);
				docInfo.setXMLDeclaration(m_st.getString(declIndex));
			}

			m_docHandler.bxStartDocument(docInfo);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public void emitEndDocument()
	{
		try
		{
			m_docHandler.bxEndDocument();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public void emitStartElement()
	{
		int nameIndex = 0;
		String name;
		int nsInfo = 0;
		int typeId = XmlBaseType.BT_STRING;

		try
		{
			// The previous sibling is closed before this name is pushed, so the pop takes the
			// right name; e.g. for <a><b/><c/></a> the start of c carries this bit, which ends b.
			if ((m_bOp & BXDocWriter.GEN_ENDELEMENT_BIT) > 0)
			{
				actualEndElement();
			}

			// Fields follow in fixed order: name index, namespace info if flagged, then type id if
			// flagged; the type stays BT_STRING when its flag is clear.
			nameIndex = StreamUtil.readCompactInt(m_in);
			name = m_st.getString(nameIndex);

			if ((m_bOp & BXDocWriter.GEN_NAMESPACE_BIT) > 0)
			{
				nsInfo = StreamUtil.readCompactInt(m_in);
			}

			if ((m_bOp & BXDocWriter.GEN_TYPEID_BIT) > 0)
			{
				typeId = StreamUtil.readCompactInt(m_in);
			}

			m_docHandler.bxStartElement(name, nsInfo, typeId, 0);

			m_stkElemNames.push(name); // so we can emit end elements
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	private void actualEndElement()
	{
		// Assumes a matching start element was read; popping an empty Stack throws
		// EmptyStackException, which the calling emit method wraps.
		String name = (String) m_stkElemNames.pop();
		m_docHandler.bxEndElement(name);
	}

	public void emitEndElement()
	{
		try
		{
			int nTimes = 1;
			// With END_ELEMENT_MULTIPLE a compact count follows; e.g. a count of 3 closes the
			// three innermost open elements.
			if ((m_bOp & BXDocWriter.END_ELEMENT_MULTIPLE) > 0)
			{
				nTimes = StreamUtil.readCompactInt(m_in);
			}

			for (int i = 0; i < nTimes; i++)
				actualEndElement();

		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public void emitAttribute()
	{
		int nameId = 0;
		String name;
		// Never filled here, so attributes reach the handler only in lexical form.
		XDMValue typedValue = null;
		int nsInfo = 0;

		try
		{
			nameId = StreamUtil.readCompactInt(m_in);
			name = m_st.getString(nameId);

			if ((m_bOp & BXDocWriter.GEN_NAMESPACE_BIT) > 0)
			{
				nsInfo = StreamUtil.readCompactInt(m_in);
			}

			FlexStringBuffer fsb = m_fsb;
			fsb.clear();
			StringUtil.readCompactFSB(fsb, m_in);

			m_docHandler.bxAttribute(name, nsInfo, typedValue, fsb);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public void emitText()
	{
		try
		{
			if ((m_bOp & BXDocWriter.GEN_ENDELEMENT_BIT) > 0)
			{
				actualEndElement();
			}

			FlexStringBuffer fsb = m_fsb;
			StringUtil.readCompactFSB(fsb, m_in);

			m_docHandler.bxText(fsb);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public void emitSimpleValue()
	{
		// simple values are read from the stream but not supported here
		StringValue val = new StringValue();
		try
		{
			// The value is read so the stream position moves past it; FailUtil.assertFailure is
			// then called whether or not the read succeeded.
			val.dataLoad(m_in);
		}
		catch (Exception e)
		{
			FailUtil.assertFailure();
		}
		FailUtil.assertFailure();
	};

	public void emitComment()
	{
		try
		{
			if ((m_bOp & BXDocWriter.GEN_ENDELEMENT_BIT) > 0)
			{
				actualEndElement();
			}

			// Comment text is stored as a compact string rather than a compact buffer, then copied
			// into m_fsb for the handler.
			String tmpStr = StringUtil.readCompactString(m_in);
			FlexStringBuffer fsb = m_fsb;
			fsb.setFromString(tmpStr);

			m_docHandler.bxComment(fsb);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public void emitProcessingInstruction()
	{
		try
		{
			if ((m_bOp & BXDocWriter.GEN_ENDELEMENT_BIT) > 0)
			{
				actualEndElement();
			}

			// Target is read before data, matching the order the writer uses.
			String target = StringUtil.readCompactString(m_in);
			String data = StringUtil.readCompactString(m_in);

			m_docHandler.bxProcessingInstruction(target, data);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}


}
