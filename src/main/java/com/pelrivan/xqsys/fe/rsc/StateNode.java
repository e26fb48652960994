package com.pelrivan.xqsys.fe.rsc;

/**
 *  Defines the interface to the state values that are consumed (read and written)
 *  by the XPath/Fragmentation Engine.
 */
public interface StateNode
{
	/**
	 * Each implementation keeps these values next to its XDM data. clear() returns them to
	 * emission 0, level and depth -1, and flag byte 0.
	 */
	public void setEmissionAttr(byte  emission);
	public byte getEmissionAttr();

	public void setStepLevel(int iStepLevel);
	public int  getStepLevel();

	public void setNestDepth(int nestDepth);
	public int  getNestDepth();

	public void     setSubPathTruth(boolean enable);
	public void     setPredTruth(boolean enable);
	public void     setSubtreeCollected(boolean enable);
	public void     setSubtreeEmitted(boolean enable);

	public boolean  getSubPathTruth( );
	public boolean  getPredTruth( );
	public boolean  getSubtreeCollected( );
	public boolean  getSubtreeEmitted( );
}
