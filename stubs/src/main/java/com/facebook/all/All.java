// Stand-in for the Facebook SDK's All: present so the SDK's class check finds it.
package com.facebook.all;

public class All {
}
