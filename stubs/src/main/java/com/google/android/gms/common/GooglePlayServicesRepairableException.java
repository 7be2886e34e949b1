// Stand-in for Google Play services' GooglePlayServicesRepairableException: a Play services problem the user can fix.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
