/*
 * Concrete comment node of the XDM tree, holding its text in one buffer. duplicate creates a fresh
 * node and copyToOther copies the text into it. dataSave writes a comment type tag, the text and
 * the children, and dataLoad reads back the text and children, starting after the tag.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

//
//	Node : Comment Node
//
public class NCommentNode extends XDMCommentNode
{

	//
	//	NCommentNode
	//
	public NCommentNode()
	{

		m_nodeType = XDMNode.NORMAL_COMMENT_NODE;

	}

	//
	//	getKindId
	//
	public short getKindId()
	{
		return XDMValue.XVK_COMMENTNODE;
	}
	
	//
	//		save
	//
	public void save(DataOutputStream dos)
	{
		
	}

	//
	//	clear
	//
	public void clear()
	{
		super.clear();
	}
	//
	//	toString
	//
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		
		s.append(XDMNode.getNodeName(m_nodeType));
		s.append(" : '");
		s.append(m_buf.toString());
		s.append("'");
		
		return s.toString();
		
	}
	//
	//	duplicate
	//
	public Object duplicate()
	{

		NCommentNode n = new NCommentNode();
		copyToOther(n);
		
		return n;

	}
	//
	//	copyToOther
	//
	public void copyToOther(XDMValue v)
	{
		// A target that is not a comment node fails the assertion; if that assertion returns, the
		// cast below throws ClassCastException.
		if (v instanceof NCommentNode == false)
		{
			String errorStr;
		
			errorStr = "NCommentNode.copyToOther:  ";
			errorStr += "Type ID's do not match.";
			FailUtil.assertFailure(errorStr);
		}

		NCommentNode n = (NCommentNode)v;
		m_buf.copyToOther(n.m_buf);

	}
	//
	//	dataSave
	//
	public void dataSave(DataOutput dos)
		throws IOException
	{

		String s = m_buf.toString();

		dos.writeInt(XDMNode.NORMAL_COMMENT_NODE);
		// writeUTF throws UTFDataFormatException when the modified UTF-8 form of the text exceeds
		// 65535 bytes, so a very long comment cannot be saved this way.
		dos.writeUTF(s);
		saveChildren(dos);

	}

	//
	//	dataLoad
	//
	public void dataLoad(DataInput dis)
		throws IOException
	{

		String s = dis.readUTF();
		m_buf = new FlexStringBuffer(s);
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
