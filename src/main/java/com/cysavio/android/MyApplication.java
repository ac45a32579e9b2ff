/*
 * Application subclass with no members, adding no behavior.
 */
package com.cysavio.android;

import android.app.Application;

public class MyApplication extends Application {
}
