/*
 * Resolves external entities for a SAX parser by mapping each system identifier to a file of the
 * same base name in the server schema directory. The public identifier is ignored. resolveEntity
 * keeps only the last path segment of the system id, and getDTDInputSource opens that file as a
 * character stream. If the file is missing it returns null, which under SAX rules lets the parser
 * fall back to its own default resolution.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.sys.util.FailUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

    /**
     * Resolves external entities (DTDs) from the server schema directory.
     */
    public class GoDBEntityResolver implements EntityResolver
    {
        private com.pelrivan.goxmldb.serverapi.CollectionResolver m_cr = null;
        private SrvServerConfigMgrImpl m_scm = null;

	public GoDBEntityResolver( com.pelrivan.goxmldb.serverapi.CollectionResolver cr )
        {
            m_cr = cr;
        }
        
	public void setCR( com.pelrivan.goxmldb.serverapi.CollectionResolver cr )
        {
            m_cr = cr;
        }

        public InputSource resolveEntity( String publicId, String systemId )
		throws SAXException
        {
            // File.getName keeps only the last segment, so "schemas/book.dtd" becomes "book.dtd"
            // and any directory part is ignored.
            String fileName = (new File( systemId )).getName();
            return getDTDInputSource( fileName );
        }


        // Looks in the server schema directory.
        public InputSource getDTDInputSource( String name )
        {
            String dtdFile = null;

            try {
                String sep = System.getProperty("file.separator");
                // The name is joined to the schema directory with the platform file separator.
                dtdFile = DistInfo.getServerSchemaDir() + sep + name;
            } catch (Exception ex) {
                // If the schema directory cannot be determined, the assertion fails; null is
                // returned only if assertFailure returns.
                FailUtil.assertFailure();
                return null;
            }

            BufferedReader brDTD = null;
            try {
                brDTD = new BufferedReader(new FileReader(
                    new File(dtdFile)));
            }
            catch (FileNotFoundException fnfe) {
                // A missing file yields null, which under SAX rules means the parser uses its
                // default resolution.
                return null;
            }

            return new InputSource( brDTD );
        }


	private void initSCM() 
	{
	    if (m_scm != null)
		return;

	    try {
	        m_scm = (SrvServerConfigMgrImpl) ServerSystemManager
		  .getServerConfigMgr(null);
	    } catch (Exception ex) {
		FailUtil.assertFailure();
	    }
	}
    }
