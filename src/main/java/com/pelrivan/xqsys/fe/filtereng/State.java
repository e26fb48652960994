package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;
import com.pelrivan.sys.xml.xdm.XDMValue;

import com.pelrivan.xqsys.fe.rsc.RSCollector;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

// -------------
// An Abstract state definition. Specifies the actions and processes on
// the parser events. These event come from the Filter class. Xpath and
// XQuery language elements can be mapped to subclasses of this class.

// For now, states are XPath states, and the nextstate pointed by each
// object is chained together.

abstract public class State
{
	/*
	 * Constants that describe the scope of the operations
	 */
	final static public int FILTER     = 0x1;  // operations at framework level
	final static public int INBLOCK    = 0x2;  // operations at block level
	/**
	 * The EMIT* constants reuse the values 0x1 and 0x2, so a scope value and an emit value cannot
	 * be told apart by number alone.
	 */
	final static public int NESTCOUNTER = 0x3; 
	final static public int EMITDEEP   = 0x1;  // emits data including children data
	final static public int EMITSHALLOW= 0x2;  // emits tag information only, no children
	/**
	 * NDEMIT_* values are bit flags that setNdEmit ORs together, so each one must stay a distinct
	 * single bit.
	 */
	final static public int NDEMIT_TEXTONLY  = 0x1;  // emit the node's text only
	final static public int NDEMIT_ATTRIBONLY = 0x2;  // emit the node's attributes only
	final static public int NDEMIT_HIDETAG = 0x4;  //do not show the node tag
	// Self Nesting counter, that keeps the count of nested
	// states for this state. For example, a state /book//book has only 1
	// state in the plan, but when running as /book/publisher/book/chapter/book/section
	// will emit <book>Book data from <section<</section></book>
	public int m_iSelfNestedCount;
	
	private Writer m_out;
	
	//
	// Parent Fields
	//
	protected String  m_name;      	 // element name
	protected String  m_NSPrefix;    // namespace if preceded as prefix:
	protected int m_nsrid;           // preset namespace id
	protected boolean m_fAllChildren; // fully enumerate children
	// Descendant is a bit off-tangent, behave like a stopper who has no next
	protected boolean m_fDescendingState = false; 	// set on states that represent descending axis
	protected State m_nextState;     // link to the next state in the chain

	protected boolean m_bEditTarget = false;
	protected Vector    m_vecStates; // children list
	
	protected Dispatcher m_dp;	
	
	protected int m_StepLevel = -1;  // if state is part of a step, this identifies the level
							       // 0 for first step in the path expr, 1 for second,.. 2 for 3rd
								   // -1 default synthetic state
	
		
	protected StateVarSynch m_varTextSynch;  // Holds the Character Data value of the state
	protected StateVarSynch m_varDescTextSynch; // Holds the descendant string value of the state
	
	protected Variable m_varCurName;  // For descendants this has the current qualified name
	private boolean    m_fCollectRSContext = false;
	
	protected Vector    m_vecAttrVars; // this node's attributes - note that only real att. variables are present here.
	protected NestCounterState	m_NestCounter;  // Nest counter state used in predicates with count()
	
	protected boolean m_lastPosition = false;
	
	private int       m_ndEmit;       // Node emit flags, NDEMIT_*

	protected int m_type = 0;  		// node type

	protected Object m_RSContext; 	//FBRSContext, used when this state represents returnable nodea
	private int	m_EmitRSType;
	protected int m_RuntimeEmitRSType; // at runtime emit type can change. We want to be able to go back to 
							// RSEmitState initial value.
	private boolean m_fPlanSaved=false;
	private boolean m_fCoalesced = false;

	// Owner Scope
	// Indicate if the state participate at a Filter or Inblock level.
	protected static int m_iStateOS = FILTER;
	
	protected int m_iCurStateOS;	
	private boolean    DEBUG = false;
	
	// Should this state emit data? Used in outer filter states, so that 
	// a tree is kept for the z algorithm processing. 
	// The nodeEmit variable is used in copy AND update algorithms, where
	// only the last position of a tree is of interest.
	// z  algorithm only needs the previous trees for processing.
	
	protected boolean	m_EmitForPosCalc;
	
	//
	// Execution State methods
	// Abstract methods that will be implemented by subclasses
	//

	// generic methods
	public void setPlanSaved() 		 { m_fPlanSaved = true; }
	public boolean getPlanSaved()	 { return m_fPlanSaved; }
	
	public void setEditTarget(boolean bEditTarget) { m_bEditTarget = bEditTarget; }
	public boolean isEditTarget()               { return m_bEditTarget;}

