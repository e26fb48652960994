package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;

/**
 * Builds empty instances from the int type ids read back by loadChildren.
 */
public class XDMNodeFactory
{
    public static XDMNode
    createNode(
            int     aTypeId )
    {
        XDMNode     node = null;

        // Only the NORMAL codes 1–6 are built here. STATE codes and any other value reach
        // FailUtil.assertFailure, and null is returned if that call returns.
        switch( aTypeId )
        {
            case XDMNode.NORMAL_DOCUMENT_NODE:
                node = new NDocumentNode();
                break;
            case XDMNode.NORMAL_ELEMENT_NODE:
                node = new NElementNode();
                break;
            case XDMNode.NORMAL_ATTRIBUTE_NODE:
                node = new NAttributeNode();
                break;
            case XDMNode.NORMAL_TEXT_NODE:
                node = new NTextNode();
                break;
            case XDMNode.NORMAL_COMMENT_NODE:
                node = new NCommentNode();
                break;
            case XDMNode.NORMAL_PROCINST_NODE:
                node = new NProcessInstNode();
                break;
            default:
                FailUtil.assertFailure( "XDMNodeFactory.createNode(): Unsupported classID" );
        }
        return node;
    }


    public static XDMValue
    createValue(
            int     aTypeId )
    {
        XDMSimpleValue  sv = null;

        // Maps the type ids 12, 20, 28, 30 and 38 to their value classes. Any other id reaches
        // FailUtil.assertFailure and leaves sv null.
        switch( aTypeId )
        {
            case XmlBaseType.BT_DATETIME:
                sv = new DateTimeValue();
                break;
            case XmlBaseType.BT_BOOLEAN:
                sv = new BooleanValue();
                break;
            case XmlBaseType.BT_DECIMAL:
                sv = new DecimalValue();
                break;
            case XmlBaseType.BT_LONG:
                sv = new LongValue();
                break;
            case XmlBaseType.BT_STRING:
                sv = new StringValue();
                break;
            default:
                FailUtil.assertFailure( "XDMNodeFactory.createValue(): Unsupported classID" );
        }

        return sv;
    }
}
