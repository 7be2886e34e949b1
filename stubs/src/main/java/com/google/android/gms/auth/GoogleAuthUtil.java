// Stand-in for Google Play services' GoogleAuthUtil: present so the SDK's class check finds it.
package com.google.android.gms.auth;

public class GoogleAuthUtil {
}