	/**
	 * Created lazily; once it exists, every character data event appends to it.
	 */
	public void collectText() { if (m_varTextSynch == null) m_varTextSynch = new StateVarSynch(); }
	public void collectDescendantText() { if (m_varDescTextSynch == null) m_varDescTextSynch = new StateVarSynch(); }
	public boolean collectsDescendantText() { if (m_varDescTextSynch == null) return false; else return true; }

	public void setNameVariable(Variable varName) { m_varCurName = varName; }
	public Variable getNameVariable() { return m_varCurName; }
	
	/**
	 * Children keep their insertion order, and duplicates are accepted.
	 */
	public void addState(State st) 
	{
		if (m_vecStates == null) m_vecStates = new Vector();
		m_vecStates.addElement(st);
	}
	
	/**
	 * Returns the live vector, or null if no child was ever added.
	 */
	public Vector getChildStates() { return m_vecStates; }
	
	// NodeEmit functions	
	public        void addAttributeVar(Variable var) 
	{ 
		if (m_vecAttrVars == null) m_vecAttrVars = new Vector();
		m_vecAttrVars.addElement(var);
	}
	/**
	 * Tests a single flag by bitwise AND. For example, with m_ndEmit = 0x5, NDEMIT_ATTRIBONLY
	 * gives 0x5 & 0x2 = 0, which is false.
	 */
	public        boolean getNdEmit(int option) { if ((m_ndEmit & option) > 0) return true; else return false; }
	/**
	 * Flags are only ever added; nothing in this class clears them.
	 */
	public        void  setNdEmit(int flags) { m_ndEmit |= flags; }
	
	// LastPosition has a state and its node. We use it on the root node when processing the containing tree.
	// Some paths dont't have a root node, then lastPosition is set after the last begin perform te desired ops. 
	public		  boolean getLastPosition() { return m_lastPosition; }
	public		  void    setLastPosition(boolean f) { m_lastPosition = f; }	
	
    public		  void setOut(Writer out) { m_out = out; }

	public abstract void bxStartDocument(DocumentInfo doc);
	public abstract void bxEndDocument();
	public abstract boolean processStart(int nsId,String name);
	/**
	 * Every end tag pops exactly one dispatcher level. An override must keep this pop, or the
	 * dispatcher stack falls out of step with the document. The base version always returns false.
	 */
	public boolean processEnd(String name) 
	{
		boolean pushEmitState = false;

		// The state pops a level on the end tag.
		m_dp.popState();


		return pushEmitState;
	}
	
	/**
	 * Text is kept only after collectText or addTextSynchVar has created the synch holder. This
	 * method always returns true.
	 */
	public boolean processCharData(char[] chars, int offset, int length)
	{
		// A state may need to synchronize a StateData for a variable
		// to collect the decriptor text value.
		if (m_varTextSynch != null) {
			String s = new String(chars,offset,length);
			m_varTextSynch.appendStateData(s);
		}
		return true;
	}
	
	// Emit type 0 means no result set events are sent.
	public boolean fEmitRS() { if (m_RuntimeEmitRSType != 0) return true; else return false; }
	/**
	 * True for runtime emit type 1 (whole tree) or when text-only or attribute-only node emission
	 * is set.
	 */
	protected boolean fEmitRSData()
	{
		// Emit type 1 sends the entire tree.
		if (m_RuntimeEmitRSType == EMITDEEP) return true;
		if (this.getNdEmit(NDEMIT_TEXTONLY) || this.getNdEmit(NDEMIT_ATTRIBONLY)) return true;
		return false;
	}

	// These methods are called from push/popstate methods. They help to recover the
	// state context to a previous state.
		
	//This is called after a push state Object has been set and it is about to start the processing of data.
	// If state object constructor is executed, this method excution is done instead for the guy whose state is being pushed.
	protected boolean pushEnter(String sTag) 
	{ 
		// Trace output is only written when setOut has supplied a writer.
		emit("Entering from a push");
		// Clears the collected text so that a pushed state starts empty.
		if (m_varTextSynch != null) m_varTextSynch.resetStateData();

		return true; 
	}
	//This is called when about to pop the current state.
	protected boolean pushLeave()  { return true; }

	//This is called when processing the point after the pop.
	protected boolean popEnter()  { emit("Entering from a pop"); return true; }
	//This is called before returning to the calling state
	protected boolean popLeave()  { return true; }

	// Saves all state data Values for a new record or for a push.
	protected void saveStateData() {}
	protected void restoreStateData() {}  

	public String getName() 
	{
		return m_name;
	}

	public int getNSID() 
	{
		return m_nsrid;
	}
	
