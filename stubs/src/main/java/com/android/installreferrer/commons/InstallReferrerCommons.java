// Stand-in for the Install Referrer library's InstallReferrerCommons: present so the SDK's class check finds it.
package com.android.installreferrer.commons;

public class InstallReferrerCommons {
}
