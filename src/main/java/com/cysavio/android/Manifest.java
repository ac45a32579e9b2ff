/*
 * Exposes one permission name as a public string constant.
 */
package com.cysavio.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cysavio.android.permission.MAPS_RECEIVE";
    }
}
