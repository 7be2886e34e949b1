// Stand-in for Firebase's AppMeasurementReceiver: present so the SDK's class check finds it.
package com.google.android.gms.measurement;

public class AppMeasurementReceiver {
}
