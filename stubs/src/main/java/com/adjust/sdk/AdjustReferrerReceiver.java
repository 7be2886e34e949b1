// Stand-in for the Adjust SDK's AdjustReferrerReceiver: present so the SDK's class check finds it.
package com.adjust.sdk;

public class AdjustReferrerReceiver {
}
