// Stand-in for Google Play services' AnalyticsService: present so the SDK's class check finds it.
package com.google.android.gms.analytics;

public class AnalyticsService {
}
