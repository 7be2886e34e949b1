// Stand-in for the Facebook SDK's AppLinks: present so the SDK's class check finds it.
package com.facebook.applinks;

public class AppLinks {
}
