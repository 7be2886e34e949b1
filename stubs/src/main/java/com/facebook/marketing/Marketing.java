// Stand-in for the Facebook SDK's Marketing: present so the SDK's class check finds it.
package com.facebook.marketing;

public class Marketing {
}
