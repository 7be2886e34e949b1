// Stand-in for Moat's MoatFactory (a Vungle SDK dependency): present so the SDK's class check finds it.
package com.moat.analytics.mobile.vng;

public class MoatFactory {
}
