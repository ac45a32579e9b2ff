package com.cysavio.android;

public class Password  {
	
	int iterationCount = 1000;
	int keyLength = 256;
	/**
	 * A 256-bit key divided by 8 gives a 32-byte salt.
	 */
	int saltLength = keyLength / 8; // same size as key output
}
