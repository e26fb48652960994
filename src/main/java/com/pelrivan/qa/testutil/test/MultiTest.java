package com.pelrivan.qa.testutil.test;

import com.pelrivan.qa.testutil.Test;

/**
 * Test class to run multiple unit tests. Add your unit test instances to this class.
 */
public class MultiTest extends Test 
{

    /**
     * Main unit test execution. Should throw exception on failed test.
     */	
    public void actualExecute() throws Exception
    {
        println("printing from MultiTest");
        // Runs MyTest nested inside this test; add further execute calls here for more cases.
        execute(new MyTest());
        println("myTest executed");
    }
}
