// Stand-in for Google Play Services' GooglePlayServicesRepairableException: a checked exception; never thrown by the stand-ins.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
