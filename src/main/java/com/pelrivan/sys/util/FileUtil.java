package com.pelrivan.sys.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 *  utilities for File IO
 */
public class FileUtil {

    /**
     * cwd must be non-empty, or reading its last character throws. Both slash kinds become the
     * platform separator, and a trailing separator is added.
     */
    public static void setCWD(String cwd) {
        //Sets the current working directory kept by this class.
        m_CWD = cwd;
        m_CWD = m_CWD.replace('/', File.separatorChar);
        m_CWD = m_CWD.replace('\\', File.separatorChar);
        if( m_CWD.charAt( m_CWD.length( ) - 1 ) != '\\'
            &&  m_CWD.charAt( m_CWD.length( ) - 1 ) != '/'
            && m_CWD.charAt( m_CWD.length( ) - 1 ) != File.separatorChar
            ) {
            //Add a tailing slash
            m_CWD += File.separator;

        }
    }

    public static String getCWD() {
        //Get the user's current working directory if none was set.
        if ( m_CWD == null ) {
            // Unlike setCWD, no trailing separator is added to the user.dir default.
            m_CWD = System.getProperty("user.dir");
            m_CWD = m_CWD.replace('/', File.separatorChar);
            m_CWD = m_CWD.replace('\\', File.separatorChar);
        }
        return m_CWD;
    }

	/** return the substring in str from the string begin to the first
	 * occurence of "." or to whole str, if "." is not included.
	 * @param str  the string
	 * @return the primary string
	 */
    public static String getPrimary(String str) {

		String answer = null;
        // Splits at the first dot: "a.tar.gz" gives "a" here and "tar.gz" from getExt.
        int ind = str.indexOf(".");
        if (ind >=0) {
			answer = new String(str.substring(0,ind));
		} else answer = str;
		return answer;
	}

	/** return the substring in str after the first
	 * occurence of ".", or "" if "." is not included.
	 * @param str  the string
	 * @return the extension
	 */
    public static String getExt(String str) {

		String answer = null;
        int ind = str.indexOf(".")+1;
        if (ind > 0) {
			answer = new String(str.substring(ind));
		} else answer = "";
		return answer;
	}

	/** read the whole content of the named file.
	 * @param fileName  the name of the file
     * @throws IOException if error occurred while reading the file
     */
    public static String readFile(String fileName) throws IOException {
    	int BUF_SIZE = 1000;
    	char[] content = new char[BUF_SIZE];
    	StringBuffer sb = new StringBuffer();

        File inFile   = new File(fileName);
    	BufferedReader br    = null;

    	// FileReader decodes with the platform default charset.
    	br = new BufferedReader(new FileReader( inFile ));
    	try {
    	int size = 1;
    	while( size > 0 ){
    		size = br.read(content, 0, BUF_SIZE);
    		if( size > 0 ){
    			sb.append(content, 0, size);
    		}
    	}
    	} finally { br.close(); }
    	return sb.toString();
    }

	/** read all lines of the file.
	 * @param inFile  the file to read
     * @throws IOException if error occurred while reading the file
     */
    public static String[] readLines(File inFile) throws IOException
    {

    	BufferedReader br    = null;
    	String line;
    	Vector vLineBuffer;
    	vLineBuffer = new Vector();

    	br = new BufferedReader (new FileReader( inFile ));
    	try {

    	boolean eof = false;
    	int i = 0;
    	while( !eof )	{
    		// readLine strips line terminators, so the original line endings are not kept.
    		line = br.readLine();
    		if (line == null) eof = true;
    		else vLineBuffer.addElement(line);

    		i = i+1;
    	}
    	} finally { br.close(); }
    	String[] answer = new String[vLineBuffer.size()];
    	for (int j=0; j<vLineBuffer.size(); j++)
    		answer[j] = (String)vLineBuffer.elementAt(j);

    	return answer;

    }

    /**
     * Returns the last lineCount lines joined by "\n", with no trailing newline. A count larger
     * than the file returns all of it; zero or a negative count returns "".
     */
    public static String readRecent(File file, int lineCount) throws IOException
    {

    	String[] lines = readLines(file);
    	int begin = lines.length-lineCount;
    	if (begin < 0 ) begin = 0;
    	String answer = "";
    	for (int j =begin; j<lines.length; j++) {
    		answer += lines[j];
    		if (j<lines.length-1) answer += "\n";
    	}
    	return answer;
    }

	/** write the content to the named file.
	 * @param fileName  the name of the file
	 * @param content  the text to write
     */
    static public void writeFile(String fileName, String content) {
    	BufferedWriter bw = null;
    	try {
    		// FileWriter truncates an existing file before writing.
    		bw = new BufferedWriter(new FileWriter(fileName));
    		bw.write(content);
    		bw.close();
    		bw = null;
    	} catch (Exception e) {
    		// Any failure becomes an AssertionFailureError with an empty message.
    		FailUtil.assertCondition(false, "");
    	} finally {
    		if (bw != null) try { bw.close(); } catch (IOException e) { }
    	}
    }

    /**
     * f must be an existing directory, since listFiles returns null for anything else. Results of
     * delete are ignored, so entries that cannot be deleted remain without notice.
     */
    static public void removeDir(File f) {

    	File[] children = f.listFiles();

    	for(int i = 0; i < children.length; i++) {
    		if(children[i].isDirectory()) {
    			removeDir(children[i]);
    			children[i].delete();
    		} else if(children[i].isFile()) {
    			children[i].delete();
    		}
    	}

    	f.delete();
    }

    private static String m_CWD = null;
} // End of FileUtil
