// Stand-in for ZXing's (a Facebook SDK dependency) CameraConfigurationUtils: present so the SDK's class check finds it.
package com.google.zxing.client.android.camera;

public class CameraConfigurationUtils {
}
