/*
 * Holds a shared log tag that is public and reassignable by any caller.
 */
package com.zalrorix.workshop.log;

public class Logger {
	public static String TAG = "Workshop";
}
