// Stand-in for Google Play services' SmsRetrieverClient: present so the SDK's class check finds it.
package com.google.android.gms.auth.api.phone;

public class SmsRetrieverClient {
}
