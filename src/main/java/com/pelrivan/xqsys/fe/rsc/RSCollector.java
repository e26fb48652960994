package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDHTee;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.RSCIteratorImpl;
import com.pelrivan.sys.xml.xdm.XDMAttributeNode;
import com.pelrivan.sys.xml.xdm.XDMDocumentNode;
import com.pelrivan.sys.xml.xdm.XDMElementNode;
import com.pelrivan.sys.xml.xdm.XDMIterator;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMProcessInstNode;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMTextNode;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.FileWriter;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 *
 * RSCollector:  This class provides the functionality of the result collector for
 * intermediate results.  
 *
 * It also holds positional information for path expressions with position or
 * last predicates, and the settings used for insert operations on existing
 * XML data.
 */
public class RSCollector extends XDMValueImpl {
	
	static int m_cnt = 0;
	int m_id = 0;

	private FlexStringBuffer m_fsb = new FlexStringBuffer();

	// -----
	// Diagnostic Flags for traversal of node tree
	// -----
	private static final int DL_DETAILED = 0xF000;
	private static final int DL_SETNODEPROPS = 0x0001;
	private static final int DL_SETEMITSTATE = 0x0002;
	private static final int DL_TRAVERSE = 0x0004;
	private static final int DL_CHARACTERS = 0x0008;
	private static final boolean DEBUG = false;
	private static final int DEBUGLEVEL = DL_SETNODEPROPS | DL_SETEMITSTATE | DL_TRAVERSE;

    private boolean m_bFlattenTree = true;
	
    private boolean bReadyToEmit = false;
    boolean m_bNormalizeText = false;
    
	private int m_iEmitState = STATE_INITIAL;
	private int m_iDocumentCount = 0;
	private int m_iElementCount = 0;
	private int m_iAttributeCount = 0;
	private int m_iTextCount = 0;
	private int m_iSimpleValueCount = 0;
	private int m_iCommentCount = 0;
	private int m_iProcInstCount = 0;
	
	private DocumentInfo m_currDocInfo = null;
	private BXDocHandler m_docHandler = null;
	
	private int m_iStoreMode = STORE_DOCUMENT;

	public final static byte NEXT_SIBLING = 1;
	public final static byte PREVIOUS_SIBLING = 2;
	
	public final static int STORE_DOCUMENT = 1;
	public final static int STORE_NONE = 2;

	public final static int STATE_INITIAL = 40;
	public final static int STATE_START_RCVD = 41;
	public final static int STATE_START_SENT = 42;
	
	// these are the group part emit attribute values
	public final static byte NODE = 61;
	public final static byte SUBTREE = 62;
	
	// these are the node part values
	public final static byte NOTHING = 80;
	public final static byte DOC_PART = 81;
	public final static byte ELEM_PART = 82;
	public final static byte ATTR_PART = 83;
	public final static byte TEXT_PART = 84;
	public final static byte COMM_PART = 85;
	public final static byte PROC_PART = 86;
	public final static byte ALL_PARTS = 87;

	// predicate evaluation values
	public final static int PREDEVAL_NONE = 90; 
	public final static int PREDEVAL_POST = 91; // evaluate predicate post tree-build
	public final static int PREDEVAL_PRE = 92; // pre-evaluate predicate during parsing
	
	// step axis types
	public final static int STEPTYPE_DC = 95; // data contiguous step
	public final static int STEPTYPE_DESC = 96; // descendant step
	
    // -----
    // state values for StateNodes
    // -----
	private final static byte esEMIT_NODE = 0;
	/**
	 * Shares the low bit with npCLEAR_MASK, so the emit state and the node parts travel together
	 * in one emission byte.
	 */
	private final static byte esEMIT_DEEP = 1;

    // -----
    // node part selections
    // -----
	private final static byte npNOTHING = 0x0000;
	/**
	 * Same value as npSELECT_MASK: every part bit set and the low emit-state bit clear, which is
	 * -2 as a byte.
	 */
	private final static byte npALL_PARTS = (byte) 0xFFFFFFFE;
	private final static byte npDOC_PART = 0x0002;
	private final static byte npELEM_PART = 0x0004;
	private final static byte npATTR_PART = 0x0008;
	private final static byte npVALUE_PART = 0x0010; // for atomic type value
	private final static byte npTEXT_PART = 0x0020;
	private final static byte npCOMM_PART = 0x0040;
	/**
	 * As a byte this constant is -128, and a byte keeps its sign when widened to int, so the PROC
	 * bit is always tested with != 0; a "> 0" test would never see it.
	 */
	private final static byte npPROC_PART = (byte) 0x80;
	private final static byte npCLEAR_MASK = 0x0001; // low bit holds the emit state
	private final static byte npSELECT_MASK = (byte) 0xFFFFFFFE; // all others selected
	
    // -----
    // Initialize diagnostic and logging attributes
    // -----
	private int m_FragLevel = 0;
	private boolean m_DebugCut = false;
	private static final String DEBUG_TREE_LOG = "RSC_Tree.log";
	private int indentLevel = 0;

	private int[] m_SLV = null;

	private Vector m_vSubtree = new Vector(); // vector for <STATE> Nodes
	private Vector m_vSLV = new Vector(); // vector for each STATE node SLV
	private boolean m_bDeepModeFromTerminalNode = false;
	
	private String m_collectorName = "RSCollector";
	
