// Stand-in for Google Play services' ConnectionResult (Play Games sign-in service). The stand-in
// GoogleApiClient always connects, so no result of a failed connection is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
