// Stand-in for ZXing's (a Facebook SDK dependency) IntentIntegrator: present so the SDK's class check finds it.
package com.google.zxing.integration.android;

public class IntentIntegrator {
}
