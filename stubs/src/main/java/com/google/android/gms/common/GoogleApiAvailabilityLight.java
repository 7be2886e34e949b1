// Stand-in for Google Play services' GoogleApiAvailabilityLight: present so the SDK's class check finds it.
package com.google.android.gms.common;

public class GoogleApiAvailabilityLight {
}
