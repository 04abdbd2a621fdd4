// Stand-in for Google Play Services' GooglePlayServicesNotAvailableException: a checked exception
// (not a subclass of GooglePlayServicesRepairableException); never thrown by the stand-ins.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play Services not available: " + errorCode);
    }
}
