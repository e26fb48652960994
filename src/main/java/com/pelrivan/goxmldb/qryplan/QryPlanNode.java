/*
 * Abstract base for plan tree nodes: each subclass draws itself at a point, counts operator nodes
 * below it for layout, and writes itself to the plan file.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;

public abstract class QryPlanNode 
{
    String 	m_name;
    protected boolean  	m_fSaved;
    
    // Average size for drawing Nodes.
    protected static final int ND_EXTENT = 40;

    public abstract void draw(Graphics g, int x, int y);
    public abstract int  countOpNodes();
    public abstract int  iGetYOS();
    public abstract void savePlan(RandomAccessFile fs) throws Exception;


}
