// Stand-in for Firebase's AnalyticsConnectorImpl: present so the SDK's class check finds it.
package com.google.firebase.analytics.connector;

public class AnalyticsConnectorImpl {
}
