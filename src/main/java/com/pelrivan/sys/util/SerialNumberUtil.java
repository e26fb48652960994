/*
 * Turns a CheckSerialNumber status into a licensing message. Any status but OK prints the message
 * and throws AssertionFailureError.
 */
package com.pelrivan.sys.util;

public class SerialNumberUtil {

	public static void reportError(byte errId) {
		String errMsg = null;
		switch (errId) {

			case CheckSerialNumber.FILE_ERROR :
				errMsg = "Serial Number file not found.";
				break;
			case CheckSerialNumber.INVALID :
				errMsg = "Serial Number is invalid.";
				break;
			case CheckSerialNumber.EXPIRED :
				errMsg = "Serial Number has expired.";
				break;
			case CheckSerialNumber.OK :
				errMsg = null;
				break;
			// Unlisted codes also fail, with a generic message.
			default :
				errMsg = "Unknown Serial Number error.";
		}
		if (errMsg != null) {
			final String contactInfo = "  Contact www.licensing-vendor.example.";
			errMsg = "Licensing problem:  " + errMsg + contactInfo;
			System.out.println(errMsg);
			throw new AssertionFailureError(errMsg);
		}
	}
}
