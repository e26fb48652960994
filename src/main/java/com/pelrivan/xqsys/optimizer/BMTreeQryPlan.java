/*
 * Turns a BMENode tree into a QryPlanNode tree of the same shape. And and Or nodes become
 * QryPlanOp nodes over their converted children, and leaves become QryPlanPred nodes that carry a
 * predicate string and the index name.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.qryplan.QryPlanNode;
import com.pelrivan.goxmldb.qryplan.QryPlanOp;
import com.pelrivan.goxmldb.qryplan.QryPlanPred;
import com.pelrivan.sys.util.FailUtil;

/**
 * Build a QryPlanNode tree based on the BMENode abstract syntax tree
 *
 */
public class BMTreeQryPlan {

    public QryPlanNode buildQryPlan(BMENode rootBN)
    {
        return buildQryPlanNodes(rootBN);
    }

    private QryPlanNode buildQryPlanNodes(BMENode node)
    {
        // Children are converted before their parent, so the plan is built bottom up and the
        // recursion is as deep as the tree.
        if (node instanceof BNAnd)
        {
            BNAnd n = (BNAnd) node;
            QryPlanNode qln1 = buildQryPlanNodes(n.getLeftChild());
            QryPlanNode qln2 = buildQryPlanNodes(n.getRightChild());
            return new QryPlanOp(qln1, qln2, QryPlanOp.AND);
        }
        else if (node instanceof BNOr)
        {
            BNOr n = (BNOr) node;
            QryPlanNode qln1 = buildQryPlanNodes(n.getLeftChild());
            QryPlanNode qln2 = buildQryPlanNodes(n.getRightChild());
            return new QryPlanOp(qln1, qln2, QryPlanOp.OR);
        }
        else if (node instanceof BNNot) {
            FailUtil.internalAssert(false, "Unsupported Op.");
            BNNot n = (BNNot) node;
            return null;
        }
        else if (node instanceof BNLike)
        {
            BNLike pred = (BNLike) node;
            String indexName = pred.getIndexName();
            String pstring = pred.toLikeString();
            return new QryPlanPred(pstring, indexName);
        }
        else
        {
            BNPred pred = (BNPred) node;
            String indexName = pred.getIndexName();
            String pstring = pred.toPredString();
            return new QryPlanPred(pstring, indexName);
        }
    }
}
