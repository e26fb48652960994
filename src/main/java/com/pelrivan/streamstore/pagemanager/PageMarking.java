package com.pelrivan.streamstore.pagemanager;

//This interface is for marking those pages that are to be kept
interface PageMarking {

  /**
   * Marks those pages that are to be kept in the system. 
   * Those pages that are not marked here should be collected from free list
   * @param bvAllocated the bit vector for allocated page
   * @param bvFlyAllocated the bit vector for fly page which is alloacted
   */
  public void buildPageMark (BVAllocated bvAllocated, BVFlyAllocated bvFlyAllocated);
}