	/**
	 * For example, prefix "bk" and name "title" give "bk:title"; with a null prefix the result is
	 * just "title".
	 */
	public String getQualifiedName()
	{
		String nsPrefix = "";
		
		if (m_NSPrefix != null) nsPrefix = m_NSPrefix + ":";
		
		return (nsPrefix + m_name);
	}
	
	public int getType()    {  return m_type; }
	public State getNextState() {  return m_nextState; }
	
	public void setNextState(State st) 
	{ 
		m_nextState = st;
	}

    /**
     * Each message gets a leading newline and is flushed at once. IOException is swallowed, so
     * tracing never interrupts filtering.
     */
    protected void emit(String s)
	{
		if(m_out == null)
		{
		   return;
		}

		try  {
     		m_out.write("\n");
	     	m_out.write(s);
     		m_out.flush();
		}
		catch (IOException e) { }
	}

	/**
	 * Sets the plan value and the runtime value together. setRuntimeEmitState changes only the
	 * runtime value, so getRSEmitState still returns what the plan set.
	 */
	public void setRSEmitState(int iEmitType) 
	{
		// Initial emit state is assigned to the runtime state.
		m_EmitRSType = iEmitType;
		m_RuntimeEmitRSType = m_EmitRSType;
	}

	// Changes the emit state used at run time.
	public void setRuntimeEmitState(int iEmitType) 
	{
		m_RuntimeEmitRSType = iEmitType;
	}
	
	public int  getRSEmitState()   
	{ 
		return m_EmitRSType; 
	}
	
	/**
	 * Snapshots the RS context, the runtime emit type, the name and the text. The position is
	 * always 0 here.
	 */
	protected StateData initStateData() 
	{ 
		Variable v = null;
		if (m_varTextSynch != null) {
			v = m_varTextSynch.getStateData();
		}
		
		return new StateData(0, m_RSContext, m_RuntimeEmitRSType, m_varCurName, v); 
	}
	
	 /**
	  * With null, both m_varTextSynch and m_varCurName are dereferenced, so both must exist.
	  * Otherwise it restores the context and runtime emit type, and copies value 0 from the
	  * snapshot into each live variable that exists.
	  */
	 protected void resetStateData(StateData s)
	 {
		 if (s == null) {
			 m_varTextSynch.resetStateData();
			 m_varCurName.clear();
		 } else {
			m_RSContext = s.m_RSContext;
			setRuntimeEmitState(s.m_EmitRSType);
			
			if (m_varCurName != null)
				m_varCurName.setValue(0,(StringData)s.m_varCurName.getValue(0));
			if (m_varTextSynch != null)
				m_varTextSynch.setStateData((StringData)s.m_varText.getValue(0));			
		 }
	 }
	
	/**
	 * Prints only the next state's name rather than the whole state, so the output does not
	 * recurse down the chain.
	 */
	public String toString() 
	{
		String sb = new String();
		String NL = System.getProperty("line.separator");
		
		sb += "m_name: " + m_name + NL;
		sb += "m_fAllChildren: " + m_fAllChildren + NL;
		if (m_nextState == null)
			sb += "m_nextState: " + m_nextState + NL;
		else
			sb += "m_nextState: " + m_nextState.getName() + NL;
		
		if (m_vecAttrVars != null) { //print attributes
			sb += "-- Attribute Variables --" + NL;	
			Enumeration en = m_vecAttrVars.elements();
			while (en.hasMoreElements()) {
				sb += ((Variable)en.nextElement()).toString() + NL;
			}
		}
		sb += "m_EmitRSType: " + m_EmitRSType + NL;
		sb += "m_fCollectRSContext: " + m_fCollectRSContext + NL;
		sb += "m_iSelfNestedCount: " + m_iSelfNestedCount + NL;		
		if (m_NestCounter == null)
			sb += "m_NestCounter: " + m_NestCounter + NL;
		else
			sb += "m_NestCounter: " + m_NestCounter.getName() + NL;		
		sb += "m_lastPosition: " + m_lastPosition + NL;
		sb += "m_ndEmit:       " + m_ndEmit + NL;
		sb += "m_EditTarget:   " + m_bEditTarget + NL;
		sb += "m_type:         " + m_type + NL;
		sb += "|------------------------------------------------------|" + NL + NL;
		
		return sb;
	}
	
	// generic method called from something a predicate producing Positional expresion
	public void	 resetPosition() {}
    //
    // NestCount methods  (set and get)
    //
    public void  setNestCounter(NestCounterState nc) { m_NestCounter = nc; }
    public NestCounterState  getNestCounter() {return m_NestCounter; }
	
