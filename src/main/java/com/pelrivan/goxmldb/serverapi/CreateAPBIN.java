package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.Md5;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Create the file ap.bin with the administrator user
 * whose stored password is the MD5 digest of
 * "administrator" followed by the password.  The
 * default password is "goxmldb".
 *
 */
public class CreateAPBIN {
	/**
	 * Basic main
	 * @param argv given parameters
	 * @exception Exception any exception
	 */
	public static void main( String[] argv ) throws Exception {
		String password = null;	
		// Only the first argument is read; with none, the default password named in the class
		// comment is used.
		if (argv.length == 0) {
			password = "goxmldb";
		}
		else {
			password = argv[0];
		}
		File ap = new File("ap.bin");
		createAPBIN(password, ap);
	}
	
	/**
	 * A clearer way to create the APBIN
	 * @param password the password
	 * @param ap the file location
	 * @exception Exception any exception
	 */
	public static void createAPBIN(String password, File ap) throws Exception {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(ap)));
		// The zero ints before and after the single user record frame the file; the bytewise
		// variant writes the same framing.
		out.writeInt(0);
		Vector groups = new Vector();
		groups.addElement(new Integer(ServerAuthInfo.ADMINISTRATORGROUPID));
		// The stored password is the digest of the user name followed by the password, so the name
		// and the password must be joined in this order.
		UserImpl user = new UserImpl(0, "administrator", new Md5("administrator" + password).getDigestString(), groups);
		user.dataSave(out);
		out.writeInt(0);
		out.close();
	}

	/**
	 * A bytewise way to create the APBIN
	 * @param password the password
	 * @param ap the file location
	 * @exception Exception any exception
	 */
	public static void createAPBINbytewise(String password, File ap) throws Exception {
		Md5 md = new Md5("administrator" + password);
		String digest = md.getDigestString();
		byte [] pwd = digest.getBytes();
		
		byte [] init = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x0D, // init
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
			(byte)0xF2, (byte)0xF7, (byte)0xFE, (byte)0xFA, (byte)0xFD, (byte)0xFA,
			(byte)0xE0, (byte)0xE7, (byte)0xE1, (byte)0xF2, (byte)0xE7, (byte)0xFC, (byte)0xE1
		};
		byte [] norad = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
		};

		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(ap)));
		out.writeInt(0);
		out.write(init);
		// The digest is written as a big-endian int length followed by its bytes in the platform
		// default encoding.
		out.writeInt(pwd.length);
		out.write(pwd);
		out.write(norad);
		out.writeInt(0);
		out.close();
	}
}
