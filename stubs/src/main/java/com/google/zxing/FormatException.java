// Stand-in for ZXing's (a Facebook SDK dependency) FormatException: present so the SDK's class check finds it.
package com.google.zxing;

public class FormatException {
}
