// Stand-in for Google Play services' zzwm: present so the SDK's class check finds it.
package com.google.android.gms.internal.measurement;

public class zzwm {
}
