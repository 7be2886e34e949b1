// Stand-in for Google Play services' PlaceReport: present so the SDK's class check finds it.
package com.google.android.gms.location.places;

public class PlaceReport {
}
