// Stand-in for Google Play services' Auth: present so the SDK's class check finds it.
package com.google.android.gms.auth.api;

public class Auth {
}
