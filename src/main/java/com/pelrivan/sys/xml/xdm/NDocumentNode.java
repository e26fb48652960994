/*
 * Concrete document node of the XDM tree, whose state is a DocumentInfo giving the document URI
 * and id. The second constructor attaches a given DocumentInfo. copyToOther gives the copy its own
 * DocumentInfo built from this one and shares the doc handler. dataSave writes a document type
 * tag, hands the info to DocumentInfo.dataSave and then writes the children; dataLoad reads the
 * same layout after the tag.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

//
//		NDocumentNode
//
public class NDocumentNode extends XDMDocumentNode
{

		//
		//		NDocumentNode
		//
		public NDocumentNode()
		{
			
			m_nodeType = XDMNode.NORMAL_DOCUMENT_NODE;

		}

		//
		//		NDocumentNode
		//
		public NDocumentNode(DocumentInfo di)
		{
			
			m_nodeType = XDMNode.NORMAL_DOCUMENT_NODE;
			m_docInfo = di;

		}

		//
		//		getKindId
		//
		public short getKindId()
		{
			return XDMValue.XVK_DOCNODE;
		}

		//
		//		save
		//
		public void save(DataOutputStream dos)
		{

		}

		//
		//		clear
		//
		public void clear()
		{
			super.clear();
		}

		//
		//		toString
		//
		public String toString()
		{
			StringBuffer s = new StringBuffer();
			
			s.append(XDMNode.getNodeName(m_nodeType));
			s.append(" : ");
			// m_docInfo must be set before toString is called, because it is dereferenced here
			// without a check.
			s.append(m_docInfo.getDocURI().toString());
			s.append(" : ")	;
			s.append(m_docInfo.getDocId().toString());
			return s.toString();
		}

		//
		//		duplicate
		//
		public Object duplicate()
		{
			NDocumentNode n = new NDocumentNode();
			copyToOther(n);
			
			return n;
		}

		//
		//		copyToOther
		//
		public void copyToOther(XDMValue v)
		{
			if (v instanceof NDocumentNode == false)
			{
				String errorStr;
			
				errorStr = "NDocumentNode.copyToOther:  ";
				errorStr += "Type ID's do not match.";
				FailUtil.assertFailure(errorStr);
			}

			NDocumentNode n = (NDocumentNode)v;
			// The copy gets a new DocumentInfo built from this one, so the two nodes hold distinct
			// DocumentInfo objects.
			n.setDocInfo(new DocumentInfo(m_docInfo));
			n.m_docHandler = m_docHandler;
		}

		//
		//		dataSave
		//
		public void dataSave(DataOutput dos)
			throws IOException
		{
			dos.writeInt(XDMNode.NORMAL_DOCUMENT_NODE);
			m_docInfo.dataSave(dos);
			saveChildren(dos);
		}

		//
		//		dataLoad
		//
		public void dataLoad(DataInput dis)
			throws IOException
		{
			// A node created without info gets a new DocumentInfo here, which then fills itself
			// from the stream before the children are read.
			if (m_docInfo == null)
				m_docInfo = new DocumentInfo();

			m_docInfo.dataLoad(dis);
			loadChildren(dis);
		}

		//
		//		close
		//
		public void close()
			throws IOException
		{
			System.out.println("xDMNode.close() NYI !!!");
		}
}
