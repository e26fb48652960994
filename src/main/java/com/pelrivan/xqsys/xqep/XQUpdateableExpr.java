package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.serverapi.DocumentId;

/**
 * Expression whose current node's document can be updated, deleted or inserted.
 */
public interface XQUpdateableExpr extends XQExpr
{
  
   public void updateDocument();
   
   public void deleteDocument();
   
   public void insertDocument();
   
   public void updateComplete();
   
   // Used to get the document where the current node is from.
   public DocumentId getCurrentDocID();
}
