// Stand-in for Google Play services: the failure raised when the services are on the device but
// need an update or to be enabled.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
