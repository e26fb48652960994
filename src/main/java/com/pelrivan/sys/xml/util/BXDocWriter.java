/*
 * Serializes BXDocHandler events into the compact binary stream that BXDocReader replays. Each
 * event becomes one op byte, low nibble for the event kind and upper bits for flags, followed by
 * compact ints or strings; names go into the StringTable and only their indexes are written.
 * Writing is lazy: consecutive text events merge in m_textEventBuffer, and end elements are only
 * counted, then written when the next event comes, either as GEN_ENDELEMENT_BIT on that event's op
 * byte when one is pending or as a separate EndElement op with a count when several are. flush(),
 * bxEndDocument() or finalize() writes what is still buffered.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.StreamUtil;
import com.pelrivan.sys.util.StringTable;
import com.pelrivan.sys.util.StringUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

public class BXDocWriter implements BXDocHandler
{
	private static final boolean DEBUG = false;
	private static final String FILE_NAME_PREFIX = "BXDWrite_";
	static final int BUFFER_SIZE = 4000;
	private static final String WRITE_ERROR_STR = "Write Error:";

	/**
	 * Event codes fit in the low nibble; the reader and getOpName both mask with 0xf to recover
	 * them from a flagged byte.
	 */
	static final byte BXDOP_StartDocument = 0;
	static final byte BXDOP_EndDocument = 1;
	static final byte BXDOP_StartElement = 2;
	static final byte BXDOP_EndElement = 3;
	static final byte BXDOP_Attribute = 4;
	static final byte BXDOP_Text = 5;
	static final byte BXDOP_Comment = 6;
	static final byte BXDOP_ProcessingInstruction = 7;
	static final byte BXDOP_SimpleValue = 8;

	// operation bits (OP nibble)
	static final byte DOC_XMLDECL_BIT = 0x010;

	/**
	 * These values overlap DOC_XMLDECL_BIT and END_ELEMENT_MULTIPLE, all 0x10, so the event code
	 * decides which meaning a set bit has.
	 */
	static final byte GEN_NAMESPACE_BIT = 0x010;
	static final byte GEN_TYPEID_BIT = 0x020;
	/**
	 * Set on the next op byte when exactly one end element is pending, which saves a separate
	 * EndElement byte.
	 */
	static final byte GEN_ENDELEMENT_BIT = 0x040;

	// operation bits (FLAG nibble, as "OR'ed additional bytes")
	static final byte END_ELEMENT_MULTIPLE = 0x010;

	static final String STARTDOCUMENT_OPSTR = "StartDocument";
	static final String ENDDOCUMENT_OPSTR = "EndDocument";
	static final String STARTELEMENT_OPSTR = "StartElement";
	static final String ENDELEMENT_OPSTR = "EndElement";
	static final String ATTRIBUTE_OPSTR = "Attribute";
	static final String TEXT_OPSTR = "Text";
	static final String SIMPLEVALUE_OPSTR = "SimpleValue";
	static final String COMMENT_OPSTR = "Comment";
	static final String PI_OPSTR = "Proc Instrn";
	static final String DOCDECL_OPSTR = "StartDocWithDecl";
	static final String UNKNOWN_OPSTR = "Unknown";

	private int m_id = 1;
	private DataIOStream m_out = null;
	private StringTable m_st = null;
	private FlexStringBuffer m_textEventBuffer = new FlexStringBuffer();
	private DocumentInfo m_docInfo = null;
	/**
	 * When set, a StartDocument op is written before the first node if the caller never sent one.
	 */
	private boolean m_bForceEmitDocNodes = false;
	/**
	 * True until any node or StartDocument has been written; clearFlags sets it back.
	 */
	private boolean m_bFirstNode = true;
	private boolean m_bNoEndDocWritten = true;
	/**
	 * Text is held until a non-text event or flush; m_bSetEndElementOnTextEvent records that one
	 * end element came just before that text and must ride on its op byte.
	 */
	private boolean m_bTextWritePending = false;
	private boolean m_bSetEndElementOnTextEvent = false;
	/**
	 * End elements received but not yet written to the stream.
	 */
	private int m_iEndElementsPending = 0;
	/**
	 * When set, the merged text is trimmed at both ends and text that becomes empty is not
	 * written.
	 */
	private boolean m_bIgnoreWhitespace = false;
	private FlexStringBuffer m_tempFSB = null;

	public BXDocWriter()
	{
	}

	public BXDocWriter(DataIOStream out, StringTable st)
	{
		m_out = out;
		m_st = st;
	}

	public void setForceEmitDocNodes(boolean bEmitDocNodes)
	{
		m_bForceEmitDocNodes = bEmitDocNodes;
	}

	public void setIgnoreWhitespace(boolean bIgnoreWhitespace)
	{
		m_bIgnoreWhitespace = bIgnoreWhitespace;
	}

	public void setStream(DataIOStream out)
	{
		m_out = out;
	}

	public void setStringTable(StringTable st)
	{
		this.m_st = st;
	}

	public void reset()
	{
		clearFlags();
		m_out.seek(0);
	}

	public void clearFlags()
	{
		// Only these two flags are reset; pending text and the end-element count are left as they
		// are.
		m_bFirstNode = true;
		m_bNoEndDocWritten = true;
	}

	private void checkForDocNode()
	{
		// Writes at most one synthetic StartDocument until clearFlags, because bxStartDocument
		// clears m_bFirstNode; m_docInfo is created empty on first use.
		if (m_bFirstNode && m_bForceEmitDocNodes)
		{
			if (m_docInfo == null)
			{
				m_docInfo = new DocumentInfo();
			}
			bxStartDocument(m_docInfo);
		}
	}

	/**
	 * Also runs when the garbage collector finalizes the writer; EndDocument is written only if
	 * bxEndDocument has not already done so.
	 */
	public void finalize()
	{
		flush();

		if (m_bNoEndDocWritten)
		{
			bxEndDocument();
		}
	}

	public void flush()
	{
		// Pending end elements and pending text do not coexist: bxEndElement writes text before
		// counting, and bxText writes a count above one and zeroes a count of one, so one branch
		// is enough.
		if (m_iEndElementsPending > 0)
		{
			writeEndElementEvents();
		}
		else
		{
			checkForTextNode();
		}
	}


	private void checkForTextNode()
	{
		try
		{
			if (m_bTextWritePending)
			{
				// Trimming works on the merged text, so whitespace between merged chunks is kept;
				// e.g. " a" then " b " becomes "a b".
				if (m_bIgnoreWhitespace)
				{
					trimLeadingWhitespace(m_textEventBuffer);
					trimTrailingWhitespace(m_textEventBuffer);
				}

				if (m_textEventBuffer.length() > 0)
				{
					byte op = BXDocWriter.BXDOP_Text;
					if (m_bSetEndElementOnTextEvent)
					{
						op |= BXDocWriter.GEN_ENDELEMENT_BIT;
						m_bSetEndElementOnTextEvent = false;
					}
					m_out.writeByte(op);
					StringUtil.writeCompactFSB(m_textEventBuffer, m_out);
				}
				else
				{
					// Text trimmed to nothing writes no op, so the end element it was carrying
					// goes back to pending as a count of one.
					if (m_bSetEndElementOnTextEvent)
					{
						m_iEndElementsPending = 1;
						m_bSetEndElementOnTextEvent = false;
					}
				}

				m_bTextWritePending = false;
				m_textEventBuffer.clear();
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}
	}

	private void trimLeadingWhitespace(FlexStringBuffer fsb)
	{
		if (fsb.length() == 0)
			return;
		if (m_tempFSB == null)
		{
			m_tempFSB = new FlexStringBuffer();
		}
		m_tempFSB.clear();
		// Characters are scanned from m_tempFSB, filled from fsb by copyToOther, and fsb is then
		// set from that array; e.g. "  ab " stops at psn 2 and keeps "ab ".
		fsb.copyToOther(m_tempFSB);
		char[] chars = m_tempFSB.toCharArray();
		int cLen = m_tempFSB.length();
		int psn = 0;
		while (psn < cLen && Character.isWhitespace(chars[psn]))
			++psn;

		if (psn < cLen)
		{
			// drop leading whitespace
			fsb.setFromBuffer(chars, psn, cLen - psn);
		}
		else
		{
			fsb.clear();
		}
	}

	private void trimTrailingWhitespace(FlexStringBuffer fsb)
	{
		int cLen = fsb.length();
		if (cLen == 0)
			return;
		char[] chars = fsb.toCharArray();
		// Scans back from the last character; e.g. "ab  " stops at psn 1 and keeps length 2, while
		// an all-whitespace buffer ends at -1 and is cleared.
		int psn = cLen - 1;
		while (psn >= 0 && Character.isWhitespace(chars[psn]))
			--psn;

		if (psn >= 0)
		{
			// keep trailing non-ws
			fsb.setLength(psn + 1); // effectively truncate trailer
		}
		else
		{
			fsb.clear();
		}
	}

	private void writeEndElementEvents()
	{
		try
		{
			byte op;
			// One pending end is a bare op byte; more become op|END_ELEMENT_MULTIPLE plus the
			// count, e.g. 3 pending writes 0x13 then 3.
			if (m_iEndElementsPending == 1)
			{
				op = BXDocWriter.BXDOP_EndElement;
				m_out.writeByte(op);
			}
			else
			{
				op = BXDocWriter.BXDOP_EndElement | BXDocWriter.END_ELEMENT_MULTIPLE;
				m_out.writeByte(op);
				StreamUtil.writeCompactInt(m_iEndElementsPending, m_out);
			}

			m_iEndElementsPending = 0;
		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}
	}

	public void bxStartDocument(DocumentInfo docInfo)
	{
		try
		{
			int declIndex = 0;

			byte op = BXDocWriter.BXDOP_StartDocument;
			// The declaration is added to the string table and referenced by index, flagged with
			// DOC_XMLDECL_BIT.
			if (docInfo.getXMLDeclaration().length() > 0)
			{
				declIndex = m_st.addString(docInfo.getXMLDeclaration().toString());
				op |= BXDocWriter.DOC_XMLDECL_BIT;
			}

			m_out.writeByte(op);
			if (declIndex > 0)
			{
				StreamUtil.writeCompactInt(declIndex, m_out);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bFirstNode = false;
	}

	public void bxEndDocument()
	{
		try
		{
			// Output any pending text event
			flush();
			m_out.writeByte(BXDocWriter.BXDOP_EndDocument);
		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bNoEndDocWritten = false;
	}

	public void bxStartElement(String name, int nsInfo, int typeId, int flags)
	{
		try
		{
			// More than one pending end is written on its own, while exactly one is folded into
			// this op below; text and the synthetic StartDocument are checked only when none is
			// pending, since bxEndElement already wrote any text.
			if (m_iEndElementsPending > 1)
			{
				writeEndElementEvents();
			}
			else if (m_iEndElementsPending == 0)
			{
				checkForTextNode();
				checkForDocNode();
			}

			byte op = BXDocWriter.BXDOP_StartElement;
			boolean fQname = false;
			boolean fTypeId = false;
			if (nsInfo != 0)
			{
				op |= BXDocWriter.GEN_NAMESPACE_BIT;
				fQname = true;
			}

			// BT_STRING is left out of the stream; the reader assumes it when the bit is clear.
			if (typeId != XmlBaseType.BT_STRING)
			{
				op |= BXDocWriter.GEN_TYPEID_BIT;
				fTypeId = true;
			}

			if (m_iEndElementsPending == 1)
			{
				op |= BXDocWriter.GEN_ENDELEMENT_BIT;
				m_iEndElementsPending = 0;
			}
			m_out.writeByte(op);
			// Order must match BXDocReader.emitStartElement: name index, then namespace info, then
			// type id.
			StreamUtil.writeCompactInt(m_st.addString(name), m_out);

			if (fQname)
			{
				StreamUtil.writeCompactInt(nsInfo, m_out);
			}

			if (fTypeId)
			{
				StreamUtil.writeCompactInt(typeId, m_out);
			}

		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bFirstNode = false;
	}

	public void bxEndElement(String name)
	{
		try
		{
			if (m_iEndElementsPending == 0)
			{
				checkForTextNode();
			}
			// Only counted here; the next event or flush decides how it is written, e.g. </c></b>
			// followed by <d> gives one EndElement op with count 2.
			++m_iEndElementsPending;
		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}
	}

	public void bxAttribute(String name, int nsInfo, XDMValue typedValue, FlexStringBuffer rawValue)
	{
		try
		{
			// Attributes leave pending text and end elements untouched, so they must directly
			// follow their bxStartElement; the typed value is not written.
			byte op = BXDocWriter.BXDOP_Attribute;
			boolean fQname = false;
			if (nsInfo != 0)
			{
				op |= BXDocWriter.GEN_NAMESPACE_BIT;
				fQname = true;
			}

			m_out.writeByte(op);
			StreamUtil.writeCompactInt(m_st.addString(name), m_out);

			if (fQname)
			{
				StreamUtil.writeCompactInt(nsInfo, m_out);
			}

			// store the lexical form
			StringUtil.writeCompactFSB(rawValue, m_out);

		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bFirstNode = false;
	}

	public void bxText(FlexStringBuffer buffer)
	{
		try
		{
			if (m_iEndElementsPending > 1)
			{
				writeEndElementEvents();
			}
			else
			{
				checkForDocNode();
			}

			// Buffer up subsequent characters events
			if (m_iEndElementsPending == 1)
			{
				m_bSetEndElementOnTextEvent = true; // flush OP byte with GEN_ENDELEMENT_BIT set
				m_iEndElementsPending = 0;
			}

			// Appending lets adjacent text events merge into one Text op when the buffer is
			// finally written.
			m_textEventBuffer.append(buffer.toCharArray(), 0, buffer.length());
			m_bTextWritePending = true;
		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bFirstNode = false;
	}

	public void bxSimpleValue(XDMSimpleValue value)
	{
		try
		{
			// Only the op byte is written; no value payload follows it.
			m_out.writeByte(BXDocWriter.BXDOP_SimpleValue);
		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bFirstNode = false;
	}

	public void bxComment(FlexStringBuffer buffer)
	{
		try
		{
			if (m_iEndElementsPending > 1)
			{
				writeEndElementEvents();
			}
			else
			{
				checkForTextNode();
				checkForDocNode();
			}

			byte op = BXDocWriter.BXDOP_Comment;
			if (m_iEndElementsPending == 1)
			{
				op |= BXDocWriter.GEN_ENDELEMENT_BIT;
				m_iEndElementsPending = 0;
			}
			m_out.writeByte(op);

			StringUtil.writeCompactFSB(buffer, m_out);

		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bFirstNode = false;
	}

	public void bxProcessingInstruction(String target, String data)
	{
		try
		{
			if (m_iEndElementsPending > 1)
			{
				writeEndElementEvents();
			}
			else
			{
				checkForTextNode();
				checkForDocNode();
			}

			byte op = BXDocWriter.BXDOP_ProcessingInstruction;
			if (m_iEndElementsPending == 1)
			{
				op |= BXDocWriter.GEN_ENDELEMENT_BIT;
				m_iEndElementsPending = 0;
			}
			m_out.writeByte(op);

			// Target then data, in the order BXDocReader.emitProcessingInstruction reads them.
			StringUtil.writeCompactString(target, m_out);

			StringUtil.writeCompactString(data, m_out);

		}
		catch (Exception e)
		{
			throw new RuntimeException(WRITE_ERROR_STR + e.getMessage());
		}

		m_bFirstNode = false;
	}



	public static String getOpName(int op)
	{
		// Masking drops the flag bits, so 0x45 names Text and 0x13 names EndElement.
		op &= 0xf;
		String name = UNKNOWN_OPSTR;

		switch (op)
		{
			case BXDocWriter.BXDOP_StartDocument:
				name = STARTDOCUMENT_OPSTR;
				break;

			case BXDocWriter.BXDOP_EndDocument:
				name = ENDDOCUMENT_OPSTR;
				break;

			case BXDocWriter.BXDOP_StartElement:
				name = STARTELEMENT_OPSTR;
				break;

			case BXDocWriter.BXDOP_EndElement:
				name = ENDELEMENT_OPSTR;
				break;

			case BXDocWriter.BXDOP_Attribute:
				name = ATTRIBUTE_OPSTR;
				break;

			case BXDocWriter.BXDOP_Text:
				name = TEXT_OPSTR;
				break;

			case BXDocWriter.BXDOP_Comment:
				name = COMMENT_OPSTR;
				break;

			case BXDocWriter.BXDOP_ProcessingInstruction:
				name = PI_OPSTR;
				break;

			case BXDocWriter.BXDOP_SimpleValue:
				name = SIMPLEVALUE_OPSTR;
				break;

			default:
				name = UNKNOWN_OPSTR;
		}
		return name;
	}
}