	public void collectRSContext(boolean f)		{ this.m_fCollectRSContext = f; }
	public boolean fRSContextCollected()		{ return this.m_fCollectRSContext; }
	
	Object getContext()							{ return this.m_RSContext; }
	void   setContext(Object o)					{ this.m_RSContext = o; }
	
				
	/**
	 * Does nothing without an RS context. Emit type 1 also sets the collector's emit state.
	 * Otherwise only node properties are set, chosen by the plan emit type and not the runtime
	 * one.
	 */
	void setContextValid(boolean fExpanded, boolean fChanged)
	{
		Object o = m_RSContext;
		if (DEBUG) System.out.println("setEmitState(" + fExpanded + "," + fChanged + ")");
		if (o!=null) {
			if (m_EmitRSType == EMITDEEP) {
				// enable the context to collect events if it was not enabled (indicated by the plan)
				m_dp.getRSCollector().setNodeProperties(o,
															fExpanded,
															fChanged,
															m_StepLevel,
															m_iSelfNestedCount,
															RSCollector.ALL_PARTS);
				m_dp.getRSCollector().setEmitState(o, RSCollector.SUBTREE);
				
			} else {
				// Without result set emission the context receives no events.
				if (getRSEmitState() == 0) {
					m_dp.getRSCollector().setNodeProperties(o,
															fExpanded,
															fChanged,
															m_StepLevel,
															m_iSelfNestedCount,
															RSCollector.NOTHING);
				} else {
				
					// Otherwise set context to receive tag events
					m_dp.getRSCollector().setNodeProperties(o,
															fExpanded,
															fChanged,
															m_StepLevel,
															m_iSelfNestedCount,
															RSCollector.ELEM_PART);
	
				}
			}
		}
	}
	
	/**
	 * If the plan emit type is 0, the masks are ignored. A mask2 of 0 skips the second property
	 * call.
	 */
	void setContextValid(boolean fExpanded, boolean fChanged, byte mask1, byte mask2)
	{
		
		Object o = m_RSContext;
		if (DEBUG) System.out.println("setEmitState(" + fExpanded + "," + fChanged + "," + mask1);
		if (o!=null) {
			if (getRSEmitState() == 0) {
				m_dp.getRSCollector().setNodeProperties(o,
															fExpanded,
															fChanged,
															m_StepLevel,
															m_iSelfNestedCount,
															RSCollector.NOTHING);
			} else {
				m_dp.getRSCollector().setNodeProperties(o,
															fExpanded,
															fChanged,
															m_StepLevel,
															m_iSelfNestedCount,
															mask1);
				if (mask2 != 0)
				m_dp.getRSCollector().setNodeProperties(o,
															fExpanded,
															fChanged,
															m_StepLevel,
															m_iSelfNestedCount,
															mask2);
			}
		}
			
		// setEmitState is always called here, choosing between its two values by the plan emit
		// type.
		if (m_EmitRSType == EMITDEEP) m_dp.getRSCollector().setEmitState(o, RSCollector.SUBTREE);
		else m_dp.getRSCollector().setEmitState(o, RSCollector.NODE);
	}
	
	/*
	 * equals method for predicates. States are equal when their qualified names match;
	 * a filter state never equals a state that is not a filter state.
	 */
	public boolean equals(State o)
	{
		// This overloads rather than overrides Object.equals, so collections do not use it. Only
		// the argument's type is checked: if o is a FilterState, this must be one too. Otherwise
		// only the qualified names decide.
		if (o == null)
			return false;
		
		if (o instanceof FilterState)
			if (!(this instanceof FilterState)) return false;
		
		if (!getQualifiedName().equals(o.getQualifiedName()))
			return false; 
		
		return true;
	}
	
	//
	// Auxiliary methods
	//

	protected String getAttributeValue(int iIndex)
	{
		// Returns "" when there are no attribute variables. iIndex must be within the vector, and
		// the value at position 0 must be a StringData.
		String value="";
		if (m_vecAttrVars == null) return "";
		
		value = ((StringData)((Variable)m_vecAttrVars.elementAt(iIndex)).getValue(0)).toString();
		
		return value;

	}

	/**
	 * For example, with current prefix "bk", "title" becomes "bk:title". "x:title" and names under
	 * a null prefix are returned unchanged.
	 */
	protected String getNSContextName(String sName)
	{
		String NSContextName;
		String NScontext; 
	
		NScontext = "";
		String nsPrefix = m_dp.getCurrentNSPrefix();
		
		// Handle namespace prefix setting
		if (nsPrefix != null && !nsPrefix.equals("")) {
			
			int prefixpos = sName.indexOf(":");	
			if (prefixpos == -1) NScontext = nsPrefix + ":";
		}
		
		NSContextName = NScontext + sName;
		
		return NSContextName;
	}

