// Stand-in for Google Play services' DetectedActivity: present so the SDK's class check finds it.
package com.google.android.gms.location;

public class DetectedActivity {
}
