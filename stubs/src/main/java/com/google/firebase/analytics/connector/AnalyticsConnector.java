// Stand-in for Firebase's AnalyticsConnector: present so the SDK's class check finds it.
package com.google.firebase.analytics.connector;

public class AnalyticsConnector {
}