	/**
	 * Always returns a wildcard; sName is used only to detect a prefix. With prefix "bk", "title"
	 * gives "bk:*", while "x:title" gives "*".
	 */
	protected String getNSContextWCName(String sName)
	{
		String NSContextWCName;
		String NScontext; 
	
		String nsPrefix = m_dp.getCurrentNSPrefix();
		
		NScontext = "*";
		
		// Handle namespace prefix setting
		if (nsPrefix != null && !nsPrefix.equals("")) {
			
			int prefixpos = sName.indexOf(":");	
			
			if (prefixpos == -1) NScontext = nsPrefix + ":" + NScontext;
		}
		
		NSContextWCName = NScontext;
		
		return NSContextWCName;
	}
	
	public boolean fEnumChildren() { return m_fAllChildren; }
	/**
	 * Comments are suppressed under text-only or attribute-only emission; fEmitProcInst follows
	 * the same rule.
	 */
	public boolean fEmitComment() { if (getNdEmit(NDEMIT_TEXTONLY) || getNdEmit(NDEMIT_ATTRIBONLY))
		return false;
		else return true;
	} 

	public boolean fEmitProcInst() {if (getNdEmit(NDEMIT_TEXTONLY) || getNdEmit(NDEMIT_ATTRIBONLY))
		return false;
		else return true;} 
	
	public void setDescending() { m_fDescendingState = true; }
	public boolean isDescending() { return m_fDescendingState; }
	
	// These are compare from executions state
	public boolean equals(String uri,String name) { return false; }
	public boolean equals(String name) { return false; }
	
	public void setCoalesced(boolean f) { m_fCoalesced = f; }
	public boolean getCoalesced() { return m_fCoalesced; }
	
	/**
	 * Returns the owner scope. FILTER, INBLOCK, etc. Owner scope indicates if the state is part of a
	 * Filter or Inblock operation.
	 */
	public int           getOS() {return m_iCurStateOS; }
	
	public void addTextSynchVar(Variable v) {
		if (m_varTextSynch == null) m_varTextSynch = new StateVarSynch();
		m_varTextSynch.addSynchVar(v);	
	}

	public void addDescTextSynchVar(Variable v) {
		if (m_varDescTextSynch == null) m_varDescTextSynch = new StateVarSynch();
		m_varDescTextSynch.addSynchVar(v);	
	}

	// Attributes in flowbacks are simple attributes, should be for now.
	public boolean fEmitAttrib(String qualifiedName, int uriIndex, XDMValue xNodeValue, FlexStringBuffer sbNodeValue)
	{
		// If there is no rs emission, which includes attributes requirement
		if (!fEmitRS()) return false;
		// If there are no attribute variables, then we must be a named state
		// that has a star attribute domain.
		if (m_vecAttrVars == null) return true;
		
		// The first matching variable wins. Names compare case-insensitively, and a variable named
		// "*" matches any attribute.
		for (int i = 0; i < m_vecAttrVars.size(); i++) {
			Variable v = (Variable)m_vecAttrVars.elementAt(i);
				
		    // Atributes only operate on tags/names
			// Attribute variables have unqualified names, attUID points to the NS Context
			// that was set when the var was compiled. 
			if (qualifiedName.compareToIgnoreCase(v.getName()) == 0 || v.getName().equals("*")) {

				// Check the NS.
				// If NS is with prefix then we will compare by the predefined prefix->NSID mapping.
				// If NS is without prefix or *:name, the att variable has NSID == 0, and the filter has
				// the stated NSID.
				// So == nsUID  alwasy means equal NS.				
				int varNSID = v.getNSRID();
				// An unprefixed attribute matches a variable compiled with no namespace.
				if (uriIndex == 0 && varNSID == 0) return true;
				
				// Otherwise the variable's namespace id must equal the id mapped from the
				// attribute's URI index.
				if (varNSID == NameSpaceInfo.getId(uriIndex)) return true;		
			}
		}
		return false;
	}	
	
	public boolean fCollectRSContext()
	{
		return m_fCollectRSContext;
	}

	public boolean fPosCalcEmit()
	{
		return m_EmitForPosCalc;
	}
	
	/**
		* Returns the value of the selfnested state counter, when an open node belongts
		* to a step.
		*  @return              self nested count value.
	*/
	public int getSelfNestLevel()
	{
		return m_iSelfNestedCount;
	}

	public void setStepLevel(int iLevel) { m_StepLevel = iLevel; }
	public int  getStepLevel() { return m_StepLevel; }
	
}
