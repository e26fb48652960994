/*
 * Checks a serial number file and turns the result into a byte status code. A caller sets the file
 * path with setSerialNumberPath, then calls verify. verify reads the serial number through SNG and
 * maps SNG's verdict to OK, EXPIRED, INVALID or ERROR, or to FILE_ERROR when the file is absent.
 * It then reports the code through SerialNumberUtil and can copy the serial number into a caller's
 * buffer.
 */
package com.pelrivan.sys.util;

import com.pelrivan.sys.util.sng.SNG;

import java.io.File;

public class CheckSerialNumber {
    public final static byte OK = 1;
    public final static byte ERROR = 2;
    public final static byte FILE_ERROR = 3;
    public final static byte INVALID = 4;
    public final static byte EXPIRED = 5;
    
    /**
     * Static and shared by every verify call; it stays null until setSerialNumberPath runs, and
     * verify passes it straight to the File constructor.
     */
    private static String ms_serialNumberPath = null;
    
    public static void setSerialNumberPath(String path) {
        ms_serialNumberPath = path;
    }
    
    public static byte verify() {
        return CheckSerialNumber.verify(null);
    }
    
    public static byte verify(StringBuffer regNum) {
        int code = 2;
        String snums = null;
        String filepath = ms_serialNumberPath;
        File serialNumbersFile = new File(filepath);
        
        if (!serialNumbersFile.exists()) {
                code = 3;
        } else {                
            snums = SNG.getSerialNum(serialNumbersFile);                    
            
            int bsn = 0;
            // -2: expired, -1: invalid, 0: valid
            switch (SNG.serialVerify(snums,'D'))
            {
                    case -2 :
                            code = 5;
                            break;
                    case -1 :
                            code = 4;
                            break;
                    case 0 :
                          code = 1;
                        break;
                    default :
                        code = 2;
            }     
        }
        // The code is reported on every path, including a missing file, before the buffer is
        // filled.
        SerialNumberUtil.reportError((byte)code);
        // When the file is missing, snums is still null, and StringBuffer.append(String) then
        // writes the text "null".
        if (regNum != null)	{
            regNum.setLength(0);
            regNum.append(snums);
        }
        return (byte)code;
    }
}
