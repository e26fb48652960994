package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;

/* Server side only database manager interface.
*/
public interface SrvDatabaseMgr
{
     /** Dumps the information of the databases in XML format into the buffer.
     */
     void getInfoXML(FlexStringBuffer fsb) throws XDBException;

}
