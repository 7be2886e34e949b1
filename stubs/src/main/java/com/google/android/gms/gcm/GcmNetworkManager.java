// Stand-in for Google Play services' GcmNetworkManager: present so the SDK's class check finds it.
package com.google.android.gms.gcm;

public class GcmNetworkManager {
}
