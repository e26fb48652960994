/*
 * Occurrence-bound node that turns its value string into a minimum and maximum count. setValue
 * overrides the inherited setter, so both the String constructor and later setValue calls
 * recompute the bounds. The CMNode copy constructor assigns value directly and leaves both bounds
 * at 0.
 */
package com.pelrivan.sys.xml.schema;

public class Cardinality extends CMNode  {
  public Cardinality() {
  }
  public Cardinality(String value) {
    this.setValue( value );
  }
  public Cardinality(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
  private int minoccurs=0;
  private int maxoccurs=0;

  public String toString() {
    return super.toString() +
        "[min="+minoccurs +
        ",max="+maxoccurs +
        "]";
  }
  /**
   * Set min and max occurs depending on value
   */
  public void setValue(String value) {
    // "*" gives 0 to Integer.MAX_VALUE, "+" 1 to MAX_VALUE, "?" 0 to 1, ONE 1 to 1 and ZERO 0 to
    // 0; any other string keeps the previous bounds, and null throws NullPointerException.
    super.setValue(value);
    if(value.equals("*")) {
      minoccurs=0;
      maxoccurs=Integer.MAX_VALUE;
    } else if(value.equals("+")) {
      minoccurs=1;
      maxoccurs=Integer.MAX_VALUE;
    } else if(value.equals("?")) {
      minoccurs=0;
      maxoccurs=1;
    } else if(value.equals(ONE)) {
      minoccurs=1;
      maxoccurs=1;
    } else if(value.equals(ZERO)) {
      minoccurs=0;
      maxoccurs=0;
    }
  }
  public int getMin() {
    return minoccurs;
  }
  public int getMax() {
    return maxoccurs;
  }
  public void setMin(int min) {
    this.minoccurs=min;
  }
  public void setMax(int max) {
    this.maxoccurs=max;
  }
  //Some static strings
  static public final String ZERO="ZERO";
  static public final String ONE="ONE";
}
