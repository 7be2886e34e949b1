// Stand-in for the Facebook SDK's FacebookActivity: present so the SDK's class check finds it.
package com.facebook;

public class FacebookActivity {
}
