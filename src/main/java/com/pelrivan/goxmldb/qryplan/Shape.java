package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;

/**
 * Drawing contract for plan shapes; StateShape treats draw's x,y as the shape's centre.
 */
abstract class Shape 
{
    abstract void draw(Graphics g,QryPlanNode qpn,int x,int y);
    abstract void fill(Graphics g,int x,int y,int width,int height);
}
