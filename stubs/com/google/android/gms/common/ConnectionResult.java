// Stand-in for the Google Play services base client (ConnectionResult): the real one needs the
// Play services app, which is not here.
package com.google.android.gms.common;

/**
 * Result of connecting to Play services; only SUCCESS is ever produced by the stand-in.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
