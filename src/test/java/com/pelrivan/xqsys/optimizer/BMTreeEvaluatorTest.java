package com.pelrivan.xqsys.optimizer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BMTreeEvaluatorTest {

    // price > 10 and TextSearch(...): the price index is the one the query uses.
    @Test
    public void indexNamesKeptPastATextSearch() {
        BNPred price = new BNPred();
        price.setIndexName("price");
        BNAnd and = new BNAnd(price, new BNTextSearch());
        assertEquals(Arrays.asList("price"), new BMTreeEvaluator(and).getIndexNames(and, null));
    }
}
