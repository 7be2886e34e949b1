// Stand-in for Google Play services' MessengerCompat: present so the SDK's class check finds it.
package com.google.android.gms.iid;

public class MessengerCompat {
}
