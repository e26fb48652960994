/*
 * Counts successful steps in static state shared by all callers. Once the count equals the
 * threshold, it closes WorkerReport's stream and throws an Error.
 */
package com.pelrivan.sys.util;

public class CondCounter {
  private static int m_counter = 0;
  public static int m_threshold = 0;

  public static void step(boolean isOK) {
    if(isOK) {
      m_counter++;
    }
    // The test runs even when isOK is false, so with threshold 0 the very first step throws.
    if(m_counter == m_threshold) {
      if(WorkerReport.m_ps != null) {
        WorkerReport.m_ps.flush();
        WorkerReport.m_ps.close();
      }
      throw(new Error("Dead Loop Detected"));
    } 
  }
  
  public static int whatStep() {
    return m_counter;
  }
  
  public static void reset(int first) {
    m_counter = 0;
    m_threshold = first;
  }
}
