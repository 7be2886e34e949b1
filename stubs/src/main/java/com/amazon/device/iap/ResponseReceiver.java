// Stand-in for Amazon In-App Purchasing's ResponseReceiver: present so the SDK's class check finds it.
package com.amazon.device.iap;

public class ResponseReceiver {
}
