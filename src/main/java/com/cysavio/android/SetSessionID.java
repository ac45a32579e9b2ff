/*
 * Gives one fixed session id through a static getter, with no way to change it.
 */
package com.cysavio.android;

public class SetSessionID {

	static String sID = "000000000026";
	
	public SetSessionID() {}
	
	public static String getSessionID(){  
	         return sID;  
	}
}
