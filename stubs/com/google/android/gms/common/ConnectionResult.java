// Stand-in for Google Play services com.google.android.gms.common.ConnectionResult: why a connection failed. This
// stand-in always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
