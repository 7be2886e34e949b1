// Stand-in for the Facebook SDK's Messenger: present so the SDK's class check finds it.
package com.facebook.messenger;

public class Messenger {
}
