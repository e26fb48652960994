/*
 * Lets threads wait for a shared step counter to reach a target. step increments the counter and
 * wakes all waiters, and dancing waits in a loop until the counter reaches its step.
 */
package com.pelrivan.sys.util;

public class DanceToe {
  public synchronized void step() {
    m_stepCounter++;
    notifyAll();
    System.out.println("STEP");
  }

  public synchronized void dancing(int step) {
    if (step < m_stepCounter) {
      System.out.println("Step too fast");
    }
    while(step > m_stepCounter) {
      try { 
      Thread.sleep(100);
      } catch (InterruptedException ex) {}
      try {
      wait();
      } catch (InterruptedException ex) {}
    }

    WorkerViewer.listCurrentThread(System.out, "Dancing!");
  }
  
  public int whatStep() {
    return m_stepCounter;    
  }
  
  public void reset() {
    m_stepCounter = 0;
  }
  
  private int m_stepCounter = 0;
}
