// Stand-in for the Facebook SDK's ShareApi: present so the SDK's class check finds it.
package com.facebook.share;

public class ShareApi {
}
