// Stand-in for Google Play services' PreviewActivity: present so the SDK's class check finds it.
package com.google.android.gms.tagmanager;

public class PreviewActivity {
}
