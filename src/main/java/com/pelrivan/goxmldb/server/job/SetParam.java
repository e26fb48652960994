/*
 * Sets one named parameter of a prepared statement that the workspace holds under an id. The
 * protocol layer fills in the reference, name and value through the setters, then process looks
 * the statement up and passes the value wrapped in a FlexStringBuffer. A failed lookup gives
 * NO_SUCH_OBJECT and a failed set gives NOT_OK, each with the exception's message.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.GlobalPreparedStmt;
import com.pelrivan.sys.util.FlexStringBuffer;

public class SetParam extends Job {

  private DbObjectId statementRef;
  private String varName;
  private String varValue;


  public void process(Workspace ws) {
    status = Job.OK; // success

    GlobalPreparedStmt ps;
    try {
      ps = 
        (GlobalPreparedStmt) ws.getObject(this.statementRef);
    } catch (XDBException xdbe) {
      // Returning here keeps the set call from running on a statement that was never resolved.
      status = Job.NO_SUCH_OBJECT; // invalid object
      failureMessage = xdbe.getMessage ();
      return;
    }

    try {
      ps.fsbSetParam (this.varName, new FlexStringBuffer (this.varValue));
    } catch (XDBException xdbe) {
      status = Job.NOT_OK; // failure
      failureMessage = xdbe.getMessage ();
    }
  } // process


  public void setStatementRef (DbObjectId r) {
    this.statementRef = r;
  } // setStatementRef


  public void setVarName (String name) {
    this.varName = name;
  }

  public void setVarValue (String val) {
    this.varValue = val;
  }


  public boolean equals (Object o) {
    return
      (this.statementRef.equals (((SetParam)o).statementRef)) &&
      (this.varValue.equals     (((SetParam)o).varValue)) &&
      (this.varName.equals      (((SetParam)o).varName));
  } // equals
}