	private boolean m_bFlushTree = false;
	
	// starting position information
	RSCPosHandler m_RSCPosHandler = null;
	
	private int m_iInsertStepLevel = 0;
	private char[] m_editBuf = null;

	public RSCollector() {
		super();
		m_nodeMgr = new StateNodeManager();
		// m_cnt is shared by all collectors, so each one gets its own number in its name.
		m_id = m_cnt++;
		m_collectorName = new StringBuffer().append("RSCollector(").append(m_id).append(")").toString();
	}
	
	public void reset() {
		// Re-arms both emit paths: emitNextNode no longer throws and emitAll no longer sees AT_END.
		m_iEmitState = STATE_START_RCVD;
		m_currPos = -1;
	}

	public void clear() {
		super.clear();
		// The node manager is cleared along with the sequence, then the emit state is re-armed.
		m_nodeMgr.reset();
		reset();
	}

	public XDMIterator getIterator() {
		return new RSCIteratorImpl(this);
	}
	
	public int emitAll(int typeId, byte docLevel, BXDocHandler docHandler) {
		// Returns 5 when there is no sequence or it was already emitted. reset() sets m_currPos
		// back to -1 and allows another pass.
		if (m_seq == null || m_currPos == AT_END) {
			return 5;
		}

		clearEmitCount();
		int iRet = 1;
			for (int i = 0; i < m_seq.size(); i++) {
				XDMValue vNode = (XDMValue) m_seq.elementAt(i);
				// Every sequence entry must be a node.
				FailUtil.assertCondition(vNode instanceof XDMNode, "Fatal:  Collector can only emit NODES.");
				emitTree((XDMNode)vNode);
			}

            m_currPos = AT_END; // this forces the RSCollector to emit 
                             // only once with respect to the consumer
                             // module (e.g., Serializer).
			if (emitCount() == 0) {
                // 5 also reports that the walk sent nothing.
                iRet = 5;
			}
		return iRet;
	}

	public void bxStartDocument(DocumentInfo info) {
		DocumentInfo pInfo = new DocumentInfo(info);
		super.bxStartDocument(pInfo);
		
		if(m_iStoreMode == STORE_NONE) {
			// In STORE_NONE the event still reaches the base class and is then forwarded.
			// m_docHandler is null until registerDocHandler runs, so it must be registered first.
			m_docHandler.bxStartDocument(pInfo);
			return;
		}
		// In STORE_DOCUMENT the base class must have made m_currValue a document node, or this
		// cast fails.
		m_currDocInfo = ((XDMDocumentNode) m_currValue).getDocInfo();
	}
	
	public void bxEndDocument() {
		super.bxEndDocument();
		
		if(m_iStoreMode == STORE_NONE) {
			m_docHandler.bxEndDocument();			
		}
	}
			
	public void bxStartElement(String sName, int nsInfo, int iTypeId, int flags) {
		super.bxStartElement(sName, nsInfo, iTypeId, flags);

		if(m_iStoreMode == STORE_NONE) {
			m_docHandler.bxStartElement(sName, nsInfo, iTypeId, flags);
			return;
		}
	}
	
	public void bxEndElement(String sName) {
		super.bxEndElement(sName);
		if(m_iStoreMode == STORE_NONE) {
			m_docHandler.bxEndElement(sName);
			return;
		}
	}
	
	public void bxAttribute(String sName, int nsInfo, XDMValue typedVal, FlexStringBuffer vBuf) {
		super.bxAttribute(sName, nsInfo, typedVal, vBuf);
	}
	
	public void bxText(FlexStringBuffer vBuf) {
		super.bxText(vBuf);

		if(m_iStoreMode == STORE_NONE) {
			m_docHandler.bxText(vBuf);
			return;
		}
	}

	public void bxSimpleValue(XDMSimpleValue v) {		
		super.bxSimpleValue(v);

		if(m_iStoreMode == STORE_NONE) {
			m_docHandler.bxSimpleValue(v);
			return;
		}
	}
	
	public void bxComment(FlexStringBuffer vBuf) {
		super.bxComment(vBuf);

		if(m_iStoreMode == STORE_NONE) {
			m_docHandler.bxComment(vBuf);
			return;
		}
	}
	
	public void bxProcessingInstruction(String target, String data) {
		super.bxProcessingInstruction(target, data);

		if(m_iStoreMode == STORE_NONE) {
			m_docHandler.bxProcessingInstruction(target, data);
			return;
		}
	}

	public Object getContext() {
		if(m_iStoreMode == STORE_NONE) {
			return null;
		}
		return m_currValue;
	}
	
