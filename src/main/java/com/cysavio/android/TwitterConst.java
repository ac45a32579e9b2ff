/*
 * Plain static constants with no behaviour; other classes read them directly, so changing a value
 * changes every place that uses it.
 */
package com.cysavio.android;

/**
 * The app's Twitter consumer and the name of the preferences that keep the user's Twitter token.
 */
public class TwitterConst {
	public static final String PREFERENCE_NAME = "twitter_oauth";
	public static final String CONSUMER_KEY = "cysavio-consumer-key";
	public static final String CONSUMER_SECRET = "cysavio-consumer-secret";
}
