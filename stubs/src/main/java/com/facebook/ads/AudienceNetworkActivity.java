// Stand-in for Facebook Audience Network's AudienceNetworkActivity: present so the SDK's class check finds it.
package com.facebook.ads;

public class AudienceNetworkActivity {
}