	/**
	 * hasMoreNodes():  This method determines if we have more nodes in the
	 * result sequence.  It does not move the value cursor or iterator to the next
	 * group for processing.
	 *  
	 * @return boolean true if there are additional nodes	
	 */
	public boolean hasMoreNodes() {
		// determine if we have processed all nodes
		for(int i = 0; i < m_seq.size(); i++) {
			// m_seq must not be null and must hold only nodes. Each entry is searched together
			// with its subtree and following siblings.
			if(hasEmittableNode((XDMNode)m_seq.elementAt(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * hasEmittableNode():  Does the current node (assumed to be the 
	 * Document node that was the root of the emitted tree) have additional
	 * parts that have not been emitted?
	 * 
	 * @param prevNode the current document node that was emitted
	 * @return boolean true if there are additional nodes
	 */
	public boolean hasEmittableNode(XDMNode prevNode) {
		// get first freshly emittable node
		XDMNode vNode = getNextDocumentFragment(prevNode);

		if(vNode == null) {
			return false;
		}
		
		int eAttr = 0;
		boolean hasPart = false;

		XDMNode enode = vNode;

		eAttr = ((StateNode)enode).getEmissionAttr();
		
		// node types: 19 attribute, 20 text, 21 comment, 22 processing instruction
		if((eAttr & npSELECT_MASK) == npALL_PARTS || (eAttr & npELEM_PART) > 0) {
			hasPart = true;
		} else {
			if((eAttr & npATTR_PART) > 0) {
				hasPart = hasChildNodeOfType(XDMNode.STATE_ATTRIBUTE_NODE, enode);
			}
			if((eAttr & npTEXT_PART) > 0) {
				hasPart = hasChildNodeOfType(XDMNode.STATE_TEXT_NODE, enode);
			}
			if((eAttr & npCOMM_PART) > 0) {
				hasPart = hasChildNodeOfType(XDMNode.STATE_COMMENT_NODE, enode);							
			}
			if((eAttr & npPROC_PART) != 0) {
				hasPart = hasChildNodeOfType(XDMNode.STATE_PROCINST_NODE, enode);								
			}
		}
		
		return hasPart;
	}
	
	/**
	 * Looks only at direct children, using the node type numbers listed above.
	 */
	private boolean hasChildNodeOfType(int type, XDMNode parent) {
		XDMNode child = parent.getChild();
		while(child != null) {
			if(type == child.getNodeType()) {
				return true;
			}
			child = child.getSibling();
		}
		return false;
	}

	public void setNodePart(Object context, byte nodePart) {
		byte eAttr = 0;
		StateNode node = null;
		
		if(!(context instanceof SDocumentNode) &&
		   !(context instanceof SElementNode)) {
			FailUtil.assertFailure("setNodePart:  Context is invalid.  Must be either DocumentNode or ElementNode.");
		} else {
			node = (StateNode)context;
		}
		
		eAttr = node.getEmissionAttr();
		// Only the low emit-state bit survives; the previous parts are replaced, not merged. For
		// example, 0x05 (deep, element) set to TEXT_PART becomes 0x21.
		switch (nodePart) {
			case (NOTHING) :
				eAttr = (byte)(eAttr & npCLEAR_MASK);
				break;
			case (DOC_PART) :
				eAttr = (byte)((byte)(eAttr & npCLEAR_MASK) | npDOC_PART);
				break;
			case (ELEM_PART) :
				// make sure we zero out all other parts except for EMIT_MODE
				eAttr = (byte)((byte)(eAttr & npCLEAR_MASK) | npELEM_PART);
				break;
			case (ATTR_PART) :
				// make sure we zero out all other parts except for EMIT_MODE
				eAttr = (byte)((byte)(eAttr & npCLEAR_MASK) | npATTR_PART);
				break;
			case (TEXT_PART) :
				// make sure we zero out all other parts except for EMIT_MODE
				eAttr = (byte)((byte)(eAttr & npCLEAR_MASK) | npTEXT_PART);
				break;
			case (COMM_PART) :
				// make sure we zero out all other parts except for EMIT_MODE
				eAttr = (byte)((byte)(eAttr & npCLEAR_MASK) | npCOMM_PART);
				break;
			case (PROC_PART) :
				// make sure we zero out all other parts except for EMIT_MODE
				eAttr = (byte)((byte)(eAttr & npCLEAR_MASK) | npPROC_PART);
				break;
			case (ALL_PARTS) :
				// make sure we zero out all other parts except for EMIT_MODE
				eAttr = (byte)((byte)(eAttr & npCLEAR_MASK) | npSELECT_MASK);
				break;
			default :
				FailUtil.assertFailure("RSCollector:  Invalid Node Part Selection flag.");
				break;
		}
		// set the node part emit attribute
		node.setEmissionAttr(eAttr);
	}
	/**
	 * setNodeProperties:  This method is called after the completion of traversal of 
	 * a subpath expression to set the appropriate properties associated with the 
	 * target nodes identified by that path.  The properties set by this method
	 * include:
	 * <ul>
	 * <li>Path Step Level</li>
	 * <li>Nesting Depth</li>
	 * <li>Sub-Path Truth Value</li>
	 * <li>Predicate Truth Value</li>
	 * <li>Node Parts to be Selected</li>
	 * </ul>
	 */
	public void setNodeProperties(Object context, 
								  boolean subPathTruth,
								  boolean predTruth,
								  int stepLevel, 
								  int nestDepth,
								  byte nodePart)
	{
		StateNode node = null;
		
		if(!(context instanceof SDocumentNode) &&
		   !(context instanceof SElementNode)) {
			FailUtil.assertFailure("setNodeProperties:  Context is invalid.  Must be either DocumentNode or ElementNode.");
		} else {
			node = (StateNode)context;
		}
		
		node.setStepLevel(stepLevel);
		node.setNestDepth(nestDepth);
		node.setSubPathTruth(subPathTruth);
		node.setPredTruth(predTruth);
		setNodePart(context, nodePart);
	}
	
	public void setSubPathTruth(Object context, boolean bTruth) {
		// set the sub-path truth value for this node
		if(!(context instanceof SDocumentNode) &&
		   !(context instanceof SElementNode)) {
			FailUtil.assertFailure("setSubPathTruth:  Context is invalid.  Must be either DocumentNode or ElementNode.");
		} else {
			((StateNode)context).setSubPathTruth(bTruth);
		}
	}
	
	public void setPredicateTruth(Object context, boolean bTruth) {
		// set the predicate truth value for this node
		if(!(context instanceof SDocumentNode) &&
		   !(context instanceof SElementNode)) {
			FailUtil.assertFailure("setPredicateTruth:  Context is invalid.  Must be either DocumentNode or ElementNode.");
		} else {
			((StateNode)context).setPredTruth(bTruth);
		}
	}
	
	public void setStepLevel(Object context, int nLevel) {
		if(!(context instanceof SDocumentNode) &&
		   !(context instanceof SElementNode)) {
			FailUtil.assertFailure("setStepLevel:  Context is invalid.  Must be either DocumentNode or ElementNode.");
		} else {
			// set the step level in the node
			((StateNode)context).setStepLevel(nLevel);
		}
	}
	
	public void setNestDepth(Object context, int nLevel) {
		if(!(context instanceof SDocumentNode) &&
		   !(context instanceof SElementNode)) {
			FailUtil.assertFailure("setNestDepth:  Context is invalid.  Must be either DocumentNode or ElementNode.");
		} else {
			// set the nesting depth in the node
			((StateNode)context).setNestDepth(nLevel);
		}
	}
	
	/**
	 * Sets the emit state flag of the context node to NODE or SUBTREE.
	 */
	public void setEmitState(Object context, byte eState) {
		// In STORE_NONE nothing is stored and getContext hands out null, so the call is ignored.
		if(m_iStoreMode == RSCollector.STORE_NONE) {
			return;
		}
		
		// context is the node to which we associate the emit state
		byte eAttr = 0x00;
		StateNode node = null;

		if(!(context instanceof SDocumentNode) &&
		   !(context instanceof SElementNode)) {
			FailUtil.assertFailure("setEmitState:  Context is invalid.  Must be either DocumentNode or ElementNode.");
		} else {
			node = (StateNode)context;
			eAttr = node.getEmissionAttr();
		}
		
		// NODE clears only the deep bit and SUBTREE sets it, keeping the selected parts; for
		// example, 0x04 becomes 0x05 with SUBTREE.
		if(eState == NODE) {
			eAttr = (byte)(eAttr & npSELECT_MASK);
		} else {
			if(eState == SUBTREE) {
				eAttr = (byte)(eAttr | esEMIT_DEEP);
			} else {
				FailUtil.assertFailure("RSCollector:  Invalid Emit State flag.");
			}
		}
		
		// store the updated emit state with the node parts
		node.setEmissionAttr(eAttr);
	}
	
	public void bindSingleData(String name, StringBuffer data, boolean deepCopy) {
		
	}
	
	public void bindMultiData(String name, Vector data, boolean deepCopy) {

	}
	
	public void bindGetNextNode() {
	
	}
	
	public void bindGetNextDocumentNodeSet() {
		
	}
	
	public void bindGetAllNodeSet() {
		
	}
	
	public void sbGetNextNode(StringBuffer sbNext, boolean bNormalize) {
		
	}
	
	public void sbGetNextDocumentNodeSet(StringBuffer sbNextSet, boolean bNormalize) {
		
	}
	
	public void sbGetAllNodeSet(StringBuffer sbAll, boolean bNormalize) {
		
	}
	
	public Document domGetNextNode() {
		return null;
	}
	
	public Document domGetNextDocumentNodeSet() {
		return null;
	}
	
	public Document domGetAllNodeSet() {
		return null;
	}
	
	/**
	 * registerDocHandler():  Register the output module (any module which
	 * implements the BXDocHandler interface) for this collector.
	 * 
	 * @param docHandler BXDocHandler target module (e.g., Serializer)
	 */
	public void registerDocHandler(BXDocHandler docHandler) {
		// A null handler drops the events (XPosExpr skips values that way) but still counts them.
		m_docHandler = docHandler != null ? docHandler : cm_dropHandler;
	}

	// A tee with no targets.
	private static final BXDHTee cm_dropHandler = new BXDHTee();
	
	public BXDocHandler getDocHandler() {
		return m_docHandler;
	}
	
	/**
	 * emitNextNode():  Emits the next document fragment held by the collector
	 * to the registered doc handler.  When nothing more can be emitted the
	 * emit state is set back to STATE_INITIAL, and the next call throws an
	 * EndReachedException.
	 * 
	 * @param previous the node from which to search for the next fragment
	 * @throws EndReachedException
	 */
	public void emitNextNode(XDMNode previous)
	throws EndReachedException
	{
		FailUtil.assertCondition(m_iStoreMode == STORE_DOCUMENT, "RSCollector:  Incorrect Mode:  must have STORE_DOCUMENT mode for emitting.");
		// Only reset() moves the state away from STATE_INITIAL, so once the end is reached every
		// call throws until the collector is reset.
		if(m_iEmitState == STATE_INITIAL) {
			throw new EndReachedException();
		}

		clearEmitCount();
		XDMNode docFrag = null;
		// Each search starts again from previous and only moves on because traverse marks each
		// emittable fragment as subtree-emitted; the loop stops at the first fragment that sends
		// at least one event.
		while((docFrag = getNextDocumentFragment(previous)) != null) {
			emitTree(docFrag);
            if(emitCount() > 0) {
                break;
            }			
		}
		// Nothing was left to send, so the document is closed if its start was marked as sent, and
		// the state falls back to STATE_INITIAL so the next call throws.
		if(emitCount() == 0) {
			if(m_iEmitState == STATE_START_SENT) {
				m_docHandler.bxEndDocument();
			}
			m_iEmitState = STATE_INITIAL;
		}
	}

	public void setFlushTree() {
		m_bFlushTree = true;
	}
	
	/**
	 * Counts start-side events and simple values only; end events are never counted.
	 */
	public int emitCount() {
		return (m_iDocumentCount + 
				m_iElementCount + 
				m_iSimpleValueCount + 
				m_iAttributeCount + 
				m_iTextCount + 
				m_iCommentCount + 
				m_iProcInstCount);
	}
	
	public void clearEmitCount() {
		m_iDocumentCount = 0;
		m_iElementCount = 0;
		m_iSimpleValueCount = 0;
		m_iAttributeCount = 0;
		m_iTextCount = 0;
		m_iCommentCount = 0;
		m_iProcInstCount = 0;
	}
	
	public void setStoreMode(int mode) {
		m_iStoreMode = mode;
	}
	
	public void setFlattenTree(boolean bFlatten) {
		m_bFlattenTree = bFlatten;
	}
	
	public void initStepLevelVector(int iPathLength) {
		// One slot per path step. This must run before any state node is tested, since m_SLV is
		// null until then.
		m_SLV = new int[iPathLength];
		for(int i = 0; i < iPathLength; i++) {
			m_SLV[i] = 0;
		}
	}
	
	public static void dumpSingleNode(XDMNode node) {
		try {
			byte eAttr = 0;
			if(node instanceof SDocumentNode ||
			   node instanceof SElementNode) {
			    eAttr = ((StateNode)node).getEmissionAttr();
			}
			if(eAttr != 0) {
				System.out.println(node.toString());
				dumpStateInfo(eAttr);
			} else {
				System.out.println(node.toString());
			}
		} catch (Exception e) {
			System.out.println("dumpSingleNode error:  " + e.getMessage());
		}
	}
	
	public void setFinalCollector() {
		m_collectorName = "FinalCollector";
	}
	
    public void setNormalizeText(boolean bNormalize) {
        m_bNormalizeText = bNormalize;
    }
    
    public void setPositionInfo(int stepLevel, int[] positions, int predEval, int stepType) {
    	// The position handler is created on first use and reused afterwards.
    	if(m_RSCPosHandler == null) {
    		m_RSCPosHandler = new RSCPosHandler();
    	}
    	m_RSCPosHandler.setPositionInfo(stepLevel, positions, predEval, stepType);
    }
    
    
    /**
     * setPosChildHandlers():  This method is used to set the RSCPosHandler position callbacks
     * for child nodes in the parse tree, so that child nodes of the start node can be
     * tracked for positional identification within the parent context.
     */
    public void setPosChildHandlers() {
    		// setPositionInfo must have run first, since m_RSCPosHandler is created there.
    		m_RSCPosHandler.setChildHandlers();
    }
    
    /**
     * setInsertStepLevel():  Sets the step level of the insertion parent node for
     * insert operations.
     * 
     * @param insertStepLevel
     */
    public void setInsertStepLevel(int insertStepLevel) {
        m_iInsertStepLevel = insertStepLevel;
    }
    
    public void setEditString(String editString) {
        // editString must not be null.
        m_editBuf = editString.toCharArray();
    }
    
	/**
	 * Searches previous itself, then its descendants and following siblings. A null previous gives
	 * null.
	 */
	private XDMNode getNextDocumentFragment(XDMNode previous) {
		int eAttr = 0;
		XDMNode vNode = getNextDocumentFragment(previous, (byte)eAttr);
		if(vNode != null) {
			return vNode;
		}
		if(previous != null) {
			vNode = getNextDocumentFragment(previous.getSibling(), (byte)eAttr);
		}
		return vNode;
	}
	
	/**
	 * getNextDocumentFragment():  Searches the node, its descendants and its
	 * following siblings for the first emittable state node with selected parts
	 * whose subtree has not been emitted yet.
	 * 
	 * @param startNode
	 * @return the next fragment root, or null if there is none
	 */
	private XDMNode getNextDocumentFragment(XDMNode startNode, byte parentAttr) {
		// The search is preorder. Siblings are reached by a loop, so stack depth grows only with
		// the depth of the tree, and the visiting order feeds the step level vector.
		int eAttr = 0;

		while(startNode != null) {
			eAttr = 0;
		
			if(startNode instanceof SDocumentNode ||
			   startNode instanceof SElementNode) {
				StateNode rootNode = (StateNode)startNode;
				eAttr = rootNode.getEmissionAttr();
			
				boolean hasPart = ((eAttr & npSELECT_MASK) != 0);
				// isEmittable is evaluated first, so every state node visited updates m_SLV, even one
				// with no parts or one already emitted.
				if (isEmittable(rootNode) && 
					hasPart &&
					!rootNode.getSubtreeEmitted()) 
				{
					return startNode;
				}
			}

			XDMNode vNode = getNextDocumentFragment(startNode.getChild(), (byte)eAttr);
			if(vNode != null) {
				return vNode;
			}
			startNode = startNode.getSibling();
		}
		return null;
	}

	/**
	 * 
	 * traverse():  traverse a node and output the appropriate nodes within
	 * the subtree rooted by the node.  Subtrees entered below a terminal step
	 * node are recorded in a vector together with a copy of the step level
	 * vector.
	 * 
	 * @param node is the node in the RSC
	 * @param parentAttr is the emit attribute value which is inherited down the tree
	 * @param emitting is true if we are serializing the document fragment
	 * @param inSubtree is true if we are in a subtree to be serialized
	 * @throws Exception
	 */
	private void traverse(XDMNode node, byte parentAttr, boolean emitting, boolean inSubtree) 
	throws Exception {

		boolean escapeOutput = false;      // causes us to skip output
		boolean bNoParts = false;          // no node parts selected
		byte eAttr = 0;

		// highest document node is not output
		if(node.getKindId() == XDMValue.XVK_SEQUENCE) {
			// Only this node's own events are skipped; its children are still walked.
			escapeOutput = true;
		}

		// A flush emits every part of every node below, and skips isEmittable, m_SLV and the
		// subtree-emitted marks entirely.
		if(m_bFlushTree) {
			// set the emitting and depth control flags when doing a flush
			inSubtree = true;
			emitting = true;
			eAttr = npSELECT_MASK;
		} else {
			if(inSubtree) {
				emitting = true;
			}
			if(!(node instanceof SDocumentNode) &&
			   !(node instanceof SElementNode)) 
			{
				// Non-state nodes such as text and attributes take the parts inherited from the
				// parent.
				if((eAttr & npSELECT_MASK) == 0) {
					eAttr = parentAttr;
				}
			} else {
				StateNode sNode = (StateNode)node;
				eAttr = sNode.getEmissionAttr();
				boolean bEnteredSubtree = false;
				
				// A state node outside a deep subtree decides afresh whether it emits, so emitting
				// from an ancestor does not carry over to it.
				if(!inSubtree) {
					emitting = false;
				}
				
				if(isEmittable(sNode))
				{
					emitting = true;
					if((eAttr & esEMIT_DEEP) > 0) {
						// A node at the last step level of the path is terminal.
						boolean bTerminal = sNode.getStepLevel() == m_SLV.length;
						if(inSubtree) {
							// record terminal nodes reached inside a deep subtree
							if(!sNode.getSubtreeCollected() && m_bDeepModeFromTerminalNode && bTerminal) {
								m_vSubtree.addElement(node);
								// The vector is cloned because m_SLV keeps changing as the walk
								// goes on.
								int[] slv = m_SLV.clone();
								m_vSLV.addElement(slv);
								// Marked so that a later walk does not record this node a second
								// time.
								sNode.setSubtreeCollected(true);
							}
							eAttr = parentAttr;
						} else {
							// This node opens the deep subtree: its own parts apply to it, and
							// every node below inherits them.
							inSubtree = true;
							bEnteredSubtree = true;
							m_bDeepModeFromTerminalNode = bTerminal;
						}
					}
					// Marked so that getNextDocumentFragment skips it and emitNextNode moves on.
					sNode.setSubtreeEmitted(true);
				}
				// inside a subtree the inherited parts apply
				if(inSubtree && !bEnteredSubtree) {
					eAttr = parentAttr;
				}
			}
		}

		// The low bit is only the emit state, so it is dropped before the parts are compared with
		// the np bits.
		byte nodePart = (byte)(eAttr & npSELECT_MASK);
		if(nodePart == 0) {
			bNoParts = true;
		}

		boolean bHasData = false;
		if(node instanceof XDMElementNode && ((XDMElementNode)node).hasData()) {
			bHasData = true;
		}

		if (emitting && !bNoParts && !escapeOutput) {
			// The start event goes out before the children and the end event after them, which
			// keeps the handler's events nested.
			emitNodeToDocHandler(node, false, nodePart);
		}

		// traverse any children following the above processing
		// (node types: 17 document, 18 element)
		XDMNode child = node.getChild();
		if (child != null) {
			// With no parts selected, only document and element children are walked, since state
			// nodes below them may still be emittable.
			if ((child.getNodeType() == XDMNode.STATE_ELEMENT_NODE) || 
				(child.getNodeType() == XDMNode.STATE_DOCUMENT_NODE) ||
				!bNoParts)
			{
				traverse(child, eAttr, emitting, inSubtree);
			}
			
			// output any following siblings
			XDMNode sibling = child.getSibling();
			while (sibling != null) {
				if ((sibling.getNodeType() == XDMNode.STATE_ELEMENT_NODE) || 
					(sibling.getNodeType() == XDMNode.STATE_DOCUMENT_NODE) ||
					!bNoParts)
				{
					traverse(sibling, eAttr, emitting, inSubtree);
				}
                sibling = sibling.getSibling();
			}
		}

		if (emitting && !bNoParts && !escapeOutput) {
			emitNodeToDocHandler(node, true, nodePart);
		}
	}

	/**
	 * emitTree():  Walk a single document fragment and emit the appropriate parts
	 * (these are defined in the comment for traverse(...) above.
	 */
	private void emitTree(XDMNode touchedNode) {
		try {
			// Recorded subtrees and their step level vectors belong to one fragment only, so they
			// are cleared before each walk.
			m_vSubtree.removeAllElements();
			m_vSLV.removeAllElements();
			try {
				// traverse the document tree and output
				traverse(touchedNode, npNOTHING, false, false);
			} catch (Exception e) {
				// A failed walk is printed and not rethrown. Events already sent stay sent, and
				// the caller sees only the emit counts.
				System.out.println("emitTree:  traverse failed:  "+e.getMessage());
			}

		} catch (Exception e) {
			FailUtil.assertFailure("emitTree:  " + e.getMessage());
		}
	}
	
	/**
	 * isEmittable():  Called only for StateNode objects.
	 * After updating the step level vector (SLV) for the node, this test
	 * determines if the node's sub-path is true and all steps are greater
	 * than zero from SLV[0] up to but not including SLV[stepLevel-1].
	 * A step level of -1 is never emittable.
	 */
	private boolean isEmittable(StateNode sNode) {
		boolean isEmit = true;

		// Step level -1 returns before m_SLV is touched. Any other level must be 1 to
		// m_SLV.length, and it changes m_SLV before the check, so calling this is not a pure test.
		if(sNode.getStepLevel() == -1) {
			return false;
		}
		
		// set the step level vector value
		updateStepLevelValue(sNode);
		
		if(sNode.getSubPathTruth()) 
		{
			isEmit = true;
			int nSLVDepth = sNode.getStepLevel();
			// Only the levels above this one are checked. At step level 3, m_SLV[0] and m_SLV[1]
			// must both be above zero; at level 1 only the sub-path truth counts.
			for(int i = 0; i < nSLVDepth - 1; i++) {
				isEmit &= (m_SLV[i] > 0) ? true : false; 
				if(!isEmit) {
					break;
				}
			}
		}
		return (sNode.getSubPathTruth() && isEmit);
	}
	
	private void updateStepLevelValue(StateNode sNode) {
		// set the step level vector value
		int nLevel = sNode.getStepLevel();
		// Levels are 1-based. Slot nLevel-1 holds the nesting depth at which that step matched,
		// and 0 means no match.
		int nDepth = sNode.getNestDepth();
		
		// Level 1 at depth 1 starts a new match, so every slot is cleared.
		if(nLevel == 1 && nDepth == 1) {
			for(int i = 0; i < m_SLV.length; i++) {
				m_SLV[i] = 0;
			}
		}
		// test the condition for changing the value of the
		// current SLV value
		if(m_SLV[nLevel-1] == 0 ) {
			// make sure we zap all the successors to the current
			// step level
			int SLVlen = m_SLV.length;
			// An empty slot is being filled, so deeper levels left from an earlier match are
			// cleared first.
			for(int i = nLevel; i < SLVlen; i++) {
				m_SLV[i] = 0;
			}
			if(sNode.getSubPathTruth()) {
				// With path length 3, a true node at level 1 depth 1 turns [0,0,0] into [1,0,0]. A
				// true node at level 2 depth 3 then gives [1,3,0], after which a level-3 node can
				// be emittable.
				m_SLV[nLevel - 1] = nDepth;
			}
		} else {
			// a failed sub-path at or above the stored depth
			// clears the value for this level
			if(!sNode.getSubPathTruth() && nDepth <= m_SLV[nLevel-1]) {
				m_SLV[nLevel-1] = 0;
			}
		}
	}
	
	private void debugSLV() {
		System.out.print("SLV: [");
		for(int i = 0; i < m_SLV.length; i++) {
			if(i > 0) {
				System.out.print(",");
			}
			System.out.print(m_SLV[i]);
		}
		System.out.println("].");
	}
	
	private XDMNode getFirstNode() {
		XDMNode firstNode = null;
		if(m_seq.size() > 0) {
			firstNode = (XDMNode)m_seq.elementAt(0);
		}
		return firstNode;
	}
	
	// node types: 17 document, 18 element, 19 attribute, 20 text,
	// 21 comment, 22 processing instruction
	private void emitNodeToDocHandler(XDMNode node, boolean bEndTag, byte nodePart) {
		if(!bEndTag) {
			if ((node.getNodeType() == XDMNode.STATE_DOCUMENT_NODE) &&
				(nodePart == npALL_PARTS || (nodePart & npDOC_PART) > 0)) 
			{
				XDMDocumentNode dnode = (SDocumentNode)node;
				DocumentInfo docInfo = new DocumentInfo(dnode.getDocInfo());
				m_docHandler.bxStartDocument(docInfo);
				m_iDocumentCount++;
			} else {
				if ((node.getNodeType() == XDMNode.STATE_ELEMENT_NODE) &&
					(nodePart == npALL_PARTS || (nodePart & npELEM_PART) > 0)) 
				{
					XDMElementNode enode = (SElementNode)node;
					m_docHandler.bxStartElement(enode.getName(), enode.getNSInfo(), enode.getTypeId(), 0);
					m_iElementCount++;
					if(enode.hasData()) {
						XDMValue val = enode.getData();
						// Only data whose kind id is 101 is sent as a simple value, right after
						// the start tag and before any child.
						if(val != null && val.getKindId() == XDMValue.XVK_SIMPLEVALUE) {
							m_docHandler.bxSimpleValue((XDMSimpleValue)val);
							m_iSimpleValueCount++;
						}						
					}
				} else {
					// Attributes are children in this tree, so their events follow the element's
					// start event.
					if ((node.getNodeType() == XDMNode.STATE_ATTRIBUTE_NODE) &&
					    (nodePart == npALL_PARTS || (nodePart & npATTR_PART) > 0)) 
					{
						XDMAttributeNode anode = (SAttributeNode)node;
						m_docHandler.bxAttribute(anode.getName(), anode.getNSInfo(), anode.getData(), anode.getValueText());
						m_iAttributeCount++;
					} else {
					    if ((node.getNodeType() == XDMNode.STATE_TEXT_NODE) && 
					    	(nodePart == npALL_PARTS || (nodePart & npTEXT_PART) > 0)) 
					    {
							XDMTextNode tnode = (STextNode)node;
							char[] ch = tnode.getBuffer().toCharArray(); 
							// m_fsb is shared by text and comment events and refilled for the next
							// one, so a handler must not keep the buffer after the call.
							m_fsb.clear();
							m_fsb.append(ch,0,tnode.getBuffer().length());
							m_docHandler.bxText(m_fsb);
							m_iTextCount++;
					    } else {
					        if ((node.getNodeType() == XDMNode.STATE_COMMENT_NODE) && 
					        	(nodePart == npALL_PARTS || (nodePart & npCOMM_PART) > 0)) 
					        {
								char[] ch = ((SCommentNode)node).getBuffer().toCharArray(); 
								m_fsb.clear();
								m_fsb.append(ch, 0, ch.length);
								m_docHandler.bxComment(m_fsb);
								m_iCommentCount++;
					        } else {
					            if ((node.getNodeType() == XDMNode.STATE_PROCINST_NODE) && 
					            	(nodePart == npALL_PARTS || (nodePart & npPROC_PART) != 0)) 
					            {
									XDMProcessInstNode pNode = (SProcessInstNode)node;
									String target = pNode.getTarget();
									String data = pNode.getData();
									m_docHandler.bxProcessingInstruction(target, data);
									m_iProcInstCount++;
					            }
					        }
					    }
					}
				}
			}
		} else {
			// bEndTag == true
			if ((node.getNodeType() == XDMNode.STATE_DOCUMENT_NODE) && 
				(nodePart == npALL_PARTS || (nodePart & npDOC_PART) > 0)) 
			{
				// Only document and element nodes get end events, and these are not counted.
				m_docHandler.bxEndDocument();
			} else {
				if ((node.getNodeType() == XDMNode.STATE_ELEMENT_NODE) && 
					(nodePart == npALL_PARTS || (nodePart & npELEM_PART) > 0)) 
				{
					String ename = ((SElementNode)node).getName();
					m_docHandler.bxEndElement(ename);
				}
			}
		}
	}

	private static void dumpStateInfo(byte eAttr) {
		StringBuffer modeStr = new StringBuffer();
		// The low bit is printed as EMIT_DEEP, the same bit that esEMIT_DEEP sets.
		modeStr.append(((eAttr & npCLEAR_MASK) > 0) ? " EMIT_DEEP " : " NODE ");
		System.out.println(" Emit State=" + modeStr);
		modeStr.setLength(0);
		if((eAttr & npSELECT_MASK) == npNOTHING) {
			modeStr.append("NOTHING ");
		} else {
			if((eAttr & npSELECT_MASK) == npALL_PARTS) {
				modeStr.append("ALL_PARTS ");
			} else {
				if ((eAttr & npELEM_PART) > 0)
					modeStr.append("ELEM_PART ");
				if ((eAttr & npATTR_PART) > 0)
					modeStr.append("ATTR_PART ");
				if ((eAttr & npTEXT_PART) > 0)
					modeStr.append("TEXT_PART ");
				if ((eAttr & npCOMM_PART) > 0)
					modeStr.append("COMM_PART ");
				if ((eAttr & npPROC_PART) != 0)
					modeStr.append("PROC_PART ");
				if (modeStr.length() == 0) {
					String hexString = Integer.toString(eAttr & npSELECT_MASK);
					modeStr.append("Unknown Value: [" + hexString + "] ");
				}
			}
		}
		System.out.println(" Node Parts="+ modeStr + " ");
	}

    
	private void dump(XDMNode node) throws Exception {
		dumpSingleNode(node);
		XDMNode child = node.getChild();
		if(child != null) {
			dump(child);
			XDMNode sibling = child.getSibling();
			while(sibling != null) {
				dump(sibling);
				sibling = sibling.getSibling();
			}		
		}
	}
	
	private void prettyPrintTree(XDMNode node, int indentLevel) {
		
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < indentLevel; i++) {
			sb.append(' ');
		}
		Log(sb.toString()+node.toString(), DEBUG_TREE_LOG);
		indentLevel++;
		XDMNode child = node.getChild();
		if(child != null) {
			prettyPrintTree(child, indentLevel);
			XDMNode sibling = child.getSibling();
			while(sibling != null) {
				prettyPrintTree(sibling, indentLevel);
				sibling = sibling.getSibling();
			}		
		}
	}
	
	private void Log(String log, String file)
	{
		try {
			FileWriter writer = new FileWriter(file, true);
		    writer.write(log + "\n");
		    writer.close();        
		} catch (Exception e) {
			System.out.println("Log Error:  " + e.getMessage());
		}
	}

}
