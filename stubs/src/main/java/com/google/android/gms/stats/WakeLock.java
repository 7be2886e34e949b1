// Stand-in for Google Play services' WakeLock: present so the SDK's class check finds it.
package com.google.android.gms.stats;

public class WakeLock {
}
