/*
 * Holds one mutable session id per instance, starting from a fixed default.
 */
package com.cysavio.android;

public class SessionIDManager {
	
	String sessionId = "000000000026";
	
	public void setSessionID(String sID) {
        sessionId = sID;
	}
	
	public String getSessionID(){
         return sessionId;  
    }

}
