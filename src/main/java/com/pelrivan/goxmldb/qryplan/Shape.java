package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;

/**
 * Drawing contract for plan shapes; StateShape treats draw's i,j as the shape's centre.
 */
abstract class Shape 
{
    abstract void draw(Graphics g,QryPlanNode qpn,int i,int j);
    abstract void fill(Graphics g,int i,int j,int k,int l);
}
